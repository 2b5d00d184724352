package com.orange.appsplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * <p>This class overloads the existing Gallery to handle a more powerful management of
 * the 'fling' event.</p>
 */
final class CustomGallery extends Gallery {

	// Constants
	private static final int SCROLL_DISTANCE_MIN = 25;
	/**
	 * The first scroll must exceed 17 px before the acceleration below starts.
	 */
	private static final int SCROLL_THRESHOLD = 17;
	/**
	 * The counter stops at 5, so the four scrolls after the first significant one are accelerated.
	 * The counter is reset only by onDown.
	 */
	private static final int SCROLL_NUMBER = 5;
	/**
	 * A fling faster than 500 moves exactly one item through execScroller.
	 */
	private static final float VELOCITY_TRIG = 500;
	private static final float VELOCITY_MIN = 150;
	private static final float VELOCITY_MAX = 700;
	/**
	 * Slower flings are divided by 3 and clamped to at least 150. For example, a fling of 300
	 * becomes 100, which is raised to 150.
	 */
	private static final float VELOCITY_DIVIDER = 3;
	private static final int DEFAULT_SCROLL_INTERVAL = 2000;
	/**
	 * This delay also applies each time the view is attached to a window.
	 */
	private static final int AUTO_SCROLL_LAUNCH_DELAY = 500;

	// Working members
	private int mSignificantScrolls = 0;
	private int mSelectedPosition = 0;
	/**
	 * Direction of the next step: +1 moves right, -1 moves left. Ends of the list flip it.
	 */
	private int mNextOffset = 1;
	/**
	 * Auto scrolling stays off until setAutoScroll(true) is called.
	 */
	private boolean mAutoScrollOn = false;
	private int mScrollInterval = DEFAULT_SCROLL_INTERVAL; // milliseconds
	
	// Performs one automatic scrolling step
	private final Runnable mScroller = new Runnable() {
		@Override
		public void run() {
			// true makes execScroller move by key events rather than setSelection.
			execScroller(true);
		}
	};

