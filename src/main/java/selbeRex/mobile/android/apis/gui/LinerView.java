/*
 * Draws a rounded, bordered list of rows in one of two modes. In static mode, each map entry
 * becomes a row: its key is right-aligned at one third of the width and its value is wrapped into
 * the rest. In dynamic mode, each string becomes a row with a flag bitmap at the right edge, and
 * one row can be highlighted as the focus; the D-pad moves that focus. Every setValues overload
 * picks the mode, sets rowNum and requests layout. onMeasure turns rowNum and the extra wrapped
 * lines into a height. onDraw paints the border and body, then the rows for the current mode.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import selbeRex.mobile.android.apis.util.AndroidUtils;
import selbeRex.mobile.android.smartPhone.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * 平面自定义View，分动态和静态显示（setValues传入字符串、数组或Vector为动态，传入HashMap为静态）
 */
public class LinerView extends View {
	private static final String TAG = "LinerView";
	/**
	 * Mode tags, compared with equals() in onDraw and onTouchEvent to choose drawing and touch
	 * tinting.
	 */
	private static final String DYNAMIC_MODEL = "dynamicmodel";
	private static final String STATIC_MODEL = "staticmodel";
	private Context context;
	/**
	 * Height of one row; starts at three font heights and is set to 2.584 font heights when a map
	 * is loaded.
	 */
	private float rowHeight;
	/**
	 * X offset of the divider between names and values, always one third of linerViewWidth; names
	 * end at it and values start just right of it.
	 */
	private float linerTitleWidth;
	private float linerViewWidth;
	/**
	 * Assigned only in onMeasure, so it stays 0 until the view has been measured.
	 */
	private float linerViewHeight;
	private int bodyColor;
	/**
	 * Resource ids of per-row icons, read by drawStaticDisplay at the row's position in the map
	 * iteration; null means rows get no icon.
	 */
	private int[] drawableList;

	private Bitmap bitmap;

	private Paint titlePaint;
	private Paint rowNamePaint;
	private Paint rowValuePaint;
	private Paint rowFocusPaint;
	private Paint rowLinePaint;
	private Paint rowFlagPaint;
	private Paint lineFlagPaint;
	private Paint bodyBackgroundPaint;
	private Paint outsideBackgroundPaint;

	private String title;
	/**
	 * Static-mode data. Row order is the HashMap's iteration order, not insertion order, and both
	 * drawing and line counting walk it the same way.
	 */
	private HashMap hashMap = new HashMap();
	/**
	 * Dynamic-mode row texts; drawDynamicDisplay reads indexes 0..rowNum-1, so the setters assign
	 * this array and rowNum together.
	 */
	private String[] rowsContent;
	private String displayModel = STATIC_MODEL;
	private float fontSize = 15f;

	private float startX = 0f;
	private float startY = 0f;
	private float innerPadding = 5f;

	private int rowNum = 1;
	/**
	 * Total wrapped value lines beyond the first one per entry; onMeasure adds one font height for
	 * each.
	 */
	private int sonRowsNum = 0;
	/**
	 * Focused dynamic row; -1 means no row is highlighted until DOWN is pressed or setIndex is
	 * called.
	 */
	private int index = -1;

	private boolean focusModel = true;

	public LinerView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		setFocusable(true);
		setFocusableInTouchMode(true);
		titlePaint = new Paint();
		rowNamePaint = new Paint();
		rowValuePaint = new Paint();
		rowFocusPaint = new Paint();
		rowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rowFlagPaint = new Paint();
		lineFlagPaint = new Paint();

		bodyBackgroundPaint = new Paint();
		outsideBackgroundPaint = new Paint();

