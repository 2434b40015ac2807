package com.garbedor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garbedor.utils.CircularImage;

/**
 * ImageView that shows its picture as a round head image, as CircularImage does.
 */
public class RoundImageView extends CircularImage {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
