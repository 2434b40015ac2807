package com.garbedor.compont;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbedor.activity.R;

/**
 * Progress dialog: a spinner with a message, shown while data loads or uploads.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context, R.style.Custom_Progress);
		setContentView(R.layout.progress_custom);
	}

	/**
	 * Shows the dialog with the message; cancelable says whether back closes it.
	 */
	public CustomProgress show(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		TextView messageText = (TextView) findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setText(message);
			messageText.setVisibility(View.VISIBLE);
		}
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		show();
		return this;
	}

	public void Dismiss() {
		dismiss();
	}
}
