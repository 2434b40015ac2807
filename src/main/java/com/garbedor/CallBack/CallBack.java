/*
 * Callback interface whose one method, Mytest, receives a single string.
 */
package com.garbedor.CallBack;

public interface CallBack {
	public void Mytest(String info);
	
}
