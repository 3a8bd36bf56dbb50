/*
 * Image view that keeps its own transform matrix of uniform scale plus translation. When the image
 * size or view size changes, setImageSize computes the fit scale, resets the matrix to it and
 * calls center to keep the picture inside the view. zoomTo clamps a scale and applies it about a
 * point. The timed variants drive zoomTo or postTranslate from the view's Handler every 16 ms
 * until the duration ends, and clean cancels the pending steps.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import selbeRex.mobile.android.apis.common.GlobalInfo;

/**
 * 可缩放、拖动的画廊图片。图片矩阵只有缩放 getScale() 和平移，UICustomerGallery 据此判断图片是否超出屏幕。
 * scaleRate 是整张图正好放进屏幕的缩放比，也是最小缩放比。
 */
public class UICustomerImageView extends ImageView {
	private static final float MAX_ZOOM = 3f;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array for reading the matrix, reused on every call.
	 */
	private final float[] mValues = new float[9];
	private final Handler mHandler = new Handler();
	/**
	 * Unscaled image size in pixels; the drawn size is this times getScale().
	 */
	private int imageWidth, imageHeight;
	private float scaleRate = 1f;

	public UICustomerImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setImageSize(imageWidth, imageHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		Drawable d = getDrawable();
		if (d != null)
			setImageSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	private void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
		// The fit scale is the smaller of the two screen-to-image ratios. For example, a 720x1280
		// screen and a 1440x1440 image give min(0.5, 0.889) = 0.5. A size of zero or less falls
		// back to 1.
		scaleRate = (w > 0 && h > 0) ? Math.min(screen(true) / (float) w, screen(false) / (float) h) : 1f;
		// setScale replaces any previous zoom and offset, so every size change returns the image
		// to its fitted state.
		mMatrix.setScale(scaleRate, scaleRate);
		center();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-fits once the view has real dimensions, since earlier centring may have measured
		// against the screen.
		setImageSize(imageWidth, imageHeight);
	}

	private int screen(boolean width) {
		int v = width ? GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() : GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Uses the size stored in GlobalInfo, and falls back to the display metrics when that
		// value is 0 or less.
		return v > 0 ? v : (width ? dm.widthPixels : dm.heightPixels);
	}

	/** 比视图小的方向居中，比视图大的方向不留空边 */
	private void center() {
		mMatrix.getValues(mValues);
		float s = mValues[Matrix.MSCALE_X];
		// Measures against the view once it is laid out, otherwise against the screen.
		float dx = edge(mValues[Matrix.MTRANS_X], s * imageWidth, getWidth() > 0 ? getWidth() : screen(true));
		float dy = edge(mValues[Matrix.MTRANS_Y], s * imageHeight, getHeight() > 0 ? getHeight() : screen(false));
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Returns the shift along one axis. An image that fits is centred: pos 10, size 400, view 600
	 * gives 200/2 - 10 = 90. A larger image is pulled so no gap shows: pos 20 gives -20, and pos
	 * -500 with size 800 and view 600 gives 600 - 800 + 500 = 300, which lands the image at -200.
	 */
	private static float edge(float pos, float size, float view) {
		if (size <= view)
			return (view - size) / 2 - pos;
		if (pos > 0)
			return -pos;
		return pos + size < view ? view - size - pos : 0;
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** 以 (centerX, centerY) 为中心缩放到 scale，限制在 scaleRate 到 MAX_ZOOM 倍之间 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// The upper bound is three times the larger of the fit scale and 1. For example, fit 0.5
		// allows 0.5 to 3.0, and fit 2 allows 2 to 6.
		scale = Math.max(scaleRate, Math.min(scale, Math.max(scaleRate, 1f) * MAX_ZOOM));
		// postScale multiplies, so the ratio to the current scale reaches the target. For example,
		// current 1.5 and target 3 give d = 2.
		float d = scale / getScale();
		mMatrix.postScale(d, d, centerX, centerY);
		center();
	}

	/** 在 durationMs 毫秒内逐步缩放到 scale */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float from = getScale();
		animate(durationMs, new Step() {
			public void to(float f) {
				// Interpolates linearly from the starting scale. The last step uses fraction 1, so
				// it ends on the clamped target.
				zoomTo(from + (scale - from) * f, centerX, centerY);
			}
		});
	}

	/**
	 * Moves the image without the edge correction in center, so it can be dragged past the view's
	 * edges.
	 */
	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** 在 durationMs 毫秒内逐步纵向平移 dy */
	public void postTranslateDur(final float dy, final float durationMs) {
		animate(durationMs, new Step() {
			float done = 0;
			public void to(float f) {
				// Applies only the increment since the previous step, so the total is exactly dy
				// however many frames run. For example, dy 100 with fractions 0.3 then 1 moves 30
				// then 70.
				postTranslate(0, dy * f - done);
				done = dy * f;
			}
		});
	}

	private interface Step {
		void to(float fraction);
	}

	private void animate(final float durationMs, final Step step) {
		final long start = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				// Each run re-posts itself 16 ms later until the duration has passed. A duration
				// of 0 goes straight to fraction 1 with no repeat.
				float t = SystemClock.uptimeMillis() - start;
				step.to(t >= durationMs ? 1f : t / durationMs);
				if (t < durationMs)
					mHandler.postDelayed(this, 16);
			}
		});
	}

	/** 停止动画并放开图片，之后可回收位图 */
	public void clean() {
		// Removing every callback also stops any zoom or translate animation still in progress.
		mHandler.removeCallbacksAndMessages(null);
		setImageDrawable(null);
	}
}
