package shared.ui.actionscontentview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Two panes on top of each other: the actions (side menu) underneath and the content above it.
 * Showing the actions slides the content aside, leaving a strip of it visible; showing the content
 * slides it back. The content can also be dragged when swiping is enabled. The listener hears when
 * a drag starts and ends, and which pane is shown once the content settles.
 */
public class ActionsContentView extends ViewGroup {

	private static final int DURATION = 250;
	/** Width of the content strip left visible while the actions are shown, in dp. */
	private static final int CONTENT_STRIP_DP = 60;

	private final FrameLayout mActionsContainer;
	private final FrameLayout mContentContainer;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mContentStrip;

	private ActionsContentListener mListener;
	private boolean mActionsShown = false;
	private boolean mSwipingEnabled = true;
	private boolean mActionsOnRight = false;

	/** How far the content is slid aside, from 0 (content shown) to the actions width. */
	private int mOffset = 0;

	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private VelocityTracker mVelocityTracker;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActionsContainer = new FrameLayout(context);
		mContentContainer = new FrameLayout(context);
		addView(mActionsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mContentStrip = (int) (CONTENT_STRIP_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Inflates the actions and content layouts into the two panes and makes this view the
	 * activity's content, so the activity finds the panes' views by id.
	 */
	public void attachToDecor(Activity activity, int actionsLayout, int contentLayout) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		mActionsContainer.removeAllViews();
		mContentContainer.removeAllViews();
		inflater.inflate(actionsLayout, mActionsContainer, true);
		inflater.inflate(contentLayout, mContentContainer, true);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		activity.setContentView(this);
	}

	public void setListener(ActionsContentListener listener) {
		mListener = listener;
	}

	/** "right" puts the actions on the right side (right-to-left languages); anything else on the left. */
	public void setActionsSide(Activity activity, String side) {
		mActionsOnRight = "right".equalsIgnoreCase(side);
		requestLayout();
	}

	public void setSwipingEnabled(boolean enabled) {
		mSwipingEnabled = enabled;
	}

	public boolean isActionsShown() {
		return mActionsShown;
	}

	public boolean isContentShown() {
		return !mActionsShown;
	}

	public void showActions() {
		mActionsShown = true;
		mActionsContainer.setVisibility(View.VISIBLE);
		settle();
	}

	public void showContent() {
		mActionsShown = false;
		settle();
	}

	private int getActionsWidth() {
		return Math.max(0, getWidth() - mContentStrip);
	}

	/** Slides the content to the place of the shown pane, then tells the listener. */
	private void settle() {
		int target = mActionsShown ? getActionsWidth() : 0;
		mScroller.forceFinished(true);
		if (getWidth() == 0 || target == mOffset) {
			mOffset = target;
			requestLayout();
			// told after the current work, as after an animation, so the panes are in place
			post(new Runnable() {
				@Override
				public void run() {
					notifyShown();
				}
			});
			return;
		}
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, DURATION);
		postOnAnimation(mAnimationStep);
	}

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			setOffset(mScroller.getCurrX());
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else {
				setOffset(mActionsShown ? getActionsWidth() : 0);
				notifyShown();
			}
		}
	};

	private void notifyShown() {
		if (!mActionsShown) {
			mActionsContainer.setVisibility(View.INVISIBLE);
		}
		if (mListener != null) {
			if (mActionsShown) mListener.onActionsShown();
			else mListener.onContentShown();
		}
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(getActionsWidth(), offset));
		layoutContent();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mActionsContainer.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mContentStrip), MeasureSpec.EXACTLY), heightSpec);
		mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int actionsWidth = mActionsContainer.getMeasuredWidth();
		if (mActionsOnRight) {
			mActionsContainer.layout(width - actionsWidth, 0, width, b - t);
		} else {
			mActionsContainer.layout(0, 0, actionsWidth, b - t);
		}
		if (mScroller.isFinished() && !mDragging) {
			mOffset = mActionsShown ? getActionsWidth() : 0;
		}
		mContentContainer.layout(0, 0, mContentContainer.getMeasuredWidth(), mContentContainer.getMeasuredHeight());
		layoutContent();
	}

	/** Moves the content by its translation, so the content is laid out in layout passes only. */
	private void layoutContent() {
		mContentContainer.setTranslationX(mActionsOnRight ? -mOffset : mOffset);
	}

	/** Content moves right (actions on the left) or left (actions on the right) to open the actions. */
	private float openingDelta(float dx) {
		return mActionsOnRight ? -dx : dx;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				// a tap on the visible content strip closes the actions
				return mActionsShown && isOnContent(ev.getX());
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					startDrag(ev.getX());
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private boolean isOnContent(float x) {
		return mActionsOnRight ? x < getWidth() - mOffset : x > mOffset;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		mScroller.forceFinished(true);
		mActionsContainer.setVisibility(View.VISIBLE);
		if (mListener != null) mListener.onStartSwipe();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipingEnabled) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					startDrag(ev.getX());
				}
				if (mDragging) {
					setOffset(mOffset + (int) openingDelta(ev.getX() - mLastX));
					mLastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = openingDelta(mVelocityTracker.getXVelocity());
					mDragging = false;
					if (mListener != null) mListener.onEndSwipe();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						mActionsShown = velocity > 0;
					} else {
						mActionsShown = mOffset > getActionsWidth() / 2;
					}
					settle();
				} else if (mActionsShown && isOnContent(ev.getX())) {
					showContent();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				return true;
			default:
				return true;
		}
	}
}
