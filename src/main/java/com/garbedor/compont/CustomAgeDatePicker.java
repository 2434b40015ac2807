package com.garbedor.compont;

import android.content.Context;

import com.garbedor.activity.R;

/**
 * The date picker for a birth date (the user's age): same as CustomDatePicker, titled for it.
 * Its ResultHandler is CustomDatePicker.ResultHandler.
 */
public class CustomAgeDatePicker extends CustomDatePicker {

	public CustomAgeDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		super(context, resultHandler, startDate, endDate, R.layout.custom_age_date_picker);
	}
}
