/*
 * Hosts one UIInputTableView and scrolls it in both directions by dragging and flinging, within
 * the child's size. Each touch goes to the velocity tracker, then to the table when it lies above
 * the child's bottom edge, and then drives scrolling. A down event stops any fling; a move scrolls
 * by the finger delta, clamped so the scroll stays between 0 and the child size minus this view's
 * size. An up event starts a Scroller fling when either velocity exceeds the system minimum.
 * computeScroll advances the fling each frame, and every scroll change is forwarded to the table.
 */
package ui.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 表格控件，提供表格滚动功能
 * 
 */
@SuppressWarnings("deprecation")
public class UITableView extends LinearLayout {

	private Context mContext;

	private UIInputTableView mTableView;

	private Scroller mScroller;

	private int mMaximumVelocity, mMinimumVelocity;

	private VelocityTracker mVelocityTracker;

	/**
	 * The previous touch point, updated on every move so each delta covers one event.
	 */
	private float mLastMotionY;

	private float mLastMotionX;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mTableView = new UIInputTableView(mContext, attrs);
		init();
	}

	public UITableView(Context context) {
		super(context);
		this.mContext = context;
		mTableView = new UIInputTableView(mContext);
		init();
	}

	public void init() {
		addView(mTableView);
		mScroller = new Scroller(mContext);
		final ViewConfiguration configuration = ViewConfiguration
				.get(mContext);
		mMaximumVelocity = configuration.getMaximumFlingVelocity();
		mMinimumVelocity = configuration.getMinimumFlingVelocity();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Gives the table the visible container size on every size change.
		mTableView.setTableViewHeight(getHeight());
		mTableView.setTableViewWidth(getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = processScrollEvent(event);
		return super.onTouchEvent(event) | res;
	}

	private boolean processScrollEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		final float y = event.getY();
		/* 触摸点位于表格内时，将事件交给表格处理 */
		final int childHeight = getChildAt(0).getHeight();
		// Touches below the table's bottom edge are not forwarded to it.
		if (y < childHeight) {
			mTableView.touchEvent(event);
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionY = y;
			mLastMotionX = x;

			break;

		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left or up, which scrolls the content
			// forward.
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);

			mLastMotionX = x;
			mLastMotionY = y;

			int scrollX = getScrollX();
			int scrollY = getScrollY();
			int viewWidth = getChildAt(0).getWidth() - getWidth();
			int viewHeith = getChildAt(0).getHeight() - getHeight();

			// Example: with scrollX at 30, a -50 drag becomes -30 and lands at 0. With a child 500
			// wide, a view 300 wide and scrollX at 180, a +50 drag becomes +20 and lands at 200.
			if (deltaX < 0 && Math.abs(deltaX) > scrollX) {
				deltaX = -scrollX;
			}
			if (deltaX > 0) {
				if (deltaX + scrollX > viewWidth) {
					deltaX = viewWidth - scrollX;
				}

				// A child narrower than this view allows no forward scroll.
				if (viewWidth < 0) {
					deltaX = 0;
				}
			}

			if (deltaY < 0 && Math.abs(deltaY) > scrollY) {
				deltaY = -scrollY;
			}

			if (deltaY > 0) {
				if (deltaY + scrollY > viewHeith) {
					deltaY = viewHeith - scrollY;
				}
				if (viewHeith < 0) {
					deltaY = 0;
				}
			}

			System.out.println(deltaX + "===" + deltaY);
			scrollBy(deltaX, deltaY);
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second, capped at the system maximum. It is negated below
			// because a finger moving down should scroll the content up.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int initialYVelocity = (int) velocityTracker.getYVelocity();
			int initialXVelocity = (int) velocityTracker.getXVelocity();
			if ((Math.abs(initialYVelocity) > mMinimumVelocity)
					|| Math.abs(initialXVelocity) > mMinimumVelocity) {
				fling(-initialXVelocity, -initialYVelocity);
			}

			// The tracker is released after each gesture and obtained again on the next event.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void fling(int velocitX, int velocityY) {
		int maxY = getChildAt(0).getHeight() - getHeight();
		int maxX = getChildAt(0).getWidth() - getWidth();
		// The fling bounds match the drag clamp: from 0 up to the child size minus this view's
		// size.
		mScroller.fling(getScrollX(), getScrollY(), velocitX, velocityY, 0,
				maxX, 0, maxY);
		// Invalidating leads to computeScroll, which then keeps pulling positions from the
		// scroller.
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			int scrollX = mScroller.getCurrX();
			int scrollY = mScroller.getCurrY();
			scrollTo(scrollX, scrollY);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mTableView.onScrollChanged(l, t, oldl, oldt);
	}

	public UIInputTableView getTableView() {
		return mTableView;
	}

	/**
	 * Stops any fling and returns to the top-left corner.
	 */
	public void stop() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}
}
