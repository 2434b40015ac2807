/*
 * Mutable holder of five string fields with plain getters and setters and no logic.
 */
package com.garbedor.entity;

public class FollowMeEntity {
	private String id;
	private String nikeName;
	private String motto;
	private String image;
	/**
	 * A string, not a boolean, so whatever values it takes come from callers and are never checked
	 * here.
	 */
	private String followFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFollowFlag() {
		return followFlag;
	}

	public void setFollowFlag(String followFlag) {
		this.followFlag = followFlag;
	}
}
