/*
 * Collects a claim form made of four yes/no toggles stored as "0"/"1" strings, an accident type
 * picked in another activity, a time from a date picker, an address filled in by a location
 * callback, and driver, plate and phone text fields. On submit, checkData copies the EditTexts
 * into fields and validates them in a fixed order, then lipeiCommitAction posts every field
 * through the app-wide Volley queue. When the reply's msg is "success", the returned cid is put in
 * MainApplication and in a local "lipei" row with status "0", and the car-damage screen replaces
 * this one. The location listener is registered in onStart and removed in onStop, so address
 * updates are only wired up while the activity is started.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cwits.stream.player.MainApplication;
import com.garbedor.compont.CustomDatePicker;
import com.garbedor.database.DBHelper;
import com.garbedor.service.LocationService;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LipeiCommitActivity extends RoboActivity {

	/**
	 * Request code for the accident-type screen, matched again in onActivityResult.
	 */
	private static final int ACCIDENT_SELECT = 100;
	private static final int AREA_SELECT = 101;
	private Context mContext;

	private SQLiteDatabase database;
	private DBHelper dbHelper;

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;

	@InjectView(R.id.shangrenBtnYes)
	ImageView shangrenBtnYes;
	@InjectView(R.id.shangrenBtnNo)
	ImageView shangrenBtnNo;
	@InjectView(R.id.kaicheBtnYes)
	ImageView kaicheBtnYes;
	@InjectView(R.id.kaicheBtnNo)
	ImageView kaicheBtnNo;
	@InjectView(R.id.xianchangBtnYes)
	ImageView xianchangBtnYes;
	@InjectView(R.id.xianchangBtnNo)
	ImageView xianchangBtnNo;
	@InjectView(R.id.shiguBtnYes)
	ImageView shiguBtnYes;
	@InjectView(R.id.shiguBtnNo)
	ImageView shiguBtnNo;
	@InjectView(R.id.dateTimeBtn)
	RelativeLayout dateTimeBtn;
	@InjectView(R.id.currentDateTime)
	TextView currentDateTime;
	@InjectView(R.id.addressBtn)
	LinearLayout addressBtn;
	@InjectView(R.id.addressTextView)
	EditText addressTextView;
	@InjectView(R.id.detailAddress)
	EditText detailAddressEdit;
	@InjectView(R.id.userNameEdit)
	EditText userNameEdit;
	@InjectView(R.id.carIdEdit)
	EditText carIdEdit;
	@InjectView(R.id.contactTelEdit)
	EditText contactTelEdit;
	@InjectView(R.id.otherLinear)
	LinearLayout othLinearLayout;
	@InjectView(R.id.accidentType)
	RelativeLayout accidentType;
	@InjectView(R.id.typeContent)
	TextView typeContent;

	@InjectView(R.id.otherName)
	EditText otherName;
	@InjectView(R.id.otherCarNumber)
	EditText otherCarNumber;
	@InjectView(R.id.otherPhoneNumber)
	EditText otherPhoneNumber;

	@InjectView(R.id.commitBtn)
	Button commitBtn;

	private AlertDialog alertDialog;

	@InjectView(R.id.otherTipLayout)
	LinearLayout otherTipLayout;

	/**
	 * These are posted as-is if a toggle is never touched; shangren and shigu store "0" for their
	 * Yes button, while kaiche and xianchang store "1" for theirs.
	 */
	private String shangren = "0";
	private String kaiche = "1";
	private String xianchang = "1";
	private String shigu = "0";

	/**
	 * Stays "" until AccidentTypeActivity returns a typeId, and is cleared again whenever the
	 * shigu toggle changes, so checkData blocks submission until a type is picked again.
	 */
	private String type = "";
	private String address = "";
	private String detailAddress = "";
	private String userName = "";
	private String carIdNum = "";
	private String contactTel = "";
	/**
	 * Read from the EditTexts only when shigu is "1"; otherwise they keep "" or whatever an
	 * earlier check read, and are posted either way.
	 */
	private String dfname = "";
	private String dfcarid = "";
	private String dftel = "";

	/**
	 * "1" after the shigu Yes button and "2" after No; sent to AccidentTypeActivity as the
	 * "accType" extra.
	 */
	private String accType = "1";

	private CustomDatePicker customDatePicker;

	private String cxAddressStr = "";

	/**
	 * Set only by the date picker callback; while it is empty checkData rejects the form.
	 */
	private String dateTimeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lipei_commit);

		// init() sets mContext, which the listeners from Event() and the DBHelper built below both
		// use, so it has to run first.
		init();
		Event();

		// 获取数据库实例
		dbHelper = new DBHelper(mContext);
		// This writable handle is what saveData2DB uses after a successful submit.
		database = dbHelper.getWritableDatabase();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers the listener each time the activity starts; onStop undoes it.
		initLocation();
	}

	private void init() {
		mContext = this;

		title.setText("理赔提交");

		initDatePicker();

		// Pre-filled from static values in MainApplication; the user can still edit them before
		// checkData reads them.
		carIdEdit.setText(MainApplication.carId);
		userNameEdit.setText(MainApplication.trueName);
		contactTelEdit.setText(MainApplication.phoneNumber);

	}

	private void Event() {

		// 撞人YES
		shangrenBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing Yes also opens a dialog whose OK button sends the user back to
				// MainActivity and leaves this form.
				shangren = "0";

				shangrenBtnYes.setImageResource(R.drawable.yes);
				shangrenBtnNo.setImageResource(R.drawable.no);

				alertView();
			}
		});

		// 撞人NO
		shangrenBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shangren = "1";

				shangrenBtnYes.setImageResource(R.drawable.no);
				shangrenBtnNo.setImageResource(R.drawable.yes);
			}
		});

		// 开车YES
		kaicheBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kaiche = "1";

				kaicheBtnYes.setImageResource(R.drawable.yes);
				kaicheBtnNo.setImageResource(R.drawable.no);

			}
		});

		// 开车NO
		kaicheBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kaiche = "0";

				kaicheBtnYes.setImageResource(R.drawable.no);
				kaicheBtnNo.setImageResource(R.drawable.yes);
			}
		});

		// 现场YES
		xianchangBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xianchang = "1";

				xianchangBtnYes.setImageResource(R.drawable.yes);
				xianchangBtnNo.setImageResource(R.drawable.no);

			}
		});

		// 现场NO
		xianchangBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xianchang = "0";

				xianchangBtnYes.setImageResource(R.drawable.no);
				xianchangBtnNo.setImageResource(R.drawable.yes);
			}
		});

		// 事故YES
		shiguBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shigu = "0";

				// The type list depends on accType, so the chosen type is reset; the other-party
				// inputs are hidden because checkData skips them while shigu is "0".
				accType = "1";
				type = "";
				typeContent.setText("请选择事故类型");

				shiguBtnYes.setImageResource(R.drawable.yes);
				shiguBtnNo.setImageResource(R.drawable.no);

				othLinearLayout.setVisibility(LinearLayout.GONE);

				otherTipLayout.setVisibility(LinearLayout.GONE);
			}
		});

		// 事故NO
		shiguBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shigu = "1";

				// Showing the other-party section makes checkData require a name, a 7-character
				// plate and an 11-character phone.
				accType = "2";
				type = "";
				typeContent.setText("请选择事故类型");

				shiguBtnYes.setImageResource(R.drawable.no);
				shiguBtnNo.setImageResource(R.drawable.yes);

				othLinearLayout.setVisibility(LinearLayout.VISIBLE);

				otherTipLayout.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// 事故类型
		accidentType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection comes back through onActivityResult under ACCIDENT_SELECT.
				Intent intent = new Intent(mContext, AccidentTypeActivity.class);
				intent.putExtra("accType", accType);
				startActivityForResult(intent, ACCIDENT_SELECT);
			}
		});

		// 出险时间
		dateTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker opens at the time TimeUtils supplies; the chosen value arrives in the
				// ResultHandler set up in initDatePicker.
				customDatePicker.show(TimeUtils.getNormalDataTime3());
			}
		});

		// 获取地址
		addressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The address does not come back from this call: mListener receives the fix and
				// posts to handler, which updates the EditText on the main thread the handler was
				// created on.
				new Thread() {
					@Override
					public void run() {
						locationService.start();
					}
				}.start();

			}
		});

		// 提交
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkData shows its own toast for the first rule that fails, so nothing else is
				// reported here.
				if (checkData()) {
					lipeiCommitAction();
				}
			}
		});

		// 返回事件
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void alertView() {
		// A new dialog is built on every Yes tap, and the field keeps the latest one so its
		// buttons dismiss that instance; the layout is set after show(), because AlertDialog
		// installs its own content when shown.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);

		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				Intent intent = new Intent(mContext, MainActivity.class);
				// If MainActivity is already in the task, CLEAR_TOP finishes the activities above
				// it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.lipei_shangren_message);
	}

	// 初始化选择日期
	private void initDatePicker() {
		// now is formatted once, when the activity is created, in the same yyyy-MM-dd HH:mm
		// pattern as the fixed start value given to CustomDatePicker below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = sdf.format(new Date());

		customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {

			@Override
			public void handle(String time) { // 回调接口，获得选中的时间

				dateTimeStr = time;
				currentDateTime.setText(time);
			}
		}, "2010-01-01 00:00", now);

		// 显示时和分
		customDatePicker.showSpecificTime(true);
		// 允许循环滚动
		customDatePicker.setIsLoop(true);
	}

	// 获取控件的值，并进行判断
	private boolean checkData() {
		// Each attempt re-reads every EditText, and only the first failed rule is toasted: with a
		// valid type and time, a 5-character address shows the location prompt even if the phone
		// is also too short.
		cxAddressStr = EditTextUtil.getValue(addressTextView);
		userName = EditTextUtil.getValue(userNameEdit);
		carIdNum = EditTextUtil.getValue(carIdEdit);
		contactTel = EditTextUtil.getValue(contactTelEdit);
		detailAddress = EditTextUtil.getValue(detailAddressEdit);

		if (type == "") {
			ToastUtils.Short(mContext, "请选择事故类型");
		} else if (dateTimeStr == "") {
			ToastUtils.Short(mContext, "请选择出险时间");
		} else if (cxAddressStr.length() < 6) {
			ToastUtils.Short(mContext, "请点击获取当前位置");
		} else if (userName.length() < 2) {
			ToastUtils.Short(mContext, "请输入驾驶司机");
		} else if (carIdNum.length() < 7) {
			ToastUtils.Short(mContext, "请输入车牌号码");
		} else if (contactTel.length() < 11) {
			ToastUtils.Short(mContext, "请输入您的联系方式");
		} else {
			// The other-party checks use exact lengths (plate 7, phone 11), whereas the user's own
			// plate and phone only need at least 7 and 11 characters.
			if (shigu.equals("1")) {
				dfname = EditTextUtil.getValue(otherName);
				dfcarid = EditTextUtil.getValue(otherCarNumber);
				dftel = EditTextUtil.getValue(otherPhoneNumber);
				if (dfname.length() < 2) {
					ToastUtils.Short(mContext, "请输入对方姓名");
				} else if (dfcarid.length() != 7) {
					ToastUtils.Short(mContext, "请输入对方车牌号");
				} else if (dftel.length() != 11) {
					ToastUtils.Short(mContext, "请输入对方手机号码");
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	private void lipeiCommitAction() {
		// 生成参数
		Map<String, String> params = new HashMap<String, String>();
		// Keys are the server's parameter names; the toggles go as "0"/"1" strings and uid comes
		// from MainApplication.
		params.put("uid", MainApplication.userId);
		params.put("ifss", shangren);
		params.put("ifnk", kaiche);
		params.put("sgxc", xianchang);
		params.put("sgdc", shigu);
		params.put("accid", type);
		params.put("cxtimes", dateTimeStr);
		params.put("findadd", cxAddressStr);
		params.put("cxaddress", detailAddress);
		params.put("skdc", userName);
		params.put("carnum", carIdNum);
		params.put("tel", contactTel);
		params.put("dfname", dfname);
		params.put("dfcarid", dfcarid);
		params.put("dftel", dftel);

		// Volley delivers both listeners on the main thread, so they can toast and start
		// activities directly.
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ParseJson(response);
			}
		};

		// 处理错误的响应
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.Short(mContext, "提交失败请重试!");
			}
		};

		// 生成请求
		Request<JSONObject> request = new NormalPostRequest("/bxclaims_insert_one.action", responseListener, errorListener, params);
		// 将请求加入全局队列中
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	/**
	 * 解析bxclaims
	 * 
	 * @param json
	 */
	private void ParseJson(JSONObject json) {
		// The expected reply is {"bxclaims": {"msg", "content", "cid"}}; getJSONObject and
		// getString throw when a key is missing, which lands in the catch.
		try {

			// 解析bxclaims
			JSONObject bxclaims = json.getJSONObject("bxclaims");

			// Only msg "success" advances. Any other msg leaves the user on this screen without a
			// message; a missing key or a closed database shows the submit-failed toast.
			if (bxclaims.getString("msg").equals("success")) {
				ToastUtils.Short(mContext, bxclaims.getString("content"));

				// cid is kept in MainApplication and written to the local table before the screen
				// changes; finish() removes this form from the back stack.
				MainApplication.cid = bxclaims.getString("cid");
				saveData2DB(MainApplication.cid);

				startActivity(new Intent(mContext, LipeiCarDamageActivity.class));
				finish();
			}

		} catch (Exception e) {
			ToastUtils.Short(mContext, "提交失败请重试!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACCIDENT_SELECT:
			// Any result other than RESULT_CANCELED counts as a selection, so data must carry
			// "typeSelect" for the label and "typeId", which is posted as accid.
			if (resultCode != RESULT_CANCELED) {
				typeContent.setText(data.getStringExtra("typeSelect"));
				type = data.getStringExtra("typeId");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Assigned from MainApplication in initLocation, so it is null until onStart has run.
	 */
	private LocationService locationService;

	// 百度地图
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 is the only message sent, by mListener after a network fix; the service is
			// stopped after the first address so later fixes do not overwrite the field.
			case 0:
				addressTextView.setText(address);
				locationService.stop();
				ToastUtils.Short(mContext, "位置获取成功!");
				break;

			default:
				break;
			}
		}
	};

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				// Server-error and network-exception results are dropped without a message, and
				// only TypeNetWorkLocation fills the address, so other location types leave the
				// field unchanged.
				if (location.getLocType() == BDLocation.TypeServerError) {
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					address = location.getAddrStr().toString();
					handler.sendEmptyMessage(0);
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	private void initLocation() {
		locationService = ((MainApplication) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(mListener);
		// 提交参数
		int from = getIntent().getIntExtra("from", 0);
		// The "from" extra picks the option set: 0 or a missing extra uses the default client
		// options, 1 uses getOption(), and any other value leaves the options unchanged.
		if (from == 0) {
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		} else if (from == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
	}

	@Override
	protected void onDestroy() {
		database.close();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// 注销掉监听
		locationService.unregisterListener(mListener);
		// 停止定位服务
		locationService.stop();
		super.onStop();
	}

	/**
	 * Inserts one row per successful submission: the server cid, shigu as "three", status "0" and
	 * a timestamp from TimeUtils, with the single insert wrapped in a transaction before the
	 * handle is closed.
	 */
	private void saveData2DB(String cid) {
		database.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("cid", cid);
		contentValues.put("three", shigu);
		contentValues.put("status", "0");
		contentValues.put("date_time", TimeUtils.shengdao2());
		database.insert("lipei", null, contentValues);
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

}
