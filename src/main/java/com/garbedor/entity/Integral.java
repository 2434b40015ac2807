/*
 * Mutable holder of three strings. integral is text, so summing it needs parsing by the caller.
 */
package com.garbedor.entity;

public class Integral {
	private String type;
	private String date;
	private String integral;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
