/*
 * Holds one key and value text pair, shown by MyInfoItemAdapter in a row's keyMessage and
 * valueMessage views.
 */
package com.garbedor.entity;

public class MyInfo {
	private String keyMessage;
	private String valueMessage;

	public String getKeyMessage() {
		return keyMessage;
	}

	public void setKeyMessage(String keyMessage) {
		this.keyMessage = keyMessage;
	}

	public String getValueMessage() {
		return valueMessage;
	}

	public void setValueMessage(String valueMessage) {
		this.valueMessage = valueMessage;
	}
}
