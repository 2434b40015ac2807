package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PaymentService;

import com.garbedor.utils.ToastUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 支付方式：显示金额，选择微信或支付宝（余额支付时从余额扣除）后支付
 */
public class PayWayActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.payAmount)
	TextView payAmount;
	@InjectView(R.id.normalLayout)
	LinearLayout normalLayout;
	@InjectView(R.id.amount)
	TextView amount;
	@InjectView(R.id.otherLayout)
	LinearLayout otherLayout;
	@InjectView(R.id.otherBalance)
	TextView otherBalance;
	@InjectView(R.id.otherRemain)
	TextView otherRemain;
	@InjectView(R.id.weixinLayout)
	LinearLayout weixinLayout;
	@InjectView(R.id.weixinCheck)
	CheckBox weixinCheck;
	@InjectView(R.id.alipayLayout)
	LinearLayout alipayLayout;
	@InjectView(R.id.alipayCheck)
	CheckBox alipayCheck;
	@InjectView(R.id.toPayBtn)
	Button toPayBtn;

	private Context mContext;
	private String money, flag, stationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payway);
		mContext = this;
		init();
		Event();
	}

	private void init() {
		title.setText("支付方式");
		Bundle extras = getIntent().getExtras();
		money = extras.getString("money");
		flag = extras.getString("flag");
		stationId = extras.getString("stationId");
		payAmount.setText(money + "元");
		if (flag.equals("other")) {
			// 余额支付：显示余额和支付后剩余
			normalLayout.setVisibility(View.GONE);
			weixinLayout.setVisibility(View.GONE);
			alipayLayout.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);
			otherBalance.setText(extras.getString("balance") + "元");
			otherRemain.setText(extras.getString("remain") + "元");
		} else {
			otherLayout.setVisibility(View.GONE);
			amount.setText(extras.getString("realMoney") + "元");
			weixinCheck.setChecked(true);
		}
	}

	private void Event() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinCheck.setChecked(true);
				alipayCheck.setChecked(false);
			}
		});
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinCheck.setChecked(false);
				alipayCheck.setChecked(true);
			}
		});
		toPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String way = flag.equals("other") ? "balance" : (alipayCheck.isChecked() ? "alipay" : "weixin");
				if (PaymentService.pay(way, stationId, money)) {
					// 支付成功：清空加油页输入
					FillFragment.payHandler.sendEmptyMessage(1);
					finish();
				} else {
					ToastUtils.Short(mContext, "支付未完成!");
				}
			}
		});
	}
}
