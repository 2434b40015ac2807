/*
 * Builds a bottom-anchored dialog of five number pickers for year, month, day, hour and minute,
 * with the selection kept between a start and an end time. Every picker change runs readPickers,
 * which copies the wheels into selectedCalendar, and then refreshPickers, which clamps that
 * calendar and narrows each wheel's range. show parses the opening time and refreshes before the
 * dialog appears. Confirm formats selectedCalendar with a pattern chosen by showTime and hands the
 * string to the ResultHandler.
 */
package com.garbedor.compont;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.garbedor.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog for picking a date (and, if shown, hour and minute) between a start and an end
 * time. The choice is handed to the ResultHandler as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" when
 * the time part is hidden.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private ResultHandler handler;
	private Dialog datePickerDialog;
	private NumberPicker year_pv, month_pv, day_pv, hour_pv, minute_pv;
	private View hour_text, minute_text;
	private Calendar startCalendar, endCalendar, selectedCalendar;
	private boolean showTime = true;
	/**
	 * Remembered because refreshPickers sets wrapping again on every refresh.
	 */
	private boolean isLoop = false;

	/**
	 * startDate and endDate are "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
	 */
	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this(context, resultHandler, startDate, endDate, R.layout.custom_date_picker);
	}

	/**
	 * layoutId must hold every id looked up below, including cancel and btn_confirm, or the setup
	 * throws a NullPointerException.
	 */
	protected CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate,
			int layoutId) {
		handler = resultHandler;
		startCalendar = parse(startDate);
		endCalendar = parse(endDate);
		// Cloned so that moving the selection never changes the start bound.
		selectedCalendar = (Calendar) startCalendar.clone();

		datePickerDialog = new Dialog(context);
		// Window features must be requested before setContentView.
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.setContentView(layoutId);
		Window window = datePickerDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		year_pv = (NumberPicker) datePickerDialog.findViewById(R.id.year_pv);
		month_pv = (NumberPicker) datePickerDialog.findViewById(R.id.month_pv);
		day_pv = (NumberPicker) datePickerDialog.findViewById(R.id.day_pv);
		hour_pv = (NumberPicker) datePickerDialog.findViewById(R.id.hour_pv);
		minute_pv = (NumberPicker) datePickerDialog.findViewById(R.id.minute_pv);
		hour_text = datePickerDialog.findViewById(R.id.hour_text);
		minute_text = datePickerDialog.findViewById(R.id.minute_text);

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Read before refresh, so the new ranges follow the value just picked.
				readPickers();
				refreshPickers();
			}
		};
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.CHINA, "%02d", value);
			}
		};
		for (NumberPicker pv : new NumberPicker[] { year_pv, month_pv, day_pv, hour_pv, minute_pv }) {
			pv.setOnValueChangedListener(changeListener);
			// Keeps focus off the picker's inner text field, so values change by scrolling rather
			// than typing.
			pv.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			if (pv != year_pv) {
				pv.setFormatter(twoDigits);
			}
		}

		datePickerDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pattern = showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
				// No read here: selectedCalendar is already current because each change ran
				// readPickers.
				handler.handle(new SimpleDateFormat(pattern, Locale.CHINA).format(selectedCalendar.getTime()));
				datePickerDialog.dismiss();
			}
		});
	}

	private static Calendar parse(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A date-only string fails this pattern and falls through to the second, leaving the
			// time at 00:00.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time));
			} catch (ParseException e2) {
				// an unreadable time stands for now
			}
		}
		// Seconds and milliseconds are zeroed so comparisons with the bounds depend only on the
		// minute shown.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/** Takes the pickers' values, keeping the day inside the chosen month. */
	private void readPickers() {
		int day = day_pv.getValue();
		// Day is set to 1 first so a day past the new month's end cannot roll the calendar into
		// the next month. The picker's month is 1-based and Calendar's is 0-based. Example: with
		// day 31 and month changed to 4, the day stored is 30.
		selectedCalendar.set(year_pv.getValue(), month_pv.getValue() - 1, 1, hour_pv.getValue(), minute_pv.getValue());
		selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/** Keeps the selection between start and end and gives each picker the range allowed there. */
	private void refreshPickers() {
		if (selectedCalendar.before(startCalendar)) {
			selectedCalendar = (Calendar) startCalendar.clone();
		} else if (selectedCalendar.after(endCalendar)) {
			selectedCalendar = (Calendar) endCalendar.clone();
		}
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE };
		NumberPicker[] pickers = { year_pv, month_pv, day_pv, hour_pv, minute_pv };
		// atStart stays true only while every larger field matches the start. Then the next
		// field's minimum is the start's, otherwise the calendar's own. Example: with a start on
		// day 15 of month 3 and the same year chosen, the day wheel runs from 15 in month 3 and
		// from 1 in month 4.
		boolean atStart = true, atEnd = true;
		for (int i = 0; i < fields.length; i++) {
			int field = fields[i];
			int offset = field == Calendar.MONTH ? 1 : 0;
			int value = selectedCalendar.get(field);
			int min = atStart ? startCalendar.get(field) : selectedCalendar.getActualMinimum(field);
			int max = atEnd ? endCalendar.get(field) : selectedCalendar.getActualMaximum(field);
			NumberPicker pv = pickers[i];
			// The minimum drops to 0 before the new maximum is set and is raised after, so the
			// maximum is never set while an old, larger minimum is in place.
			pv.setMinValue(0);
			pv.setMaxValue(max + offset);
			pv.setMinValue(min + offset);
			pv.setValue(value + offset);
			pv.setWrapSelectorWheel(isLoop);
			atStart = atStart && value == startCalendar.get(field);
			atEnd = atEnd && value == endCalendar.get(field);
		}
	}

	/** Shows or hides the hour and minute pickers. */
	public void showSpecificTime(boolean show) {
		// Only affects visibility and the output pattern; hidden hour and minute values still stay
		// in selectedCalendar.
		showTime = show;
		int visibility = show ? View.VISIBLE : View.GONE;
		hour_pv.setVisibility(visibility);
		hour_text.setVisibility(visibility);
		minute_pv.setVisibility(visibility);
		minute_text.setVisibility(visibility);
	}

	/** Whether the pickers scroll round from their last value to their first. */
	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
		for (NumberPicker pv : new NumberPicker[] { year_pv, month_pv, day_pv, hour_pv, minute_pv }) {
			pv.setWrapSelectorWheel(isLoop);
		}
	}

	/**
	 * Opens the picker at the given time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd").
	 */
	public void show(String time) {
		// An unreadable time opens at the current moment, and refreshPickers then pulls the
		// selection into the start-to-end range.
		selectedCalendar = parse(time);
		refreshPickers();
		datePickerDialog.show();
	}
}
