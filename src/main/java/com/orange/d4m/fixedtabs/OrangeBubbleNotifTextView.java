/*
 * A TextView that paints an orange bubble behind its centred white text, with the shape chosen by
 * text length: a circle for zero or one character, a rounded rectangle for two, and a wider
 * rounded rectangle for three or more.
 */
package com.orange.d4m.fixedtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This class is a textView used to display notifications bubbles
 * 
 *
 */
public class OrangeBubbleNotifTextView extends TextView {

	private static final int WHITE = Color.WHITE;
	private static final int ORANGE = 0xFFFF6600;

	/**
	 * Static, so every instance shares it, but each onDraw recomputes it from its own height
	 * before using it.
	 */
	private static float maxRadius = 0;
	public OrangeBubbleNotifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setGravity(Gravity.CENTER);
		setTextColor(WHITE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint circlePaint = new Paint();
		circlePaint.setColor(ORANGE);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		
		// The radius source is 90% of the height; a height of 40 gives 36, so the circle radius
		// and corner radii are 18.
		maxRadius = getHeight()/10.f*9;
		
		if (getText().length()<=1){
			canvas.drawCircle(getWidth()/20.f*10, getHeight()/30.f*16, maxRadius/2 , circlePaint);}
		else {
			if (getText().length()==2){
				RectF rect = new RectF(getWidth()/7.f, getHeight()/8, getWidth()/10.f*9, getHeight());
				canvas.drawRoundRect(rect, maxRadius/2, maxRadius/2, circlePaint);}
			else {
				RectF rect = new RectF(getWidth()/20, getHeight()/8, getWidth(), getHeight());
				canvas.drawRoundRect(rect, maxRadius/2, maxRadius/2, circlePaint);
			}
			
		}
		
		
		
		
		// Called after the bubble is painted so that the text lands on top of it.
		super.onDraw(canvas);	
		
	}
	
	

}
