/*
 * Mutable holder of seven string fields with plain getters and setters and no logic; every field
 * is null until set. gzNum and price are text, and tradeStatus is stored as given with no check of
 * its values.
 */
package com.garbedor.entity;

public class MyRelease {
	private String id;
	private String dateTime;
	private String gzNum;
	private String title;
	private String image;
	private String price;
	private String tradeStatus;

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

	public String getGzNum() {
		return gzNum;
	}

	public void setGzNum(String gzNum) {
		this.gzNum = gzNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}
