/*
 * Mutable holder of eight string fields, each with one getter and setter and no other logic.
 * Nothing is checked or converted, and every field is null until its setter runs.
 */
package com.garbedor.entity;

public class AreaItem {
	private String id;
	private String uid;
	private String headImage;
	private String nikeName;
	private String title;
	private String sex;
	private String image;
	/**
	 * Kept as text, so units and number formatting are whatever the setter was given.
	 */
	private String distance;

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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