		// Styled attributes are read from this array until recycle() at the end of the
		// constructor, after which it must not be used.
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.LinerView);
		this.title = ta.getString(R.styleable.LinerView_LinerView_title);
		titlePaint.setColor(0xff000000);
		rowLinePaint.setColor(0xff888888);
		rowLinePaint.setStyle(Paint.Style.STROKE);
		rowLinePaint.setAntiAlias(true);
		this.bodyColor = ta.getColor(R.styleable.LinerView_LinerView_background, 0xFFFFFFFF);
		bodyBackgroundPaint.setColor(this.bodyColor);
		outsideBackgroundPaint.setColor(0xff888888);
		getResources().getDrawable(R.drawable.btn_browser_draw);
		this.fontSize = ta.getInteger(R.styleable.LinerView_LinerView_font, 15);
		rowNamePaint.setTextSize(fontSize);
		rowNamePaint.setTextAlign(Paint.Align.RIGHT);
		rowNamePaint.setFakeBoldText(true);
		rowNamePaint.setColor(0xff000000);
		rowValuePaint.setTextSize(fontSize);
		rowValuePaint.setColor(ta.getColor(R.styleable.LinerView_LinerView_fontColor, 0xff000000));
		rowFocusPaint.setColor(0xFFFFFFFF);
		// Rows get room for three lines of text, e.g. a 20-pixel font height gives a 60-pixel row.
		this.rowHeight = AndroidUtils.getFontHeight(rowValuePaint) * 3f;
		Log.i("LinerView", "rowHeight = " + this.rowHeight + " fontSize = "
				+ fontSize);
		this.innerPadding = AndroidUtils.getFontWidth(rowValuePaint, 1);

		this.startX = getPaddingLeft();
		this.startY = getPaddingTop();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Provisional width from the display so setValues can wrap text before layout; onMeasure
		// replaces it with the measured width.
		linerViewWidth = wm.getDefaultDisplay().getWidth() - getPaddingLeft()
				- getPaddingRight(); // 整个View宽度为手机宽度 ,getPaddingLeft = startX
		linerTitleWidth = linerViewWidth / 3f;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_browser_draw);
		ta.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Turns on anti-aliasing and bitmap filtering for every paint used on this canvas,
		// including the bitmaps drawn without those flags.
		canvas
				.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// The grey box is drawn first and the body box 1 pixel smaller on each side over it,
		// leaving a 1-pixel grey border.
		RectF outsideRectf = new RectF(startX, startY, startX + linerViewWidth,
				startY + linerViewHeight);
		canvas.drawRoundRect(outsideRectf, 8f, 8f, outsideBackgroundPaint);

		RectF innerRectf = new RectF(startX + 1f, startY + 1f, startX
				+ linerViewWidth - 1f, startY + linerViewHeight - 1f);

		canvas.drawRoundRect(innerRectf, 8f, 8f, bodyBackgroundPaint);
		if (displayModel.equals(STATIC_MODEL)) {
			drawStaticDisplay(canvas);
		} else {
			drawDynamicDisplay(canvas);
		}
	}

	/**
	 * 渲染静态LinerView
	 * 
	 * @param canvas
	 */
	private void drawStaticDisplay(Canvas canvas) {
		// lineBottomY tracks the bottom edge of the current row; text baselines sit intervalY
		// above it, e.g. rowHeight 60 gives intervalY 22.
		float lineBottomY = startY + rowHeight; // 基准线
		float middleLine = linerTitleWidth; // TitleName与值分割线
		float intervalY = rowHeight / 3f + 2f; // 文字与基准线上的间隔
		Set keySet = hashMap.keySet();
		Iterator iterator = keySet.iterator();
		int loopCount = 0;
		while (iterator.hasNext()) {
			if (drawableList != null) {
				// Decodes the icon from resources on every draw for every row.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						drawableList[loopCount]);
				canvas.drawBitmap(bitmap, startX + 4f, lineBottomY - rowHeight + 6, lineFlagPaint);
			}
			String name = iterator.next().toString();
			Log.v("LinerView", "name = " + name);
			// rowNamePaint is right-aligned, so the name plus ": " ends exactly at the divider.
			canvas.drawText(name + ": ", middleLine, lineBottomY - intervalY,
					rowNamePaint);
			String value = hashMap.get(name) == null ? "" : hashMap.get(name).toString();
			// Wraps the value to the width right of the divider; each extra wrapped line pushes
			// lineBottomY, and so every later row, down by one font height.
			String[] valueRows = AndroidUtils.getRowsValue(rowValuePaint,
					value, linerViewWidth - middleLine);
			if (valueRows != null) {
				int valueRowsNum = valueRows.length;
				for (int k = 0; k < valueRowsNum; k++) {
					canvas.drawText(valueRows[k], middleLine + 4, lineBottomY
							- intervalY, rowValuePaint);
					// Only gaps between lines move the baseline, so a three-line value adds two
					// font heights, matching what setValues(HashMap) counts.
					if (k < valueRowsNum - 1) {
						lineBottomY += AndroidUtils.getFontHeight(rowValuePaint);
					}
				}
			}
			// A separator goes under every row except the last, whose bottom is the rounded box
			// edge.
			if (loopCount < rowNum - 1)
				canvas.drawLine(startX, lineBottomY, startX + linerViewWidth,
						lineBottomY, rowLinePaint);
			loopCount++;
			lineBottomY += rowHeight;
		}
	}

	/**
	 * 渲染动态LinerView
	 * 
	 * @param canvas
	 */
	private void drawDynamicDisplay(Canvas canvas) {
		float lineBottomY = startY + rowHeight;
		float focusY = startY;
		float intervalY = rowHeight / 3f + 2f;
		// Places the flag so its right edge sits innerPadding in from the box's right edge.
		float flagRight = startX + linerViewWidth - innerPadding
				- bitmap.getWidth();
		float flagInterval = bitmap.getHeight()
				+ AndroidUtils.averageSpace(rowHeight, bitmap.getHeight());
		for (int i = 0; i < rowNum; i++) {
			// 渲染聚焦框
			if (i == index && focusModel) {
				RectF rectfocus = new RectF(startX + 2f, focusY + 2f, startX
						+ linerViewWidth - 3f, rowHeight + focusY - 3f);
				canvas.drawRoundRect(rectfocus, 3f, 3f, rowFocusPaint);
			}
			// 渲染文字
			canvas.drawText(rowsContent[i], startX + innerPadding, lineBottomY
					- intervalY, rowValuePaint);
			// 渲染定向flag
			canvas
					.drawBitmap(bitmap, flagRight, lineBottomY - flagInterval,
							rowFlagPaint);

			if (i < rowNum - 1)
				canvas.drawLine(startX, lineBottomY, startX + linerViewWidth,
						lineBottomY, rowLinePaint);
			lineBottomY += rowHeight;
			focusY += rowHeight;
		}
	}

	/**
	 * Moves the highlighted row and returns true only when it actually moves; at the first or last
	 * row it returns false so the key can be handled elsewhere. From index -1, DOWN selects row 0
	 * and UP does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (index > 0) {
				index--;
				invalidate();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (index < rowNum - 1) {
				index++;
				invalidate();
				return true;
			}
		}
		return false;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Content height is whole rows plus extra wrapped lines, e.g. 4 rows of 50 plus 2 extra
		// lines of 20 gives 240.
		linerViewHeight = rowHeight * rowNum
				+ sonRowsNum * AndroidUtils.getFontHeight(rowValuePaint);

		// Width always comes from the spec size, whatever the width mode, and the divider position
		// follows it.
		linerViewWidth = widthSize - getPaddingLeft() - getPaddingRight(); // 整个View宽度为手机宽度
		linerTitleWidth = linerViewWidth / 3f;
		int height = 0;

		// AT_MOST and UNSPECIFIED both take the content height.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = (int) (linerViewHeight + getPaddingTop() + getPaddingBottom());
		}
		Log.i("LinerView", "height = " + height);
		setMeasuredDimension(widthSize, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.v(TAG, "onTouchEvent ACTION_DOWN");
			requestFocus();
			// Only dynamic lists turn orange while pressed; ACTION_UP restores the attribute
			// colour in either mode.
			if (displayModel.equals(DYNAMIC_MODEL))
				bodyBackgroundPaint.setColor(Color.rgb(255, 119, 0));
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.v(TAG, "onTouchEvent else");
			bodyBackgroundPaint.setColor(bodyColor);
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 动态表格数据注入
	 * 
	 * @param row
	 */
	public void setValues(String row) {
		// A single string becomes a one-row dynamic list.
		Vector<String> v = new Vector<String>();
		v.add(row);
		setValues(v);
	}

	public void setValues(String[] rows) {
		// A null array keeps the previous mode and data but still triggers relayout and redraw.
		if (rows != null) {
			this.displayModel = DYNAMIC_MODEL;
			rowsContent = rows;
			rowNum = rows.length;
		}
		requestLayout();
		invalidate();
	}

	public void setValues(Vector<String> rows) {
		if (rows != null) {
			this.displayModel = DYNAMIC_MODEL;
			rowNum = rows.size();
			rowsContent = new String[rowNum];
			// copyInto fills an array sized exactly to the vector, keeping rowsContent and rowNum
			// in step.
			rows.copyInto(rowsContent);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 静态表格数据注入
	 * 
	 * @param hashMap
	 */
	public void setValues(HashMap hashMap, int[] ico) {
		// Must run first: setValues(HashMap) resets drawableList to null, so icons are attached
		// only afterwards.
		setValues(hashMap);
		// Icons are accepted only with exactly one per entry; otherwise the rows show none.
		if (ico != null && hashMap != null && hashMap.size() == ico.length) {
			this.drawableList = ico;
		}
	}

	public void setValues(HashMap hashMap) {
		if (hashMap != null) {
			this.displayModel = STATIC_MODEL;
			this.hashMap = hashMap;
			this.drawableList = null;
			rowNum = hashMap.size();
			// Static rows are shorter than dynamic ones; the change must happen here, before the
			// next measure uses rowHeight.
			rowHeight = AndroidUtils.getFontHeight(rowValuePaint) * 2.584f;
			float valueWidth = linerViewWidth - linerTitleWidth;
			sonRowsNum = 0;
			Collection<Object> rowValueList = hashMap.values();
			for (Iterator rowIterator = rowValueList.iterator(); rowIterator
					.hasNext();) {
				Object valueData = rowIterator.next();
				if (valueData != null) {
					String value = valueData.toString();
					// Uses the same paint and width as drawStaticDisplay so the counted line total
					// matches what is drawn.
					String[] sonRows = AndroidUtils.getRowsValue(rowValuePaint,
							value, valueWidth);

					if (sonRows != null) {
						sonRowsNum += sonRows.length;
					} else {
						// A null wrap result is counted as one line.
						sonRowsNum += 1;
					}
				}
			}
			// Removes the first line of each entry so only extra lines remain, e.g. three entries
			// wrapping to 1, 2 and 3 lines give 6 - 3 = 3.
			sonRowsNum -= hashMap.size();
			Log.i("LinerView", "sonRowsNum = " + sonRowsNum);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Does not redraw; the new focus row shows on the next invalidate.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setFocusModel(boolean focusModel) {
		this.focusModel = focusModel;
	}
}
