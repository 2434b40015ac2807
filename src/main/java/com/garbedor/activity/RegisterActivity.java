/*
 * Runs the user sign-up screen. onCreate binds the views, wires the click and selection listeners,
 * and starts loading the insurer list for the spinner. Sending the SMS code and submitting the
 * form each check their inputs into the String fields first, then post those fields with
 * NormalPostRequest on the shared MainApplication queue. A successful SMS send starts a one-second
 * Timer whose ticks reach sendSmsHandler, which counts the resend button down and then re-enables
 * it. A successful registration closes this screen and brings LoginActivity to the front.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RegisterActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;

	private Context mContext = null;
	/**
	 * Request code for the plate-prefix picker; onActivityResult uses it to recognise that
	 * picker's result.
	 */
	private static final int CARDID_SELECT = 100;

	// 注册按钮
	@InjectView(R.id.registerBtn)
	Button registerBtn;
	// 发送验证码
	@InjectView(R.id.sendSmsBtn)
	Button sendSmsBtn;
	// 密码可见
	@InjectView(R.id.showPassBtn)
	ImageView showPassBtn;
	// 昵称
	@InjectView(R.id.nickName)
	EditText nickName;
	private String nickNameStr;
	// 手机号码
	@InjectView(R.id.phoneNumber)
	EditText phoneNumber;
	private String phoneNumberStr;
	// 车牌地区
	@InjectView(R.id.selectBtn)
	Button selectBtn;
	/**
	 * Plate prefix shown on selectBtn. It keeps this default until the picker returns a value, and
	 * registerAction puts it in front of carIdStr.
	 */
	private String carLocation = "吉";
	// 车牌ID
	@InjectView(R.id.carId)
	EditText carId;
	private String carIdStr;
	// 密码
	@InjectView(R.id.password)
	EditText password;
	private String passwordStr;
	// 确认密码
	@InjectView(R.id.confirmPassword)
	EditText confirmPassword;
	private String confirmPasswordStr;
	// 保险公司
	@InjectView(R.id.insuranceCompany)
	Spinner insuranceCompany;
	/**
	 * Holds the insurer id sent as "bxid", not the displayed name. It stays null until the insurer
	 * list loads with at least one entry.
	 */
	private String insuranceCompanyStr;
	// 选择按钮
	@InjectView(R.id.greeBtn)
	Button greeBtn;
	// 验证码
	@InjectView(R.id.checkCode)
	EditText checkCode;
	private String checkCodeStr;
	// 协议
	@InjectView(R.id.tipMessage)
	TextView tipMessage;

	// 保险公司下拉列表数据
	private ArrayAdapter<String> bxAdapter;
	private List<String> bxList;
	/**
	 * Maps each displayed insurer name to its id. If two entries share a name, the later id
	 * overwrites the earlier, so both spinner rows resolve to that id.
	 */
	private Map<String, String> bxMap;
	// 选择按钮变量
	private boolean greeFlag = false;
	// 密码可见变量
	private boolean showPassFlag = false;

	/**
	 * Seconds left before the SMS code can be requested again. The timer task lowers it, and
	 * handler case 0 resets it to 60.
	 */
	int second = 60;
	private Timer timer = null;
	/**
	 * Created during construction on the main thread, so it handles messages on the main looper.
	 * This lets the timer thread update sendSmsBtn through it.
	 */
	private Handler sendSmsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Resets the countdown and stops the timer so the next successful send can start a
				// fresh one.
				second = 60;
				timer.cancel();
				sendSmsBtn.setEnabled(true);
				sendSmsBtn.setText("重新获取");
				break;
			case 1:
				sendSmsBtn.setText("重新获取(" + second + ")");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
		Event();
		getBxList();
	}

	// 初始化
	private void init() {
		mContext = this;
		title.setText("用户注册");
		// setTipMessage colours this exact text by fixed character offsets, so the two must change
		// together.
		tipMessage.setText("我已阅读并同意<<省道使用条款和隐私协议>>");
		setTipMessage();
		if (greeFlag == true) {
			greeBtn.setBackgroundResource(R.drawable.read_press);
		} else {
			greeBtn.setBackgroundResource(R.drawable.read_normal);
		}
	}

	private void setTipMessage() {
		SpannableStringBuilder builder = new SpannableStringBuilder(tipMessage.getText().toString());

		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The first 7 characters are black. Characters 7 to 22 are red, and 22 is the full length
		// of the text set in init. A shorter text would make setSpan throw because the end index
		// would fall outside it.
		builder.setSpan(blackSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(redSpan, 7, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipMessage.setText(builder);
	}

	// 验证注册信息
	private boolean registerCheckData() {
		nickNameStr = EditTextUtil.getValue(nickName);
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);
		carIdStr = EditTextUtil.getValue(carId);
		passwordStr = EditTextUtil.getValue(password);
		confirmPasswordStr = EditTextUtil.getValue(confirmPassword);
		checkCodeStr = EditTextUtil.getValue(checkCode);

		if (nickNameStr.length() == 0) {
			ToastUtils.Short(mContext, "请输入您的昵称!");
			return false;
		} else if (phoneNumberStr.length() != 11) {
			ToastUtils.Short(mContext, "请正确输入手机号码!");
			return false;
		} else if (carIdStr.length() != 6) {
			ToastUtils.Short(mContext, "请输入车牌号码!");
			return false;
		} else if (passwordStr.length() < 6) {
			ToastUtils.Short(mContext, "请输入您的大于6位密码!");
			return false;
		} else if (!passwordStr.equals(confirmPasswordStr)) {
			ToastUtils.Short(mContext, "密码不一致!");
			return false;
		} else if (insuranceCompanyStr == null || insuranceCompanyStr.length() == 0) {
			ToastUtils.Short(mContext, "请输入保险公司!");
			return false;
		} else if (checkCodeStr.length() != 6) {
			ToastUtils.Short(mContext, R.string.checkCodeTip);
			return false;
		} else if (greeFlag == false) {
			ToastUtils.Short(mContext, "请阅读省道使用条款和隐私协议!");
			return false;
		} else {
			return true;
		}
	}

	// 验证手机号码
	private boolean smsCheckData() {
		// Stores the number in phoneNumberStr because sendSmsAction reads that field instead of
		// the EditText.
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);

		if (phoneNumberStr.length() != 11) {
			ToastUtils.Short(mContext, R.string.phoneNumberTip);
			return false;
		} else {
			return true;
		}
	}

	// 获取保险公司
	private void getBxList() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "/bxsafeselectall.action";
		params.put("name", "1");
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject respons) {
						try {
							// Each element of "safe" supplies "safename" for display and "id" for
							// the request. An exception anywhere in this block leaves the spinner
							// without an adapter.
							JSONArray json = respons.getJSONArray("safe");
							bxMap = new HashMap<String, String>();
							bxList = new ArrayList<String>();
							for (int i = 0; i < json.length(); i++) {
								JSONObject js = json.getJSONObject(i);
								bxMap.put(js.getString("safename"), js.getString("id"));
								bxList.add(js.getString("safename"));
								if (i == 0) {
									// The spinner shows position 0 once the adapter is set, so the
									// first id becomes the default selection.
									insuranceCompanyStr = js.getString("id");
								}
							}
							bxAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, bxList);
							bxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							insuranceCompany.setAdapter(bxAdapter);
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	// 发送短信验证码
	private void sendSmsAction() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "/userinsertsms.action";
		// Takes the number that smsCheckData just validated.
		params.put("tel", phoneNumberStr);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jb) {
						try {
							JSONObject jsb = jb.getJSONObject("yz");
							if (jsb.getString("msg").equals("success")) {
								// The button is disabled only after the server reports success. On
								// failure, or on a network error, it stays clickable.
								sendSmsBtn.setEnabled(false);
								myTimer();
								ToastUtils.Short(mContext, R.string.sendSmsSuccess);
							} else {
								ToastUtils.Short(mContext, R.string.sendSmsFail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	// 注册
	private void registerAction() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "/userinfosave.action";
		// Every value comes from the fields filled by registerCheckData, which must pass before
		// this runs.
		params.put("nicename", nickNameStr);
		params.put("tel", phoneNumberStr);
		params.put("pwd", passwordStr);
		// The full plate joins the prefix and body, for example a 1-character prefix plus a
		// 6-character body gives 7 characters.
		params.put("carnum", carLocation + carIdStr);
		params.put("bxid", insuranceCompanyStr);
		params.put("sms", checkCodeStr);
		params.put("teltype", "android");
		params.put("clientid", MainApplication.channelId);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject js) {
		try {
			JSONObject jsb = js.getJSONObject("zc");
			if (jsb.getString("msg").equals("success")) {
				ToastUtils.Short(mContext, "注册成功!");
				// finish only marks this activity to close. The intent below still starts, and
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing LoginActivity.
				finish();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// The server's "content" text is appended to the failure toast.
				ToastUtils.Short(mContext, "注册失败" + jsb.getString("content"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void Event() {

		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CardIdPrefixActivity.class);
				startActivityForResult(intent, CARDID_SELECT);
			}
		});

		insuranceCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Maps the row position back to the name in bxList and then to its id. This
				// listener can only fire after the adapter is set, and by then both collections
				// are filled.
				insuranceCompanyStr = bxMap.get(bxList.get(arg2));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		tipMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, AgreementActivity.class));
			}
		});
		sendSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (smsCheckData()) {
					sendSmsAction();
				}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (registerCheckData()) {
					registerAction();
				}
			}
		});
		showPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches both password fields together so they always show in the same mode.
				if (showPassFlag == true) {
					showPassFlag = false;
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					showPassFlag = true;
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		greeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (greeFlag == true) {
					greeBtn.setBackgroundResource(R.drawable.read_normal);
					greeFlag = false;
				} else {
					greeBtn.setBackgroundResource(R.drawable.read_press);
					greeFlag = true;
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CARDID_SELECT:
			// On cancel the earlier prefix stays. Any other result code reads the "carLocation"
			// extra from the returned intent.
			if (resultCode == RESULT_CANCELED) {
				selectBtn.setText(carLocation);
			} else {
				carLocation = data.getStringExtra("carLocation");
				selectBtn.setText(carLocation);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The timer exists only after a successful SMS send. Cancelling it stops ticks from
		// posting to a destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void myTimer() {
		// Each call creates a new Timer and assigns it to the same field. onDestroy and handler
		// case 0 can only cancel the newest one.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// The first tick comes after 1000 ms and repeats every 1000 ms. From 60, ticks 1
				// to 59 post message 1, which shows 59 down to 1. The 60th tick reaches 0 and
				// posts message 0, so the button stays disabled for about one minute.
				second--;
				if (second == 0) {
					sendSmsHandler.sendEmptyMessage(0);
				} else {
					sendSmsHandler.sendEmptyMessage(1);
				}
			}
		}, 1000, 1000);
	}

}
