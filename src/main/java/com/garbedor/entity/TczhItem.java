/*
 * Mutable holder of nine string fields with plain getters and setters and no logic.
 * MyFollowGoodsAdapter shows title, price and date, and reads image as '#'-separated picture
 * paths, loading only the first.
 */
package com.garbedor.entity;

public class TczhItem {
	private String id;
	private String uid;
	private String title;
	private String nikeName;
	/**
	 * Must not be null when shown by MyFollowGoodsAdapter, which calls length() on it; an empty
	 * string means no picture.
	 */
	private String image;
	private String goodsGz;
	private String popleGz;
	private String date;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGoodsGz() {
		return goodsGz;
	}

	public void setGoodsGz(String goodsGz) {
		this.goodsGz = goodsGz;
	}

	public String getPopleGz() {
		return popleGz;
	}

	public void setPopleGz(String popleGz) {
		this.popleGz = popleGz;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