	// Resumes the automatic scrolling loop
	private final Runnable mScrollLauncher = new Runnable() {
		@Override
		public void run() {
			resumeAutoScroll();
		}
	};

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context) {
		this(context, null);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		// Passing galleryStyle gives XML-inflated instances the platform gallery style.
		this(context, attrs, android.R.attr.galleryStyle);
	}

	//--------------------------------------------------------------------------
	// AUTO SCROLL FEATURE
	//--------------------------------------------------------------------------
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Any visibility change cancels pending steps. The loop restarts only when this view and
		// its ancestors are all visible.
		this.pauseAutoScroll();
		if (this.isShown()) {
			// Posting defers the restart until the current visibility change has finished.
			this.post(mScrollLauncher);
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	protected void onAttachedToWindow() {
		if (this.getVisibility() != View.GONE) {
			// Nothing is queued for a GONE view. Without posts here, detach would have nothing to
			// cancel.
			this.postDelayed(mScrollLauncher, AUTO_SCROLL_LAUNCH_DELAY);
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Pending callbacks are removed so no step runs after the view leaves its window.
		this.pauseAutoScroll();
		super.onDetachedFromWindow();
	}

	//--------------------------------------------------------------------------
	// OVERLOADED DECLARATIONS
	//--------------------------------------------------------------------------

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;
		
		// A negative velocityX means a leftward fling, which advances to the next item (+1).
		mNextOffset = -1;
		if (velocityX < 0) {
			velocityX = -velocityX;
			mNextOffset = 1;
		}

		if (velocityX > VELOCITY_TRIG) {
			this.execScroller(false);
		} else {
			
			velocityX = velocityX / VELOCITY_DIVIDER;

			if (velocityX < VELOCITY_MIN) {
				velocityX = VELOCITY_MIN;
			} else if (velocityX > VELOCITY_MAX) {
				velocityX = VELOCITY_MAX;
			}
			
			if (mNextOffset > 0) {
				// This restores the sign that was stripped above.
				velocityX = -velocityX;
			}

			// Passing 0 for velocityY keeps the fling purely horizontal.
			result = super.onFling(e1, e2, velocityX, 0);
		}

		return result;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean plus = true;

		if (distanceX < 0) {
			plus = false;
			distanceX = -distanceX;
		}
		
		// The counter runs 0 while waiting, 1 to 4 while accelerating, and 5 when done. While
		// accelerating, a 10 px step is raised to 25 px.
		if ((mSignificantScrolls != 0)
				&& (mSignificantScrolls != SCROLL_NUMBER)) {
			
			// Accelerate the movement
			++mSignificantScrolls;
			if (distanceX < SCROLL_DISTANCE_MIN) {
				distanceX = SCROLL_DISTANCE_MIN;
			}
			
		} else if ((mSignificantScrolls == 0)
				&& (distanceX > SCROLL_THRESHOLD)) {
			
			// Wait for a significant first scroll
			++mSignificantScrolls;
		}

		if (!plus) {
			// This restores the original direction of the scroll.
			distanceX = -distanceX;
		}
		
		return super.onScroll(e1, e2, distanceX, 0);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stop the scrolling (waiting for the next resume)
		this.pauseAutoScroll();
		
		// Reset the scroll characteristics
		mSelectedPosition = this.getSelectedItemPosition();
		mSignificantScrolls = 0;

		// Re-launch the new scrolling
		this.postDelayed(mScrollLauncher, mScrollInterval);
		
		// Every touch cancels pending steps first, so only the most recent delay stays queued.
		return super.onDown(e);
	}

	//--------------------------------------------------------------------------
	// PUBLIC METHODS
	//--------------------------------------------------------------------------

	/**
	 * Set the scroll interval
	 * 
	 * @param pDelay positive value in milliseconds
	 */
	public void setScrollInterval(int pDelay) {
		// This takes effect on the next post. A step that is already queued keeps its old delay.
		mScrollInterval = pDelay;
	}

	/**
	 * Set the scroll on or off
	 * 
	 * @param pOn true enables the scrolling ; otherwise, false disables the
	 * scrolling
	 * 
	 * @see CustomGallery#setScrollInterval(int)
	 */
	public void setAutoScroll(boolean pOn) {

		// Pause the loop
		this.pauseAutoScroll();

		// Set the flag
		mAutoScrollOn = pOn;

		// Start the loop
		if (mAutoScrollOn) {
			// The launcher waits one interval and then posts the scroller after another one. With
			// the default of 2000 ms, the first move comes after about 4000 ms.
			this.postDelayed(mScrollLauncher, mScrollInterval);
		}
	}

	/**
	 * Resume the automatic scrolling loop
	 */	
	public void resumeAutoScroll() {
		// Without an adapter, nothing is queued and the loop stays stopped.
		if (this.getAdapter() != null) {
			// Reinitialize the handler
			this.removeCallbacks(mScroller);
			this.removeCallbacks(mScrollLauncher);
			
			// Get the current position
			mSelectedPosition = this.getSelectedItemPosition();

			// At either end the direction is reversed. Between the ends, the current direction is
			// kept.
			if (mSelectedPosition >= this.getAdapter().getCount()-1) {
				mNextOffset = -1;
			} else if (mSelectedPosition <= 0) {
				mNextOffset = 1;
			}
			
			// Post the scroller
			if (mAutoScrollOn) {
				// With auto scrolling off, this only refreshes the position and direction.
				this.postDelayed(mScroller, mScrollInterval);
			}
		}
	}

	/**
	 * Pause the automatic scrolling loop
	 */	
	public void pauseAutoScroll() {
		// Reinitialize the handler
		this.removeCallbacks(mScroller);
		this.removeCallbacks(mScrollLauncher);
	}
	
	//--------------------------------------------------------------------------
	// INTERNAL METHODS
	//--------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see android.widget.Gallery#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Do correct the minimum height here
		this.refreshHeight();

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * This method is used to adjust the minimum height of the view according
	 * to the maximum height of its children.
	 */
	void refreshHeight() {

		// Compute the maximum height of all children
		int heightMax = 0;
		int childHeight = 0;

		for (int i = 0; i < this.getCount(); i++) {
			if (this.getChildAt(i) != null) {
				childHeight = this.getChildAt(i).getHeight();
			}
			heightMax = Math.max(heightMax, childHeight);
		}

		// Store the maximum
		this.setMinimumHeight(heightMax);
	}

	/**
	 * Runnable method called for the auto scrolling
	 */
	void execScroller(boolean pAuto) {

		if (this.getAdapter() != null) {

			// Reinitialize the handler
			this.removeCallbacks(mScroller);

			// Get the adapter
			int max = this.getAdapter().getCount()-1;

			// Get the action
			int increment = mNextOffset;
			mSelectedPosition += mNextOffset;

			// Position is clamped to [0, max], and the direction flips at the ends. With 3 items
			// (max 2), a step from 1 reaches 2 and the next step goes back to 1.
			if (mSelectedPosition <= 0) {
				increment = 1;
				mSelectedPosition = 0;
			} else if (mSelectedPosition >= max) {
				mSelectedPosition = max;
				increment = -1;
			}

			// Put the focus on the next item of the adapter
			if (pAuto) {
				// Move to the next item in activating events
				if (mNextOffset > 0) {
					// Key events make Gallery animate and fire its selection callbacks as for
					// D-pad input. No KeyEvent is passed.
					this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				} else {
					this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				}
			} else {
				// Scroll smoothly to the next item
				this.setSelection(mSelectedPosition, true);
			}

			// Store the new offset
			mNextOffset = increment;

			// Post the scroller
			if (mAutoScrollOn) {
				// Each step queues the next, which keeps the loop running until a pause.
				this.postDelayed(mScroller, mScrollInterval);
			}
		}
	}
}
