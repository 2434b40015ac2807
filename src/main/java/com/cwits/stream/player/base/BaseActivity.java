package com.cwits.stream.player.base;

import android.app.Activity;

/**
 * 行车记录仪界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 释放与记录仪的连接；此处没有打开的视频流
	 */
	public void release() {
	}
}
