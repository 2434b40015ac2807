/*
 * Fuel-payment screen: on creation it starts a location request, and the first network-based fix
 * starts a background thread that posts the coordinates to fetch nearby stations and the user's
 * balance. Worker threads never touch views; they store results in fields or
 * MainApplication.balance and send a message code to handler, which updates the UI on its looper's
 * thread. Picking a station in the spinner fetches its group's rate and checks that the station
 * exists, which disables or enables both amount fields. Two modes, tracked by flag, compute either
 * a rate-based payable amount or a remainder of the balance, and the pay button passes the chosen
 * values to PayWayActivity.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cwits.stream.player.MainApplication;
import com.garbedor.service.LocationService;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.FillInputFilter;
import com.garbedor.utils.HttpConnectPostUtil;
import com.garbedor.utils.HttpConnectUtil;
import com.garbedor.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillFragment extends Fragment {

	private Context mContext;
	private TextView title;
	private LinearLayout normalBtn;
	private LinearLayout otherBtn;
	private LinearLayout normalLayout;
	private LinearLayout otherLayout;
	private Button toPayBtn;
	/**
	 * These views are static so the static payHandler can reach them; findComponent reassigns them
	 * on each onCreateView, so they point at the latest inflated layout.
	 */
	private static EditText amountEdit;
	private static EditText otherPayEdit;
	private static TextView disAmountEdit;
	private static TextView payAmountEdit;
	private static TextView otherAmountEdit;
	private static TextView otherLastEdit;

	private Spinner fillStation;
	private static TextView normalStatus;
	private static TextView otherStatus;
	private TextView normalText;
	private TextView otherText;

	private View fillFragment;

	/**
	 * Multiplier taken from the server's subsidy value; it stays 0 until getRate succeeds, so
	 * before then normalEvent shows a payable amount of 0 and the whole amount as discount.
	 */
	private float rate = 0f;
	/**
	 * Selected mode, either "normal" or "other"; checkData and the pay button branch on it, and
	 * any other value makes checkData return false.
	 */
	private String flag = "normal";
	private String stationId = "";
	private String lat;
	private String lng;

	/**
	 * Station name to station id, kept in server order so the spinner list keeps that order; a
	 * repeated name keeps its first position but takes the last id.
	 */
	private Map<String, String> stationMap;
	/**
	 * Station id to group id, used on selection to find the group whose rate is fetched.
	 */
	private Map<String, String> stationGroupMap;
	private LocationService locationService;
	private ArrayAdapter<String> stationAdapter;
	private List<String> stationList;
	/**
	 * Set once initLocation has obtained locationService, so onHiddenChanged only restarts a
	 * service that exists.
	 */
	private boolean requestFlag = false;
	private AlertDialog alertDialog;

	/**
	 * Message codes: 1 station list loaded, 100 balance loaded, 200 station not found, 300 station
	 * found, 400 rate loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (stationMap.isEmpty()) {
					ToastUtils.Short(mContext, "当前范围没有可使用的加油站!");
				} else {
					// Spinner entries are the station names in map order; position i in
					// stationList maps back to an id through stationMap in onItemSelected.
					Set<String> keys = stationMap.keySet();
					stationList = new ArrayList<String>();
					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						stationList.add(iterator.next());
					}
					stationAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, stationList);
					stationAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					fillStation.setAdapter(stationAdapter);
				}
				break;
			case 100:

				otherAmountEdit.setText(MainApplication.balance);
				break;
			case 200:
				// Unknown station: show the dialog and lock both amount fields until a later check
				// sends 300.
				alertExit();
				amountEdit.setEnabled(false);
				otherPayEdit.setEnabled(false);
				break;
			case 300:
				amountEdit.setEnabled(true);
				otherPayEdit.setEnabled(true);
				break;
			case 400:
				normalEvent();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Public and static so code outside this fragment can send message 1, which clears the entered
	 * and derived amounts and redisplays MainApplication.balance.
	 */
	public static Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				otherPayEdit.setText("");
				otherLastEdit.setText("");
				otherAmountEdit.setText(MainApplication.balance);
				amountEdit.setText("");
				disAmountEdit.setText("");
				payAmountEdit.setText("");
				break;

			default:
				break;
			}
		};
	};

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-based fixes are used; other location types are ignored and locating
			// keeps running until one arrives.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					lat = location.getLatitude() + "";
					lng = location.getLongitude() + "";
					// Stopping after the first usable fix makes the station and balance requests
					// run once per start of the service.
					locationService.stop();
					// The network calls block, so they run on a new thread; their results come
					// back through handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							getStationList(lat, lng);
							getBalance();
						}
					}).start();
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {

		}
	};

	/**
	 * 重新显示时再次启动定位
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, locating restarts, so the next fix reloads the
		// stations and the balance.
		if (requestFlag) {
			if (!hidden) {
				locationService.start();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		fillFragment = inflater.inflate(R.layout.fill, container, false);
		// Order matters: views must be found before init and Event use them, and initLocation must
		// assign locationService before start is called on it.
		findComponent();
		init();
		Event();
		initLocation();
		locationService.start();
		return fillFragment;
	}

	private void findComponent() {
		title = (TextView) fillFragment.findViewById(R.id.title);
		normalBtn = (LinearLayout) fillFragment.findViewById(R.id.normalBtn);
		otherBtn = (LinearLayout) fillFragment.findViewById(R.id.otherBtn);
		amountEdit = (EditText) fillFragment.findViewById(R.id.amount);
		otherPayEdit = (EditText) fillFragment.findViewById(R.id.otherPay);
		disAmountEdit = (TextView) fillFragment.findViewById(R.id.disAmount);
		payAmountEdit = (TextView) fillFragment.findViewById(R.id.payAmount);
		otherAmountEdit = (TextView) fillFragment
				.findViewById(R.id.otherAmount);
		otherLastEdit = (TextView) fillFragment.findViewById(R.id.otherLast);
		normalLayout = (LinearLayout) fillFragment
				.findViewById(R.id.normalLayout);
		otherLayout = (LinearLayout) fillFragment.findViewById(R.id.otherLayout);
		toPayBtn = (Button) fillFragment.findViewById(R.id.toPayBtn);
		fillStation = (Spinner) fillFragment.findViewById(R.id.fillStation);
		normalStatus = (TextView) fillFragment.findViewById(R.id.normalStatus);
		otherStatus = (TextView) fillFragment.findViewById(R.id.otherStatus);
		normalText = (TextView) fillFragment.findViewById(R.id.normalText);
		otherText = (TextView) fillFragment.findViewById(R.id.otherText);

		/**
		 * 限制金额输入格式
		 */
		InputFilter[] filter = { new FillInputFilter() };
		// Both amount fields share one FillInputFilter instance.
		amountEdit.setFilters(filter);
		otherPayEdit.setFilters(filter);

	}

	private void init() {
		title.setText("加油支付");
	}

	/**
	 * Runs on a worker thread. On a 200 response it parses the substation array into fresh
	 * stationMap and stationGroupMap and sends message 1; a non-200 response or an exception sends
	 * nothing and leaves the maps as they were.
	 */
	private void getStationList(String lat, String lng) {
		try {
			HttpURLConnection httpURLConnection = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("lat", lat);
			map.put("lng", lng);
			httpURLConnection = HttpConnectUtil.submitPostData(map, "UTF-8",
					"http://www.fuelpay.example/gas_substation_list.action");
			if (httpURLConnection.getResponseCode() == 200) {
				String request = HttpConnectUtil
						.getHttpStream(httpURLConnection);
				JSONObject object = new JSONObject(request);
				JSONArray jsonArray = object.getJSONArray("substation");
				stationMap = new LinkedHashMap<String, String>();
				stationGroupMap = new HashMap<String, String>();
				JSONObject station = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					station = jsonArray.getJSONObject(i);
					stationMap.put(station.getString("sname"),
							station.getString("sid"));
					stationGroupMap.put(station.getString("sid"),
							station.getString("gid"));
				}
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on a worker thread; stores the integer balance as a string in MainApplication.balance,
	 * which otherEvent later parses with Integer.parseInt, then sends 100.
	 */
	private void getBalance() {
		try {
			HttpURLConnection httpURLConnection = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainApplication.userId);
			httpURLConnection = HttpConnectPostUtil.submitPostData(map,
					"UTF-8", "http://www.fuelpay.example/gas_balance.action");
			if (httpURLConnection.getResponseCode() == 200) {
				String request = HttpConnectUtil
						.getHttpStream(httpURLConnection);
				JSONObject object = new JSONObject(request);
				MainApplication.balance = object.getInt("balance") + "";

				handler.sendEmptyMessage(100);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * show() comes before the window's setContentView so the custom layout replaces the dialog's
	 * default content; both buttons only dismiss the dialog.
	 */
	private void alertExit() {

		// 实例化对话框
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		// 设置对话框内容
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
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
					}
				});

		TextView message = (TextView) alertDialog.getWindow().findViewById(
				R.id.alertMessage);
		message.setText(R.string.nostation_message);
	}

	/**
	 * Runs on a worker thread: posts the station id with the current coordinates; an exists value
	 * equal to the string "false" sends 200, any other value sends 300.
	 */
	private void stationIsExists(String sid) {
		try {
			HttpURLConnection httpURLConnection = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("lat", lat);
			map.put("lng", lng);
			httpURLConnection = HttpConnectUtil.submitPostData(map, "UTF-8",
					"http://www.fuelpay.example/gas_isStationExists.action");
			if (httpURLConnection.getResponseCode() == 200) {
				String request = HttpConnectUtil
						.getHttpStream(httpURLConnection);
				JSONObject object = new JSONObject(request);
				// 当加油站不存在时提示
				if (object.getString("exists").equals("false"))
					handler.sendEmptyMessage(200);
				else
					handler.sendEmptyMessage(300);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread: stores the group's subsidy in rate, then sends 400 so normalEvent
	 * recomputes an amount already typed.
	 */
	private void getRate(String gid) {
		try {
			HttpURLConnection httpURLConnection = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("gid", gid);
			httpURLConnection = HttpConnectUtil.submitPostData(map, "UTF-8",
					"http://www.fuelpay.example/gas_normal.action");
			if (httpURLConnection.getResponseCode() == 200) {
				String request = HttpConnectUtil
						.getHttpStream(httpURLConnection);
				JSONObject object = new JSONObject(request);
				rate = (float) object.getDouble("subsidy");
				handler.sendEmptyMessage(400);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: amount 100 with rate 0.9 gives payMoney 90.0 and discountMoney 10.0. An empty field
	 * leaves the previous results shown.
	 */
	private void normalEvent() {
		String money = EditTextUtil.getValue(amountEdit);
		if (money.length() != 0) {
			float payMoney = Float.parseFloat(money) * rate;
			float discountMoney = Float.parseFloat(money) - payMoney;
			disAmountEdit.setText(discountMoney + "");
			payAmountEdit.setText(payMoney + "");
		}
	}

	/**
	 * Remainder is the balance minus the entered amount, both parsed with Integer.parseInt; e.g.
	 * balance 50 and input 80 give -30, so the button is made unclickable and relabeled while the
	 * remainder view keeps its earlier text.
	 */
	private void otherEvent() {
		String other = EditTextUtil.getValue(otherPayEdit);
		if (other.length() != 0) {
			int more = (Integer.parseInt(MainApplication.balance))
					- Integer.parseInt(other);
			if (more < 0) {
				toPayBtn.setClickable(false);
				toPayBtn.setText("账户余额不足");
			} else {
				otherLastEdit.setText(more + "");
				toPayBtn.setClickable(true);
				toPayBtn.setText("确认支付");
			}
		}
	}

	/**
	 * The local flag shadows the mode field, hence this.flag; returns true only when the active
	 * mode's field is non-empty, and shows a toast otherwise.
	 */
	private boolean checkData() {
		boolean flag = false;
		if (this.flag.equals("normal")) {
			if (EditTextUtil.getValue(amountEdit).length() == 0) {
				ToastUtils.Short(mContext, "请输入加油金额");
			} else {
				flag = true;
			}
		} else if (this.flag.equals("other")) {
			if (EditTextUtil.getValue(otherPayEdit).length() == 0) {
				ToastUtils.Short(mContext, "请输入加油金额");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	private void Event() {
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes after every edit, using whatever rate is current.
				normalEvent();
			}
		});

		otherPayEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs in onTextChanged, so the remainder updates as each character is typed.
				otherEvent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		fillStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Turns the spinner position back into a station id through the name list built in
				// handler case 1.
				stationId = stationMap.get(stationList.get(position));

				new Thread(new Runnable() {

					@Override
					public void run() {
						// getRate runs before stationIsExists on the same thread, so when both
						// succeed message 400 is sent before 200 or 300.
						getRate(stationGroupMap.get(stationId));
						stationIsExists(stationId);
					}
				}).start();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		normalBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalStatus.setVisibility(View.VISIBLE);
				normalText.setTextColor(getResources().getColor(
						R.color.blue_font));
				otherStatus.setVisibility(View.INVISIBLE);
				otherText.setTextColor(getResources().getColor(
						R.color.font_color_one));
				normalLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
				// Switching to normal clears the other mode's input and re-enables the button that
				// otherEvent may have disabled.
				flag = "normal";
				otherPayEdit.setText("");
				otherLastEdit.setText("");
				toPayBtn.setClickable(true);
				toPayBtn.setText("确认支付");
			}
		});

		otherBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalStatus.setVisibility(View.INVISIBLE);
				normalText.setTextColor(getResources().getColor(
						R.color.font_color_one));
				otherStatus.setVisibility(View.VISIBLE);
				otherText.setTextColor(getResources().getColor(
						R.color.blue_font));
				normalLayout.setVisibility(View.GONE);
				otherLayout.setVisibility(View.VISIBLE);
				// Unlike the switch to normal, this keeps the normal mode's typed amount.
				flag = "other";
				toPayBtn.setClickable(true);
			}
		});

		toPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkData()) {
					// Normal mode sends the computed payable amount as money and the typed amount
					// as realMoney.
					if (flag.equals("normal")) {
						Intent intent = new Intent(mContext,
								PayWayActivity.class);
						intent.putExtra("money", payAmountEdit.getText()
								.toString());
						intent.putExtra("realMoney",
								EditTextUtil.getValue(amountEdit));
						intent.putExtra("flag", "normal");
						intent.putExtra("stationId", stationId);
						startActivity(intent);
					} else if (flag.equals("other")) {
						// Other mode requires an amount above 0; it sends the typed amount, the
						// balance and the remainder shown on screen.
						if (Float.parseFloat(otherPayEdit.getText().toString()) > 0) {
							Intent intent = new Intent(mContext,
									PayWayActivity.class);
							intent.putExtra("money", otherPayEdit.getText()
									.toString());
							intent.putExtra("flag", "other");
							intent.putExtra("realMoney", "");
							intent.putExtra("balance",
									MainApplication.balance);
							intent.putExtra("stationId", stationId);
							intent.putExtra("remain", otherLastEdit.getText()
									.toString());
							startActivity(intent);
						} else {
							ToastUtils.Short(mContext, "金额输入有误!");
						}
					}
				}
			}
		});
	}

	private void initLocation() {
		/**
		 * 设置当前Fragment的locationService的值
		 */
		requestFlag = true;
		// Uses the location service held by the application object and attaches this fragment's
		// listener to it.
		locationService = ((MainApplication) getActivity().getApplication()).locationService;
		locationService.registerListener(mListener);
		// The launch extra from picks the option: 0 or absent uses the default client option, 1
		// uses the service's current option, and any other value leaves it unchanged.
		int from = getActivity().getIntent().getIntExtra("from", 0);
		if (from == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (from == 1) {
			locationService.setLocationOption(locationService.getOption());
		}

	};
}
