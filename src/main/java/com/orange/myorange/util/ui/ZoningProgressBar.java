package com.orange.myorange.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.orange.myorange.R;

/**
 * Horizontal gauge whose fill colour tells its zone: the brand colour while enough remains, the
 * alert colour once less than 20% remains (the same threshold as the balance alert icon).
 * By default the progress is the remaining part. After revert() the progress is the used part,
 * so the remaining share is what the fill leaves empty.
 */
public class ZoningProgressBar extends ProgressBar {

	/** Below this share of remaining, the gauge is in the low zone. */
	private static final float LOW_ZONE = 0.2f;

	private boolean mReverted = false;

	public ZoningProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public ZoningProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Switches between "progress is remaining" and "progress is used".
	 */
	public void revert() {
		mReverted = !mReverted;
		invalidate();
	}

	/**
	 * Share of the gauge that remains, from 0 to 1.
	 */
	private float getRemainingShare() {
		if (getMax() <= 0) {
			return 0;
		}
		float share = (float) getProgress() / getMax();
		return mReverted ? 1 - share : share;
	}

	/**
	 * Colour of the fill for the current zone.
	 */
	private int getZoneColor() {
		return getResources().getColor(getRemainingShare() < LOW_ZONE ? R.color.unpaid_bar : R.color.brand);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Drawable fill = getProgressDrawable();
		if (fill instanceof LayerDrawable) {
			Drawable progress = ((LayerDrawable) fill).findDrawableByLayerId(android.R.id.progress);
			if (progress != null) {
				fill = progress;
			}
		}
		if (fill != null) {
			fill.setColorFilter(getZoneColor(), PorterDuff.Mode.SRC_IN);
		}
		super.onDraw(canvas);
	}
}
