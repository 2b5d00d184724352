/*
 * Draws a single filled rectangle used as a chart bar, starting in the brand colour. Its height
 * comes from the InvoiceHistoView given through setSizeManager, which it asks on each measure
 * pass. Its width is the invoices_bar_width dimension, kept in a static field shared by all
 * instances. Outside the layout editor setSizeManager must run before the first measure, since
 * onMeasure calls the manager directly.
 */
package com.orange.myorange.myaccount.invoices.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.orange.myorange.R;

public class InvoiceShapeView extends View {

	private ShapeDrawable mDrawable;
	private InvoiceHistoView manager;
	/**
	 * Static, so each instance's constructor rewrites it with the same dimension value.
	 */
	private static int BAR_WITDH;

	public InvoiceShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape(context.getResources().getColor(R.color.brand));
	}

	public InvoiceShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShape(context.getResources().getColor(R.color.brand));
	}

	public InvoiceShapeView(Context context) {
		super(context);
		initShape(context.getResources().getColor(R.color.brand));
	}

	/**
	 * Changes the paint of the existing drawable and marks it for redraw; the bounds stay as they
	 * are.
	 */
	public void setColor(int color) {
		mDrawable.getPaint().setColor(color);
		mDrawable.invalidateSelf();
	}

	private void initShape(int color) {
		BAR_WITDH = (int) this.getResources().getDimension(R.dimen.invoices_bar_width);
		mDrawable = new ShapeDrawable(new RectShape());
		// If the color isn't set, the shape uses black as the default.
		mDrawable.getPaint().setColor(color);
		// If the bounds aren't set, the shape can't be drawn.
		mDrawable.setBounds(0, 0, BAR_WITDH, 100);
	}

	protected void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isInEditMode()) {
			// The height offered by the parent is read before super.onMeasure and passed to the
			// manager, which turns it into the bar height.
			int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int h = manager.getHistoSize(measureHeight);
			setMeasuredDimension(BAR_WITDH, h);
			// Bounds follow the measured size so onDraw fills exactly the measured area.
			mDrawable.setBounds(0, 0, BAR_WITDH, h);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The layout editor has no manager, so a fixed 100-pixel-high bar is shown there.
			setMeasuredDimension(BAR_WITDH, 100);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!isInEditMode()) {
			// Each layout pass replaces the layout params with wrap-content, centred horizontally,
			// so the bar sits in the middle of its column whatever the inflated layout gave.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			setLayoutParams(lp);
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Invalidating and requesting layout makes the next measure pass use this manager's ratio.
	 */
	public void setSizeManager(InvoiceHistoView manager) {
		this.manager = manager;
		invalidate();
		requestLayout();
	}
}
