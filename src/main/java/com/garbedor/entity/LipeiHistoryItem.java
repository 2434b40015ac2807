/*
 * Mutable holder of eight string fields with plain getters and setters and no logic; every field
 * is null until its setter runs.
 */
package com.garbedor.entity;

public class LipeiHistoryItem {
	private String id;
	/**
	 * Stored as text, with no date format enforced.
	 */
	private String dateTime;
	private String address;
	private String bxCompany;
	private String userName;
	private String type;
	/**
	 * status and statusDesc are set separately, and nothing here keeps the description in step
	 * with the status.
	 */
	private String status;
	private String statusDesc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBxCompany() {
		return bxCompany;
	}

	public void setBxCompany(String bxCompany) {
		this.bxCompany = bxCompany;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
