/*
 * Draws one line of a list at a time. Every three seconds it plays a half-second slide that moves
 * the current line up and out while the next one rises from below. A posted Runnable starts the
 * animator, and the animator's end listener advances the index, calls showNext and posts the
 * Runnable again. The cycle repeats until setTextContent or detaching cancels both. A click
 * reports the index of the line in view.
 */
package com.garbedor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line ticker: shows the lines it is given one after another, each sliding up out of view
 * while the next slides in.
 */
public class VerticalSwitchTextView extends TextView implements View.OnClickListener {

	/**
	 * Length of one slide, in milliseconds.
	 */
	private static final int SWITCH_DURATION = 500;
	/**
	 * Pause between slides, in milliseconds; the first slide also waits this long after
	 * setTextContent.
	 */
	private static final int IDLE_DURATION = 3000;

	public interface VerticalSwitchTextViewCbInterface {
		/** A new line (its index in the list) has come into view. */
		void showNext(int index);

		/** The line in view (its index in the list) was clicked. */
		void onItemClick(int index);
	}

	private List<String> lists;
	private int currentIndex = 0;
	/**
	 * Fraction of the current slide, from 0 to 1; at 0 only the current line is drawn.
	 */
	private float progress = 0f;
	private ValueAnimator animator;
	private VerticalSwitchTextViewCbInterface cbInterface;

	private Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			animator.start();
		}
	};

	public VerticalSwitchTextView(Context context) {
		this(context, null);
	}

	public VerticalSwitchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(SWITCH_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Tells a cancel from a natural end, because ValueAnimator.cancel also calls
			// onAnimationEnd. Without the flag, a cancel would advance the index and post another
			// switch.
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				// Wraps to the start: with three lines, index 2 moves to 0.
				currentIndex = (currentIndex + 1) % lists.size();
				progress = 0f;
				invalidate();
				if (cbInterface != null) {
					cbInterface.showNext(currentIndex);
				}
				// The next slide is scheduled only here, after a slide ends on its own.
				postDelayed(switchRunnable, IDLE_DURATION);
			}
		});
	}

	public void setCbInterface(VerticalSwitchTextViewCbInterface cb) {
		cbInterface = cb;
	}

	/** Starts the ticker over with these lines; it switches only when there are two or more. */
	public void setTextContent(List<String> content) {
		// The pending switch and any running slide are stopped before the list is replaced, so the
		// old cycle cannot continue against the new list.
		removeCallbacks(switchRunnable);
		animator.cancel();
		// Works on a copy, so later changes to the caller's list do not change what is shown.
		lists = new ArrayList<String>(content);
		currentIndex = 0;
		progress = 0f;
		invalidate();
		// A single line never switches, and an empty list falls back to TextView's own drawing in
		// onDraw.
		if (lists.size() > 1) {
			postDelayed(switchRunnable, IDLE_DURATION);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lists == null || lists.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		int height = getHeight();
		float x = getPaddingLeft();
		// (height - ascent - descent) / 2 centres the text, since ascent is negative. Subtracting
		// progress * height lifts it: at height 60 and progress 0.5 it rises 30, and the next
		// line, drawn at baseline + height, sits 30 below centre.
		float baseline = (height - fm.ascent - fm.descent) / 2f - progress * height;
		canvas.save();
		// Clipping to the view hides the parts of both lines that have slid outside it.
		canvas.clipRect(0, 0, getWidth(), height);
		canvas.drawText(lists.get(currentIndex), x, baseline, paint);
		if (progress > 0f) {
			canvas.drawText(lists.get((currentIndex + 1) % lists.size()), x, baseline + height, paint);
		}
		canvas.restore();
	}

	@Override
	public void onClick(View v) {
		if (cbInterface != null && lists != null && !lists.isEmpty()) {
			// During a slide this is still the outgoing line, because the index changes only when
			// the slide ends.
			cbInterface.onItemClick(currentIndex);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the cycle on detach, so no switch is posted to a view that is off screen.
		removeCallbacks(switchRunnable);
		animator.cancel();
	}
}
