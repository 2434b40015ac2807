/*
 * Edits one user-profile field that the launching activity passes in as the "key" and "value"
 * extras. Most keys get a text box; the age key gets a tappable field that opens a date picker
 * instead. The save button runs checkData, which stores the input in contentString, then returns
 * the key and value with result code 106. The back button and the hardware back key both finish
 * with RESULT_CANCELED. init must follow setContentView, because the injected views are bound when
 * the layout is set.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.compont.CustomAgeDatePicker;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * @describe 用户资料编辑界面
 */
public class EditInputActivity extends RoboActivity {

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;

	@InjectView(R.id.title)
	TextView title;

	@InjectView(R.id.changeBtn)
	Button changeBtn;

	@InjectView(R.id.content)
	EditText content;

	@InjectView(R.id.keyTextView)
	TextView keyTextView;

	@InjectView(R.id.ageTextView)
	TextView ageTextView;
	
	@InjectView(R.id.contentLayout)
	LinearLayout contentLayout;

	@InjectView(R.id.ageLayout)
	LinearLayout ageLayout;

	@InjectView(R.id.ageContent)
	TextView ageContent;

	private Context mContext;
	private String key;
	private String value;
	/**
	 * Filled only by checkData and read by the save handler, so it is current only right after a
	 * successful check.
	 */
	private String contentString="";
	private CustomAgeDatePicker customAgeDatePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_input);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("用户资料编辑");
		key = getIntent().getStringExtra("key");
		value = getIntent().getStringExtra("value");
		keyTextView.setText(key);
		content.setText(value);
		content.setHint("请输入" + key);
		ageTextView.setText("年龄");
		// key is dereferenced here and value on the next line without null checks, so a missing
		// extra throws.
		if(key.equals("年龄")){
			if(value.length()!=0){
				ageContent.setText(value);
			}
			initDatePicker();
			contentLayout.setVisibility(View.GONE);
			ageLayout.setVisibility(View.VISIBLE);
			ageContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each tap switches off the specific-time display set in initDatePicker, then
					// opens the picker at a fixed default date.
					customAgeDatePicker.showSpecificTime(false);
					customAgeDatePicker.show("2000-01-01");
				}
			});
		}
	}
	private void initDatePicker() {
		// The handler turns the chosen date into an age with TimeUtils.age, so ageContent shows an
		// age rather than the date; the two strings bound the selectable range.
		customAgeDatePicker = new CustomAgeDatePicker(this, new CustomAgeDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				ageContent.setText(TimeUtils.age(time));
			}
		}, "1940-01-01 00:00", "2000-01-01");
		customAgeDatePicker.showSpecificTime(true);
		customAgeDatePicker.setIsLoop(true);
	}

	public boolean checkData() {
		if(key.equals("年龄")){
			// For age, the result is whatever ageContent shows, from the incoming value or a
			// picker choice; empty means nothing was chosen.
			contentString = (String) ageContent.getText();
			if(contentString.length()==0){
				ToastUtils.Short(mContext, "请选择您的年龄");
				return false;
			}else{
				return true;
			}
		}else{
			contentString = EditTextUtil.getValue(content);
			if (contentString.length() == 0) {
				ToastUtils.Short(mContext, "输入内容不能为空");
				return false;
			} else {
				return true;
			}
		}
	}

	private void Event() {
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkData()) {
					Intent intent = new Intent();
					intent.putExtra("key", key);
					intent.putExtra("value", contentString);
					// Returns code 106 rather than RESULT_OK, with the original key echoed beside
					// the new value.
					setResult(106, intent);
					finish();
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the cancelled result before finishing; the key event still passes to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
