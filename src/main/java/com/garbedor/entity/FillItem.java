/*
 * Mutable holder of six string fields with plain getters and setters. price, totalPrice and
 * savePrice are all text. Nothing here computes one from another or checks that they agree, so any
 * arithmetic needs parsing by the caller.
 */
package com.garbedor.entity;

public class FillItem {
	private String date;
	private String name;
	private String address;
	private String price;
	private String totalPrice;
	private String savePrice;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
}
