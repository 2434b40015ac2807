/*
 * Mutable holder of a Bitmap and three strings with plain getters and setters. The Bitmap is
 * stored by reference, so whoever sets it also decides when it may be recycled.
 */
package com.garbedor.entity;

import android.graphics.Bitmap;

public class VideoEntity {
	private Bitmap bitmap;
	private String path;
	private String length;
	private String dateTime;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
