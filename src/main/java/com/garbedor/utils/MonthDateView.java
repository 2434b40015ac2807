package com.garbedor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a grid of the days of one month (weeks start on Sunday). The given days are
 * marked with a circle, the selected day is filled and today's number is red. Shows the month
 * in a date TextView and the week of the selected day in a week TextView.
 */
public class MonthDateView extends View {

	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	public interface DateClick {
		void onClickOnDate();
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selYear, selMonth, selDay;
	private int markYear, markMonth;
	private List<Integer> daysHasThingList;
	private TextView dateText, weekText;
	private DateClick dateClick;

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		Calendar today = Calendar.getInstance();
		setSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * ROWS / COLUMNS, heightMeasureSpec));
	}

	/** Column (0 = Sunday) of the month's first day. */
	private int firstColumn() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(selYear, selMonth, 1);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int daysInMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(selYear, selMonth, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = getHeight() / (float) ROWS;
		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == selYear && today.get(Calendar.MONTH) == selMonth;
		boolean markMonthShown = markYear == selYear && markMonth == selMonth && daysHasThingList != null;
		int first = firstColumn();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float cx = (cell % COLUMNS + 0.5f) * cellWidth;
			float cy = (cell / COLUMNS + 0.5f) * cellHeight;
			boolean selected = day == selDay;
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#3F9EF6"));
				canvas.drawCircle(cx, cy, radius, paint);
			}
			if (markMonthShown && daysHasThingList.contains(day)) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(radius / 8);
				paint.setColor(Color.parseColor("#FF8A00"));
				canvas.drawCircle(cx, cy, radius, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			if (selected) {
				paint.setColor(Color.WHITE);
			} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.parseColor("#333333"));
			}
			canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
			int row = (int) (event.getY() / (getHeight() / (float) ROWS));
			int day = row * COLUMNS + column - firstColumn() + 1;
			if (column < COLUMNS && row < ROWS && day >= 1 && day <= daysInMonth()) {
				setSelected(selYear, selMonth, day);
				if (dateClick != null) {
					dateClick.onClickOnDate();
				}
			}
		}
		return true;
	}

	/** Selects the day (month 0-11), showing its month and week in the text views. */
	private void setSelected(int year, int month, int day) {
		selYear = year;
		selMonth = month;
		selDay = Math.min(day, daysInMonth());
		if (dateText != null) {
			dateText.setText(selYear + "年" + (selMonth + 1) + "月");
		}
		if (weekText != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(selYear, selMonth, selDay);
			weekText.setText("第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周");
		}
		invalidate();
	}

	/** The views that show the month ("2017年5月") and the week of the selected day ("第20周"). */
	public void setTextView(TextView dateText, TextView weekText) {
		this.dateText = dateText;
		this.weekText = weekText;
		setSelected(selYear, selMonth, selDay);
	}

	/** Marks these days (of the month shown now); null marks none. */
	public void setDaysHasThingList(List<Integer> daysHasThingList) {
		this.daysHasThingList = daysHasThingList;
		markYear = selYear;
		markMonth = selMonth;
		invalidate();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/** Goes to the month before. */
	public void onLeftClick() {
		if (selMonth == 0) {
			setSelected(selYear - 1, 11, selDay);
		} else {
			setSelected(selYear, selMonth - 1, selDay);
		}
	}

	/** Goes to the month after. */
	public void onRightClick() {
		if (selMonth == 11) {
			setSelected(selYear + 1, 0, selDay);
		} else {
			setSelected(selYear, selMonth + 1, selDay);
		}
	}

	/** Goes back to today. */
	public void setTodayToView() {
		Calendar today = Calendar.getInstance();
		setSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}
}
