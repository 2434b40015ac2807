/*
 * Mutable holder of five string fields with plain getters and setters and no logic. znum and date
 * are text, so any counting or date parsing is left to callers.
 */
package com.garbedor.entity;

public class CommentItem {
	private String content;
	private String date;
	private String znum;
	private String name;
	private String pic;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getZnum() {
		return znum;
	}

	public void setZnum(String znum) {
		this.znum = znum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
