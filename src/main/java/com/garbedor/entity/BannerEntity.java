/*
 * Mutable holder of five string fields with plain getters and setters. imageUrl and bannerUrl are
 * separate values, and no code here checks or links them. Each field is null until set.
 */
package com.garbedor.entity;

public class BannerEntity {
	private String imageUrl;
	private String bannerUrl;
	private String bannerId;
	private String title;
	private String type;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
