/*
 * Shows a QR code encoded from the "resultJson" extra and lets the user check whether the order is
 * complete by posting the order number and user id to a pay-center endpoint. Both the QR encoding
 * and the network call run on worker threads that never touch views; they post message codes to a
 * main-thread Handler instead. A completed order opens a confirmation dialog, then a success
 * dialog whose buttons either broadcast "success" and open the fill list, or return to
 * MainActivity.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.DensityUtil;
import com.garbedor.utils.HttpConnectPostUtil;
import com.garbedor.utils.HttpConnectUtil;
import com.garbedor.utils.ToastUtils;
import com.garbedor.utils.ZXingUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PayResultActivity extends MyBaseActivity {
	private Context mContext;
	private String resultJson = "";
	private String orderNumber = "";
	@InjectView(R.id.qr)
	ImageView qrImageView;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.finishBtn)
	Button finishBtn;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	/**
	 * Written by the QR thread and read by the handler; the thread sends code 200 only after
	 * assigning it, so the image is set before it is drawn.
	 */
	private Bitmap bitmap = null;
	private AlertDialog alertDialog;
	private AlertDialog successDialog;

	/**
	 * Codes: 200 means the QR bitmap is ready, 1 means the query returned flag "success", 0 means
	 * it returned "fail"; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				qrImageView.setImageBitmap(bitmap);
				break;
			case 1:
				alertFinish();
				break;
			case 0:
				ToastUtils.Short(mContext, "订单未完成!");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		init();
		Event();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the Activity's own key handling,
		// including the back key's, is bypassed.
		return false;
	}

	private void init() {
		mContext = this;
		title.setText("支付成功");
		backBtn.setVisibility(View.GONE);
		// Assumes the launching intent carries extras; a missing key leaves the field null rather
		// than the empty default.
		resultJson = getIntent().getExtras().getString("resultJson");
		orderNumber = getIntent().getExtras().getString("orderNumber");

		new Thread() {
			@Override
			public void run() {
				createQR();
			}
		}.start();
	}

	private void alertFinish() {

		// Views are looked up only after show() and setContentView, so findViewById resolves
		// inside the custom layout.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog_tip);
		alertDialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.getWindow().findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						alertSuccess();
					}
				});
		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage))
				.setText(R.string.order_finish);
	}

	private void alertSuccess() {

		successDialog = new AlertDialog.Builder(mContext).create();
		successDialog.show();
		successDialog.getWindow().setContentView(R.layout.alert_pay_success);
		successDialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
						tradeList();

					}
				});
		successDialog.getWindow().findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
						tradeSuccess();
					}
				});
		((TextView) successDialog.getWindow().findViewById(R.id.alertMessage))
				.setText(R.string.paySuccess);
	}

	public void tradeSuccess() {
		Intent intent = new Intent(mContext, MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity and finishes the activities above it, this one
		// included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void tradeList() {
		// lbm comes from MyBaseActivity; listeners for "success" are told before the list screen
		// opens.
		Intent intent = new Intent("success");
		lbm.sendBroadcast(intent);
		Intent i = new Intent(mContext, MyFillListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// Finished explicitly, since CLEAR_TOP removes this screen only when MyFillListActivity is
		// already below it.
		finish();
	}

	private void Event() {
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Each tap starts a new thread, so repeated taps can send overlapping queries.
				new Thread(new Runnable() {
					@Override
					public void run() {
						tradeQuery(orderNumber);
					}
				}).start();
			}
		});
	}

	private void tradeQuery(String orderNumber) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("rid", orderNumber);
			params.put("userId", MainApplication.userId);
			HttpURLConnection conn = HttpConnectPostUtil.submitPostData(
					params,
					"UTF-8",
					"http://www.paycenter.example/gas_device_code.action");
			// A non-200 response, any other flag value or any exception sends no message, so the
			// user sees nothing.
			if (conn.getResponseCode() == 200) {
				String json = HttpConnectUtil.getHttpStream(conn);
				System.out.println("tradeQuery:" + json);
				JSONObject object = new JSONObject(json);
				if (object.getString("flag").equals("success")) {
					handler.sendEmptyMessage(1);
				} else if (object.getString("flag").equals("fail")) {
					handler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
		}
	}

	// 生成二维码
	private void createQR() {
		// The 200dp side is converted to pixels; at density 2.0 this gives a 400×400 image.
		int length = DensityUtil.dip2px(mContext, 200.0F);
		bitmap = ZXingUtils.createQRImage(resultJson, length, length);
		System.out.println("bitmap:" + bitmap);
		handler.sendEmptyMessage(200);
	}
}
