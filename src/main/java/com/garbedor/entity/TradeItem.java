/*
 * Mutable holder of seven string fields and one int, each with a plain getter and setter. The
 * prices are text, while balance is an int that reads 0 until set.
 */
package com.garbedor.entity;

public class TradeItem {
	private String rid;
	private String time;
	private String stationName;
	private String totalPrice;
	private String savePrice;
	/**
	 * Unlike the price fields this holds a number, so callers must convert to or from text
	 * themselves.
	 */
	private int balance;
	private String status;
	private String rtype;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getSavePrice() {
		return savePrice;
	}

	public void setSavePrice(String savePrice) {
		this.savePrice = savePrice;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}
}
