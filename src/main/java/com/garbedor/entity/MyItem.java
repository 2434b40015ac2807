/*
 * Menu entry. MyItemAdapter passes imageId to setImageResource, so it must be a drawable resource
 * id.
 */
package com.garbedor.entity;

public class MyItem {
	private int imageId;
	private String title;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
