package com.garbedor.activity;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import roboguice.activity.RoboActivity;

/**
 * 基类：提供本地广播管理器
 */
public class MyBaseActivity extends RoboActivity {
	protected LocalBroadcastManager lbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lbm = LocalBroadcastManager.getInstance(this);
	}
}
