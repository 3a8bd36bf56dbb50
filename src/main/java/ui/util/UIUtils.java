/*
 * Turns sp sizes into pixels, measures a string's width and height with a given Paint, draws a
 * Drawable into a new bitmap and draws text at a baseline.
 */
package ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 表格绘制用的尺寸与文字方法
 */
public class UIUtils {

	/** 按屏幕字体密度把设计尺寸（sp）换算成像素 */
	public static int sp2px(Context context, float value) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes: 15 sp at
		// scaledDensity 1.5 gives 22.5, plus 0.5 is 23.0, so 23.
		return (int) (value * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 文字宽度（像素） */
	public static int getTextWidth(String text, Paint paint) {
		// Rounds up so a cell sized from this width has room for the fractional pixel: 40.2
		// becomes 41.
		return (int) Math.ceil(paint.measureText(text));
	}

	/** 文字高度（像素） */
	public static int getTextHeight(String text, Paint paint) {
		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		return r.height();
	}

	/** 把 Drawable 画成 width x height 的位图 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		// Each side is kept at least 1 for the bitmap, while the drawable still gets the bounds as
		// asked.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 在 (x, 基线 y) 处画文字，对齐方式由画笔决定 */
	public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}
}
