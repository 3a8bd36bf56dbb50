/*
 * Turns a horizontal fling into one of two callbacks: left to right calls confirm, right to left
 * calls cancel. A GestureDetector feeds it the touch events through onDown and onFling.
 */
package selbeRex.mobile.android.Interface;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 横向滑动手势：从右向左滑为取消，从左向右滑为确认
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	/** 手势触发的动作 */
	public interface GestureListenerAction {
		void confirm();

		void cancel();
	}

	private final GestureListenerAction action;
	/** 最短滑动距离（像素），约 60dp */
	private final float minDistance;

	public GestureListener(Context context, GestureListenerAction action) {
		this.action = action;
		// 60 dp converted to pixels. For example, at density 2.0 a swipe must cover 120 px.
		this.minDistance = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, which GestureDetector needs before it will report a
		// fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || action == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// Rejects short swipes and swipes more vertical than horizontal. For example, dx 100 with
		// dy 150 is ignored.
		if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (dx > 0) {
			action.confirm();
		} else {
			action.cancel();
		}
		return true;
	}
}
