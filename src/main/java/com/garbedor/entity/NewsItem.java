/*
 * Mutable holder of six string fields. NewsItemAdapter shows title, ndate and bnum as text and
 * appends pic to a fixed server prefix, so pic is a path relative to that prefix.
 */
package com.garbedor.entity;

public class NewsItem {
	private String id;
	private String title;
	private String ndate;
	private String pic;
	private String bnum;
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNdate() {
		return ndate;
	}

	public void setNdate(String ndate) {
		this.ndate = ndate;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBnum() {
		return bnum;
	}

	public void setBnum(String bnum) {
		this.bnum = bnum;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
