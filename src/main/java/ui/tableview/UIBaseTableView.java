/*
 * A scrollable, editable grid drawn straight onto a Canvas from a UITableData of header names, row
 * values and per-column input types. initComponent sizes the columns from the header text,
 * stretching the last column to the display width, then commit measures each row's wrapped height
 * on a worker thread. That thread hands the total height to uiHandler, which resizes this view's
 * layout params and redraws the parent UITableView. onDraw paints the visible rows, then the
 * header over them, and draws column 0 last so it stays pinned at the horizontal scroll offset.
 * Taps forwarded to touchEvent select a cell; soft-keyboard input and setter calls go through
 * setCellContent, which validates the value, lets mViewListener veto it, stores it and re-measures
 * that row.
 */
package ui.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.DynamicLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;
import ui.util.UIUtils;

/**
 * Subclasses draw single- and multiple-choice cells by overriding onDrawControl, and can force a
 * minimum row height through mChildRowHeight.
 */
public class UIBaseTableView extends View {
	
	private Paint mColumnPaint;
	private Paint mRowIntervalPaint;
	private Paint mSelectorPaint;
	private Paint mFirstRowCloPaint;
	private Paint hightLightPaint;
	
	/**
	 * x holds the selected column index and y the selected row index; both start at 0 and are
	 * reset to 0 by initComponent.
	 */
	private Point mSelectorPoint;
	/** 上下文对象 */
	Context mContext;
	private InputMethodManager mInputPanel;	
	/**
	 * Message codes for uiHandler: the first applies mTableHeight to the layout params, the second
	 * invalidates the parent UITableView.
	 */
	private final int UPDATE_UI_HEIGHT = 0;
	private final int UPDATE_PARENT_UI = 1;
	/** 单选框未选中值 */
	protected final String RADIO_NORMAL_VALUE = "0";
	/** 单选框选中值 */
	protected final String RADIO_CHECKED_VALUE = "1";
	/** 单元格禁用标识 */
	private final String CELL_DISABLED = "disabled";
	/** 表格宽度 */
	private int mTableWidth = 0;
	/** 表格高度 */
	private volatile int mTableHeight = 0;
	/** 表格头宽度数组 */
	protected int[] mHeadColumnsWidth;
	/** 单元格左右的间距 */
	private int mTableColumnPadding = 10;
	/** 行与行之间的间距 */
	private int mTableRowPadding = 10;
	/** 每一样高度数组 */
	private volatile int[] mRowHeight;
	/** 表格可视区域高度 */
	private int mTableViewHeight = 0;
	/** 表格可视区域宽度 */
	private int mTableViewWidth = 0;
	/** 表格数据 */
	protected UITableData mTableData = null;
	/** 向上滚动高度 */
	private int mScrollTop = 0;
	/** 向左滚动距离 */
	private int mScrollLeft = 0;
	/** 每一样头的画笔 */
	protected Paint mHeadPaint;
	/** 每一样单元格的画笔 */
	protected TextPaint mRowPaint;
	/** 表格头文字大小,默认14px */
	private int mHeadTextSize = 14;
	/** 表格头文字左下角位置 */
	private int mHeadRowHCenterBase = 0;
	/** 表格头高度 */
	private int mHeadHeight = 0;
	/** 单元格默认高度 */
	private int mNormalRowHeight;
	/**  单元格文字大小*/
	private int mRowTextSize = 13;
	/** 单元格文字上下的基线 */
	private int mRowHCenterBase = 0;
	/** 单元格文字高度 */
	private int mRowTextHeight = 0;
	/** 行与行之间的间距 */
	private int mNewLinePadding = 5;
	/** 表格宽度是否致改变标志 */
	@SuppressWarnings("unused")
	private boolean WIDTH_CHANGED = false;
	/** 数据总行数 */
	private volatile int mRowCount = 0;
	/** 选择行是否显示软键盘 */
	private boolean mShowKeyBoard = true;
	/** 是否画竖分割线 */
	private boolean mNeedDrawColLine = true;
	/** 是否需要选中行 */
	private boolean mNeedSelected = true;
	/** 高亮显示的列 */
	private int mHighLightColumn = -1;	
	/** 需要表格头背影时设置 */
	private int mTableHeadBgResId = -1;	
	/**
	 * Header background, rendered once from mTableHeadBgResId at table width by header height;
	 * drawHead draws it twice, at the left and again under the pinned first column.
	 */
	private Bitmap mHeadBitmap;	
	protected UIViewListener mViewListener;
	/**
	 * Minimum row height a subclass may ask for; commit applies it only to cells that are non-null
	 * and not images, and setCellContent uses it as the row's floor.
	 */
	protected int mChildRowHeight = 0;
	
	protected Resources mResources;

	DynamicLayout layout;
	
	public UIBaseTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public UIBaseTableView(Context context) {
		super(context);
		mContext = context;
		init();
	}	
	
	private void init(){
		mResources = getResources();
		
		// 按屏幕密度转换
		mRowTextSize  = UIUtils.sp2px(mContext, mRowTextSize);
		// 单元格画笔
		mRowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG );
		// Centre alignment makes every x passed to text drawing the middle of a cell, so callers
		// pass column start plus half the column width.
		mRowPaint.setTextSize(mRowTextSize);
		mRowPaint.setTextAlign(Align.CENTER);
		
		// 表格头的画笔
		mHeadPaint = new Paint();
		mHeadPaint.setAntiAlias(true);
		mHeadPaint.setFakeBoldText(true);
		// 按屏幕密度转换
		int spSize = UIUtils.sp2px(mContext, mHeadTextSize);
		// The header height computed next uses mTableColumnPadding before its sp conversion below,
		// so the padding part is the raw 10 on each side: a 28 px font gives 48.
		mHeadPaint.setTextSize(spSize);
		// 计算表格头高度
		mHeadHeight = mTableColumnPadding*2 + spSize;
		
		// 按屏幕密度转换
		mTableColumnPadding = UIUtils.sp2px(mContext, mTableColumnPadding);
		mTableRowPadding = UIUtils.sp2px(mContext, mTableRowPadding);
		
		// 列分隔线画笔
		mColumnPaint = new Paint();
		mColumnPaint.setColor(Color.parseColor("#c1dad7"));
		
		// 行间隔画笔
		mRowIntervalPaint = new Paint();
		mRowIntervalPaint.setColor( Color.parseColor("#CDFFCC") );
		
		// 第一列画笔色
		mFirstRowCloPaint = new Paint();
		mFirstRowCloPaint.setColor(Color.WHITE);
		
		// 选中画笔色
		mSelectorPaint = new Paint();
		mSelectorPaint.setColor(Color.parseColor("#F8EBDC"));
		
		hightLightPaint = new Paint();
		hightLightPaint.setColor(Color.YELLOW);
		
		// 选中节点
		mSelectorPoint = new Point();
		mSelectorPoint.x = 0;
		mSelectorPoint.y = 0;
		
		// 获取输入法
		if(mShowKeyBoard){
			// mShowKeyBoard still holds its default true here, because setShowKeyBoard can only be
			// called after construction, so the input manager is fetched.
			mInputPanel = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}		
		
		// 使控件可获取焦点
		setFocusable(true); 
		// Focus is needed so the input method binds to this view through onCreateInputConnection.
		setFocusableInTouchMode(true);
	}
	
	/**
	 * Preconditions: setTableData has been called and this view's parent is a UITableView, because
	 * the parent is cast and stopped below. Call it again after new data is set to recompute
	 * metrics and restart the height pass.
	 */
	public void initComponent() {
		if (mTableData != null) {
			// 重计算表格头高度,增加默认高度
			float totalHight = mHeadPaint.getTextSize()+mTableColumnPadding*2;
			// 表格头文字的Y轴坐标
			mHeadRowHCenterBase = Math.round(Math.round(totalHight + mHeadPaint.getTextSize()) / 2 - UIUtils.sp2px(mContext, 3));
			//获取单元格文字高度
			mRowTextHeight = UIUtils.getTextHeight("高", mRowPaint);
			
			// Row paddings were converted to pixels in init, so for a 28 px font and 20 px padding
			// the normal row is 28 + 40 = 68.
			mNormalRowHeight =  Math.round(mRowPaint.getTextSize()+mTableRowPadding*2);
			// Baseline offset from a row's top, found the same way as the header baseline: (68 +
			// 28) / 2 = 48 with integer division, then minus 3sp in pixels.
			mRowHCenterBase = Math.round(Math.round(mNormalRowHeight + mRowPaint.getTextSize()) / 2 - UIUtils.sp2px(mContext, 3));
			
			//停下视图上的正在滚动(如果在滚动中的话)
			UITableView tmpTable = (UITableView) this.getParent();
			// Stops any fling in progress so the scroll offsets reset below are not overwritten
			// straight away.
			tmpTable.stop();
			//创建表格时,计算每列的宽度(如果可以)
			if (mHeadColumnsWidth == null) {
				// Widths are derived here only when none were given through setmHeadColumnsWidth;
				// given widths are kept as they are and are not stretched.
				int lastColWidth = 0;
				mHeadColumnsWidth = new int[mTableData.getHeadNames().size()];
				int i = 0;
				for (String headName : mTableData.getHeadNames()) {
					if(i==0){
						// Widens the first header by its "(n/n)" counter, which drawHead shows.
						// mRowCount is written only by commit's thread, so a first call reserves
						// room for "(0/0)".
						headName = headName+"("+mRowCount+"/" + mRowCount+")";
					}
					mHeadColumnsWidth[i] = UIUtils.getTextWidth(headName, mHeadPaint) + mTableColumnPadding*2;
					// Adds to the current mTableWidth rather than restarting from zero.
					this.mTableWidth += mHeadColumnsWidth[i];
					lastColWidth=mHeadColumnsWidth[i];
					i++;
				}
				
				WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int displayWidth = windowManager.getDefaultDisplay().getWidth();
				if (mTableWidth < displayWidth) {
					// Gives the spare display width to the last column. With widths 100, 150 and
					// 120 (370) on a 720 px display, the last column becomes 720 - 250 = 470 and
					// the table becomes 720 wide.
					mHeadColumnsWidth[mHeadColumnsWidth.length - 1] = displayWidth - (mTableWidth - lastColWidth);
					this.mTableWidth = displayWidth;
				}				
			}
			// Built once, also for widths given through setmHeadColumnsWidth.
			if(mTableHeadBgResId!=-1 && mHeadBitmap==null){
				Drawable dr = mContext.getResources().getDrawable(mTableHeadBgResId);
				// Bounds are set to the full table width and header height so the bitmap covers
				// the whole header band.
				dr.setBounds(0,0,mTableWidth,mHeadHeight);
				mHeadBitmap = UIUtils.drawableToBitmap(dr,mTableWidth,mHeadHeight);
			}				

			//计算表格数据的高度
			mScrollLeft = 0;
			// New data starts scrolled to the top-left with cell (0,0) selected.
			mScrollTop = 0;
			mSelectorPoint.x = 0;
			mSelectorPoint.y = 0;

			commit();
		}
	}

	/**
	 * Needs mTableData and mHeadColumnsWidth to be non-null. The worker still reads
	 * mNormalRowHeight, mRowTextHeight and the paddings from fields, so change these only through
	 * initComponent.
	 */
	public void commit(){
		// The thread reads only what is taken here, so a clean() on detach cannot pull it away,
		// and it sets the row heights and table height only once they are complete.
		final UITableData tableData = mTableData;
		final UIRowValue[] rowValues = tableData.getRowValues();
		final int colCount = tableData.getHeadNames().size();
		final int[] headColumnsWidth = mHeadColumnsWidth;
		final TextPaint rowPaint = mRowPaint;
		// 子线程计算表格的总高度
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				int rowCount = rowValues.length;
				int[] rowHeight = new int[rowCount];

				// When no input types are given, every column defaults to TYPE_LABEL and the array
				// is stored back, so drawRow, touchEvent and setCellContent can index it.
				int[] inputTypes = tableData.getInputTypes();
				if(inputTypes == null){
					inputTypes = new int[colCount];
					for (int i = 0; i < colCount; i++) {
						inputTypes[i] = UITableData.TYPE_LABEL;
					}
					tableData.setInputTypes(inputTypes);
				}
				
				int tmpRowHeight = 0;
				int tableHeight = 0;
				for (int i = 0; i < rowCount; i++) {
					// 计算每行的高度
					for (int j = 0; j < colCount; j++) {
						UIRowValue row = rowValues[i];
						// A null row keeps height 0 and adds nothing to the table height.
						if(row==null){
							break;
						}
						String str = row.getValues()[j];
						// Null values and image cells are left out of the measurement; a row made
						// only of such cells stays 0 pixels high.
						if (str == null || inputTypes[j]==UITableData.TYPE_IMAGE) {
							continue;
						}
						tmpRowHeight = mNormalRowHeight; // 增加1个默认高度
						// 计算文字能不够显示内容
						int textWidth = UIUtils.getTextWidth(str, rowPaint);
						// Wrapping starts when the text is wider than the column minus one
						// padding. breakText then counts how many characters fit the full column
						// width at each step, and rowNum counts the resulting lines.
						if (textWidth > headColumnsWidth[j] - mTableColumnPadding) {
							int totalLen = 0, rowNum = 0;
							do {
								int breakCount = rowPaint.breakText(str, totalLen, str.length(), true, headColumnsWidth[j], null);
								totalLen += breakCount;
								rowNum++;
								if (str.length() <= totalLen) {
									break;
								}
							} while (true);
							// 计算产生的滚动行所增加的高度,并重新预授的行高
									tmpRowHeight = mRowTextHeight * rowNum + mNewLinePadding * rowNum + mTableRowPadding;
							// Example: 3 lines with a 20 px text height, 5 px line gap and 20 px
							// padding give 60 + 15 + 20 = 95; the result never drops below the
							// normal row height.
							if(tmpRowHeight<=mNormalRowHeight){
								tmpRowHeight = mNormalRowHeight;
							}
						}
						
						// 比较子类是否需要的更高
						if(mChildRowHeight>tmpRowHeight){
							tmpRowHeight = mChildRowHeight;
						}
						
						// A row is as tall as its tallest measured cell.
						if (tmpRowHeight > rowHeight[i]) {
							rowHeight[i] = tmpRowHeight;
						}
					}
					tableHeight += rowHeight[i];
				}
				// The header band is counted because rows are drawn below it in the view's own
				// coordinates.
				tableHeight += mHeadHeight;
				// These fields are volatile, so the UI thread sees the finished values once the
				// messages below arrive.
				mRowCount = rowCount;
				mRowHeight = rowHeight;
				mTableHeight = tableHeight;
				// uiHandler is bound to the constructing thread's Looper, so the layout change and
				// redraw run there and not on this worker.
				uiHandler.sendEmptyMessage(UPDATE_UI_HEIGHT);
				uiHandler.sendEmptyMessage(UPDATE_PARENT_UI);
			}
		});
		th.start();
	}
	
	/** 绘制表格头 */
	public void drawHead(Canvas canvas) {
		// Drawing at y = mScrollTop keeps the header at the top of the visible area while the
		// content scrolls vertically.
		if(mHeadBitmap!=null){
			canvas.drawBitmap(mHeadBitmap,0,mScrollTop,mHeadPaint);
		}
		//表格头绘制,是否锁定第一列
		mHeadPaint.setTextAlign(Align.CENTER);
		// Columns 1 and up are drawn first, starting after column 0's width. Column 0 comes last
		// so its pinned title overdraws the header cells scrolled beneath it; a single-column
		// table starts directly at 0.
		int lineColumnX = mHeadColumnsWidth[0];
		int beginColIndex = 1;
		if(mHeadColumnsWidth.length==1){
			beginColIndex= 0;
		}
		// The index is rewound inside the loop: with 3 columns the order is 1, 2, then i is set to
		// -1 so i++ gives 0, and after column 0 i jumps to length and the loop ends.
		for (int i = beginColIndex; i < mHeadColumnsWidth.length; i++) {
			String title =mTableData.getHeadNames().get(i).replace(UITableData.PLACEHOLDER, "");
			int left = lineColumnX + mHeadColumnsWidth[i] / 2;
			int leftLine = 0;
			// 第一列标题后加上"(当前选中行/总行数)"
				if(i==0){
                    // The counter shows the 1-based selected row over the row count. Resetting
                    // lineColumnX to 0 makes the separator land at mScrollLeft plus column 0's
                    // width.
                    title=title+"("+(mSelectorPoint.y+1)+"/"+ mRowCount+")";
                    left = mScrollLeft + mHeadColumnsWidth[i] / 2;
                    leftLine = mScrollLeft;
                    lineColumnX=0;
                    if(mHeadBitmap!=null){
                        // Redraws the bitmap so that its right edge meets the pinned column's
                        // right edge, covering header text scrolled under it.
                        canvas.drawBitmap(mHeadBitmap,mHeadColumnsWidth[i]-mHeadBitmap.getWidth()+mScrollLeft,mScrollTop,mHeadPaint);
                    }
                }

			canvas.drawText(title, left, mScrollTop+mHeadRowHCenterBase, mHeadPaint);
			lineColumnX += mHeadColumnsWidth[i];
			leftLine += lineColumnX;
			// 画列头的分隔间距
			if (leftLine - mScrollLeft >= mHeadColumnsWidth[0]&&mNeedDrawColLine) {
				// Separators are drawn only at or right of the pinned column's edge on screen, and
				// run down mTableViewHeight so they also divide the body cells.
				canvas.drawLine(leftLine, mScrollTop, leftLine+1, mScrollTop + mTableViewHeight, mColumnPaint);
			}
			// After the last column, switch to column 0 (see the loop rewind above).
			if(i==mHeadColumnsWidth.length-1&&beginColIndex>0){
				i=-1;
			}
			if(i==0){
				i=mHeadColumnsWidth.length;
			}
		}
	}
	/**
	 * Filled by drawRow with the first drawn row and its top y, which touchEvent uses as the start
	 * of its row search.
	 */
	int beginRow=0,startIndex=0,startHeight=0;
	/** 绘制表格行数据 */
	@SuppressWarnings("unused")
	public void drawRow(Canvas canvas) {
		// The y cursor starts below the header, in content coordinates; the visible window is
		// mScrollTop to mScrollTop + mTableViewHeight.
		int rowHight = mHeadHeight;
		startIndex = -1;
		startHeight = 0;
		for (int i=beginRow;i< mTableData.getRowValues().length;i++) {
			if( rowHight - mScrollTop> mTableViewHeight){ //超过边界就立即停止表格绘制
				break ;
			}else if(rowHight < mScrollTop - mRowHeight[i]){ //过滤到不在表格头可视区域的行
				rowHight += mRowHeight[i];
				continue ;
			}
			
			if(startIndex == -1){ //初始化开始坐标
				startIndex = i;
				startHeight = rowHight ;
			}
			
			// 画等行间隔
			if (i % 2 == 0) {
				// Even rows get the interval colour across the visible width only.
				canvas.drawRect(mScrollLeft + 0, rowHight,mScrollLeft + mTableViewWidth,  mRowHeight[i] + rowHight, mRowIntervalPaint);
			}
			
			// 画每行的列数据
			int colWidth = mHeadColumnsWidth[0];
			int beginColIndex = 1;
			if(mTableData.getHeadNames().size()==1){
				beginColIndex= 0;
				colWidth=0;

			}
			// Columns after 0 are drawn in black; column 0 takes the row's own text colour, set
			// when the loop wraps to it.
			mRowPaint.setColor(Color.BLACK);
			for (int j = beginColIndex; j < mTableData.getHeadNames().size(); j++) {
				int tmpColWidth = mHeadColumnsWidth[j];
				// 画行的每个列
				if (j == 0) {
					// 重画滚动时第一列的背影
					Paint tmpPaint;
					if (i % 2 == 0) {
						tmpPaint = mRowIntervalPaint;
					} else {
						tmpPaint = mFirstRowCloPaint;
					}
					// Repaints the pinned cell's background so content scrolled beneath column 0
					// is hidden; even rows are striped and odd rows are white.
					canvas.drawRect(mScrollLeft + 0, rowHight, mScrollLeft + mHeadColumnsWidth[0], mRowHeight[i] + rowHight, tmpPaint);
				}
				
				if(j==mHighLightColumn){
					// The highlight runs from this row's top to the bottom of the parent's visible
					// height, so later rows draw over its lower part again.
					RectF rect = new RectF(colWidth, rowHight, tmpColWidth+colWidth,((View) this.getParent()).getHeight()+mScrollTop);
					canvas.drawRect(rect, hightLightPaint);
				}
				
				// 画行的每个列
				if (i == mSelectorPoint.y && j == mSelectorPoint.x&&mNeedSelected) {
					canvas.drawRect(colWidth, rowHight, tmpColWidth+ colWidth, mRowHeight[i] + rowHight, mSelectorPaint);
				}

				// 画行的每个文本
				String tmpText = getCellText(i, j);
				int inputType = mTableData.getInputTypes()[j];
				switch (inputType) {
				// Single choice falls through to multiple choice: both are drawn by the subclass
				// hook onDrawControl.
				case UITableData.ANSWER_TYPE_SINGLE: // 单选

				case UITableData.ANSWER_TYPE_MULTIPLE: // 多选
					if (tmpText != null) {
						onDrawControl(canvas, tmpText, colWidth, rowHight,j, inputType,mRowHeight[i]);
					}
					break;					
				case UITableData.ANSWER_TYPE_TEXT:
				case UITableData.ANSWER_TYPE_NUMBER:
				case UITableData.ANSWER_TYPE_DATE:
				case UITableData.ANSWER_TYPE_LIST:
				case UITableData.TYPE_LABEL:
				case UITableData.ANSWER_TYPE_FLOAT:
					if (tmpText != null) {
						// A cell holding exactly the disabled marker is drawn as a diagonal stroke
						// in place of text.
						if( tmpText.equals( CELL_DISABLED ) ){
							drawDisabled(canvas, colWidth, rowHight, j,i);
						}else{
							drawText(canvas, tmpText, colWidth, rowHight, j);
						}
					}
					break;
				case UITableData.TYPE_IMAGE:     // 插入图片
					// Image cells store a drawable resource id as a decimal string.
					drawImage(canvas, tmpText, colWidth, rowHight, j);
					break;
				}
				
				colWidth += tmpColWidth;
				// Once x passes the visible right edge, the remaining columns are skipped and the
				// loop wraps to column 0 at mScrollLeft. Widths 100, 200, 200 with view width 400
				// at scroll 0: column 1 ends at 300, column 2 ends at 500 (400 or more), so column
				// 0 is drawn at 0.
				if (colWidth - mScrollLeft >= mTableViewWidth&&beginColIndex>0) {
					j = -1;
					colWidth = mScrollLeft;
					this.mRowPaint.setColor(mTableData.getRowValues()[i].getTextColor());
				} else if (j == 0) {
					// After column 0 the loop ends.
					j = mHeadColumnsWidth.length;
				}
			}
			rowHight += mRowHeight[i];
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rows come first and the header second, so the header overdraws rows scrolled beneath it.
		super.onDraw(canvas);	
		if(mTableData == null){
			return;
		}
		// 绘制每行数据
		drawRow(canvas);
		// 绘制表格头
		drawHead(canvas);
	}

	/**
	 * 画文字到画面上,超出列宽时自动换行
	 * @param canvas 画布
	 * @param text 要写的内容
	 * @param colWidth 列的起点
	 * @param rowHight 行的起点
	 * @param colIndex 列索引
	 * @return 列索引
	 */
	private int drawText(Canvas canvas, String text, int colWidth,int rowHight, int colIndex) {
		if (text == null) {
			return colIndex;
		}
		// Uses the same wrap rule as commit, so the row height already fits the lines. Each line
		// is centred in the column, and its baseline drops by the text height plus mNewLinePadding
		// per line.
		int textWidth = UIUtils.getTextWidth(text, mRowPaint);
		if (textWidth > mHeadColumnsWidth[colIndex] - mTableColumnPadding) {
			int totalLen = 0, cellPadd = 0;
			do {
				int breakCount = mRowPaint.breakText(text, totalLen, text.length(), true, mHeadColumnsWidth[colIndex], null);
				//画文字
				UIUtils.drawText(canvas,  text.substring(totalLen, totalLen + breakCount), mHeadColumnsWidth[colIndex] / 2 + colWidth, rowHight + cellPadd + mRowHCenterBase, mRowPaint);
				totalLen += breakCount;
				cellPadd += (mRowTextHeight + mNewLinePadding);
				if (text.length() <= totalLen) {
					break;
				}
			} while (true);

		}else{
			//画文字
			UIUtils.drawText(canvas, text, mHeadColumnsWidth[colIndex] / 2 + colWidth, mRowHCenterBase + rowHight, mRowPaint);
		}
		return colIndex;
	}
	
	/**
	 * Draws with the row paint's current colour, from the cell's top-left to its bottom-right
	 * corner.
	 */
	void drawDisabled(Canvas canvas, int x, int y, int colIndex,int rowIndex){
		//画禁用单元格的斜线
		canvas.drawLine(x,  y, x +mHeadColumnsWidth[colIndex], y +mRowHeight[rowIndex], mRowPaint);
	}
	

	/**
	 * 画图片到画面上
	 * @param canvas 画布
	 * @param resId 图片资源id
	 * @param cellX 列的起点
	 * @param cellY 行的起点
	 * @param colIndex 列索引
	 * @return 列索引
	 */
	private int drawImage(Canvas canvas, String resId, int cellX,int cellY, int colIndex) {
		// A value that fails to parse leaves tResId at -1, so nothing is drawn.
		if (resId == null || resId.length() == 0) {
			return colIndex;
		}
		
		int tResId = -1;
		try {
			tResId = Integer.parseInt(resId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		if (tResId != -1) {
			// The bitmap is decoded on every draw and recycled right after; it is centred
			// horizontally and aligned to the row top.
			Bitmap image = BitmapFactory.decodeResource(mResources, tResId);
			//取得图片宽度的一半,用于水平居中
			int imagePartWidt = image.getWidth() / 2;
			
			canvas.drawBitmap(image, mHeadColumnsWidth[colIndex] / 2 + cellX - imagePartWidt, cellY, mRowPaint);
			image.recycle();
		}
		return colIndex;
	}
	
	/**
	 * 绘制单元格控件<br>
	 * <b>子类覆盖此方法绘制<b>
	 */
	protected void onDrawControl(Canvas canvas , String tmpText,int colWidth,int rowHight, int colIndex,int inputType,int rowHeight){
		
	}
	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		// The view takes mTableWidth by mTableHeight whatever the parent offers, so the parent
		// scrolls over it; the height is 0 until the first commit finishes.
		measureHeight(hMeasureSpec);
		measureWidth(wMeasureSpec);
		setMeasuredDimension(mTableWidth, mTableHeight);
	}

	private int measureHeight(int measureSpec) {
		@SuppressWarnings("unused")
		int mode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		return specSize;
	}

	private int measureWidth(int measureSpec) {
		@SuppressWarnings("unused")
		int mode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		return specSize;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// White is reapplied as the background each time the size changes.
		setBackgroundColor(Color.WHITE);
	}	
	
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI_HEIGHT:
		        // Without existing params the view gets mTableWidth by 1500 px; otherwise only the
		        // height is changed. Setting the params requests a new layout, which reaches
		        // onMeasure.
		        ViewGroup.LayoutParams linearParams = UIBaseTableView.this.getLayoutParams(); //取控件当前的布局参数  
		        if (linearParams == null) {  
		        	linearParams =  new ViewGroup.LayoutParams(mTableWidth, 1500);  
		        }else{    	
		        	linearParams.height = mTableHeight;// 控件的高强制设成mTableHeight  
		        }
		        UIBaseTableView.this.setLayoutParams(linearParams); //使设置好的布局参数应用到控件  
				break;
			case UPDATE_PARENT_UI:
		    	UITableView tmpTable = (UITableView) UIBaseTableView.this.getParent();
		    	// Detached meanwhile: there is no parent to redraw.
		    	if (tmpTable != null)
		    		tmpTable.invalidate();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * lastx and lasty hold the ACTION_DOWN position; ismove marks the gesture as not a tap, so
	 * ACTION_UP ignores it.
	 */
	int lastx=0, lasty = 0 ;
	boolean ismove = false;
	
	/**
	 * Receives touch events forwarded by the caller. ACTION_DOWN picks the cell, ACTION_MOVE past
	 * 10 px cancels the tap, and ACTION_UP acts on the selection.
	 */
	public void touchEvent(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastx = Math.round(event.getX()) ;
			lasty = Math.round(event.getY()) ;
		    ismove = false ;				
		    // Adding the scroll offsets turns event coordinates into content coordinates, the same
		    // space drawRow draws in.
		    int x = Math.round(event.getX() + mScrollLeft);
		    int y = Math.round(event.getY() + mScrollTop);
		    int colIndex = -1, horTmpIndex = 0;		    	    
		    //计算单元格列坐标
		    if(x-mScrollLeft>mHeadColumnsWidth[0]){
				// colIndex ends as the last column whose right edge is left of x, and the +1 gives
				// the column containing x. Widths 100, 200, 200 and x = 350: edges 100 and 300 are
				// passed, so 1 + 1 = column 2. Touches over the pinned area select column 0.
				for (int i = 0; i < mHeadColumnsWidth.length; i++) {
					horTmpIndex += mHeadColumnsWidth[i];
					if (x > horTmpIndex) {
						colIndex = i;
					}
				}
				//列号为下标加1
				colIndex++;
		    }else{		    	
		    	colIndex = 0;
		    }
		
		    
			//计算单元格行坐标
			int tmpTableHight = 0, rowIndex = 0;
			// Limits the search to the rows that fit the view at normal height, plus one.
			int maxRow = mTableViewHeight/mNormalRowHeight+1;
			rowIndex=0;
			// The walk starts from the first row drawn and adds heights until y falls before a
			// row's top; the previous row holds y. With startHeight 48 and heights 40 and 60, y =
			// 120 passes 88, stops at 148, and picks startIndex + 1.
			tmpTableHight=startHeight;

			for (int i=startIndex;i<=startIndex+maxRow;i++) {

				if( y >= tmpTableHight ){
					if(i>=mRowHeight.length||i<0)
						return;
					tmpTableHight += mRowHeight[i] ;

				}else{
					rowIndex = i - 1 ;
					break ;
				}
			}

		    // getCellText never returns null, so the tap ends here only for disabled cells, a
		    // negative row, or when selection is turned off; in those cases the selection stays
		    // where it was.
		    if(rowIndex>-1&&mNeedSelected){
		   	   String text = getCellText(rowIndex,colIndex) ;
		   	   if( text == null ){ //计算的选中行,不在表中就不选中		   		
		   		   ismove = true ;
		   		   return ;
		   	   }
		   	   if( ! text.equals(CELL_DISABLED) ){
		   		   //计算的停止点，现行范围内才选中
		   		   mSelectorPoint.x = colIndex;
		   		   mSelectorPoint.y = rowIndex;
		   	   }else{
		   		   ismove = true ;
		   		   return ;
		   	   }
		    }else{
	   		   ismove = true ;
	   		   return ;
		    }
			break;
		case MotionEvent.ACTION_UP:
			if(ismove){
				return;
			}
			// Acts on the cell chosen at ACTION_DOWN, which may be the earlier selection if DOWN
			// did not move it.
			colIndex = mSelectorPoint.x;
			rowIndex = mSelectorPoint.y;
			int inputType =  mTableData.getInputTypes()[colIndex];
			cellCliecked(rowIndex,colIndex,inputType);
			needShowSoftKeyBoard(colIndex,inputType);					
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drift of more than 10 px on either axis turns the gesture into a scroll.
			if(Math.abs(event.getX() - lastx) > 10.0f || Math.abs(event.getY()-lasty)>10.0f){
				ismove = true ;
				return ;
			}			
			break;
		}
	}
	
	protected void cellCliecked(int rowIndex,int colIndex,int inputType){
		if(mViewListener!=null){
			String value = getCellText(rowIndex,colIndex) ;
			UIRowValue[] rows = mTableData.getRowValues();				
			// The listener is told only when rows exist and both indices are non-negative.
			if(rows!=null&&rows.length>0&&rowIndex>=0&&colIndex>=0){
				mViewListener.onCellClicked(inputType, colIndex, rowIndex, value, this);
			}
		}
	}
	
	
	private void needShowSoftKeyBoard(int colIndex,int inputType){
		// Text, number and float cells request the keyboard after taking focus, so input reaches
		// this view's InputConnection; any other type hides it.
		if( inputType == UITableData.ANSWER_TYPE_TEXT || 
				inputType == UITableData.ANSWER_TYPE_NUMBER || 
				inputType == UITableData.ANSWER_TYPE_FLOAT){
			if( ! ismove ){
				if(mShowKeyBoard){
					requestFocus(); //让自己获取焦点，避免EditTextBox文本获取焦点
					mInputPanel.showSoftInput(this, 0);					
				}
			}
		}else{
			mInputPanel.hideSoftInputFromWindow(getWindowToken(),0);
		}
	}
	
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// These offsets position the pinned header and first column, and are added to touch
		// coordinates.
		mScrollTop = t;
		mScrollLeft = l;
	}

	/**
	 * Call before initComponent to skip its width calculation.
	 */
	public void setmHeadColumnsWidth(int[] mHeadColumnsWidth) {
		this.mHeadColumnsWidth = mHeadColumnsWidth;
		// The table is as wide as its given columns.
		this.mTableWidth = 0;
		for (int width : mHeadColumnsWidth) {
			this.mTableWidth += width;
		}
	}

	/**
	 * The visible height limits drawing in drawRow, the length of header separators and the number
	 * of rows touchEvent searches.
	 */
	public void setTableViewHeight(int mTableViewHeight) {
		this.mTableViewHeight = mTableViewHeight;
	}

	public void setTableViewWidth(int mTableViewWidth) {
		this.mTableViewWidth = mTableViewWidth;
	}

	/**
	 * Routes soft-keyboard input to the selected cell. Committed text is appended through the
	 * validating setCellContent, delete removes one character, and key-down events are refused.
	 */
	class TableBaseInputConnection extends BaseInputConnection{

		private static final String TAG = "TableBaseInputConnection";
		public String tx = "";
		
		public TableBaseInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean commitText(CharSequence text,int newCursorPosition) {
			int x = mSelectorPoint.x;
			int y = mSelectorPoint.y;
			String strText = text.toString();
			setCellContent(strText,x,y,true,false);
			return true;
		}
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only key-up events are handled: delete runs backKey before the base class handles
			// the event, and everything else gets false.
			boolean res = true;
			if(event.getAction()==KeyEvent.ACTION_UP){
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
					backKey();
					break;										
				}
				res = super.sendKeyEvent(event);
			}else{
				res = false;
			}
			return res;
		}
		
		@Override
		public boolean finishComposingText() {
			return super.finishComposingText();
		}
	}
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// A non-full editor; outAttrs is returned unchanged.
		return new TableBaseInputConnection(this, false);
	}
	
	/**
	 * Returns "" when there is no data, the row or column is out of range, or the value is null,
	 * so callers never get null.
	 */
	private String getCellText(int rowIndex, int colIndex){
		if(mTableData!=null){
			UIRowValue[] rows = mTableData.getRowValues() ;
			if( rows != null && rowIndex < rows.length ){
				String[] strs = rows[rowIndex].getValues();
				if( strs != null && colIndex < strs.length ){
					String s = strs[colIndex];
					if (s == null) {
						s = "";
					}					
					return s ;
				}
			}
		}
		return "";
	}
	
	/** 
	 * 取得表格某列的输入类型,没有表格数据或列不存在时返回-1
	 * @param columnIndex
	 * @return
	 */		
	private int getColumnInputType(int columnIndex){
		// Returns the type at columnIndex, or -1 when the index is outside the array or there is
		// no data.
		if(mTableData!=null){
			int[] inputTypes = mTableData.getInputTypes();
			for (int i=0; i<inputTypes.length ; i++) {
				if(i == columnIndex){
					return inputTypes[i];
				}
			}
		}
		return -1;
	}
	
	private void setCellContent(String text, int x, int y,boolean append,boolean back){
		//类型为9和8的列跳过处理
		int inputType = mTableData.getInputTypes()[x];
		// Image and label columns are read-only through this path.
		if(mTableData.getInputTypes()[x]==UITableData.TYPE_IMAGE||mTableData.getInputTypes()[x]==UITableData.TYPE_LABEL){
			return;
		}
		String strText = text.toString();		
		boolean isDigit ;
		// Number columns accept only ASCII digits. Backspace edits (back true) skip this so the
		// shortened text is stored as is.
		if(inputType==UITableData.ANSWER_TYPE_NUMBER&&!back){
			isDigit = strText.matches("\\d+");
			if(!isDigit){
				return;
			}else{
				//只允许单字节字符
				int byteLen = text.getBytes().length;
				// A byte count larger than the character count means a multi-byte character, which
				// is rejected.
				int strLen = text.length();
				if(byteLen!=strLen){
					return;
				}
			}				
		}						
		
		String curText = getCellText(y, x);
		if(inputType == UITableData.ANSWER_TYPE_FLOAT&&!back){
			// Rejects a "." typed into an empty cell or into one that already has a dot: "" + "."
			// and "1.5" + "." are dropped, while "12" + "." is accepted.
			if(strText.equals(".")&&curText.length()==0||curText.length()>0&&strText.equals(".")&&curText.indexOf(".")>-1){
				return;
			}
			//只允许单字节字符
			int byteLen = text.getBytes().length;
			int strLen = text.length();
			if(byteLen!=strLen){
				return;
			}
		}	
		

		// Passes on with the listener notified.
		setCellContent(text,x,y,append,back,true);
	}
	
	private void setCellContent(String text, int x, int y,boolean append,boolean back,boolean notificationListener){
		// A lone "|" is dropped without any change.
		if(text.equals("|")){
			return;
		}
		boolean res = true;
		// The listener gets the new text and the old value, and can refuse the change by returning
		// false.
		if(mViewListener!=null&&notificationListener){
			String value = getCellText(y,x) ;
			res = mViewListener.onTableViewTextChanged(x, y, text, value,this,back);
		}
		
		if(res){
			// Appending to a null value just stores the text.
			if(append){
				if(mTableData.getRowValues()[y].getValues()[x]==null){
					mTableData.getRowValues()[y].getValues()[x] = text;
				}else{								
					mTableData.getRowValues()[y].getValues()[x] += text;
				}
			}else{
				mTableData.getRowValues()[y].getValues()[x] = text;
			}	
			
			// The row height is rebuilt from the normal height (or a subclass's taller row), so it
			// can also shrink when text gets shorter.
			int tmpRowHeight = Math.max(mNormalRowHeight, mChildRowHeight);
			// Each measured column of row y can raise the height, using the same wrap rule as
			// commit.
			for (int i = 0; i < mTableData.getHeadNames().size(); i++) {
				String str = mTableData.getRowValues()[y].getValues()[i];
				if (str == null || mTableData.getInputTypes()[i] == UITableData.TYPE_IMAGE) {
					continue;
				}
				// 计算文字能不够显示内容
				int textWidth = UIUtils.getTextWidth(mTableData.getRowValues()[y].getValues()[i], mRowPaint);
				if (textWidth > mHeadColumnsWidth[i] - mTableColumnPadding) {
					int totalLen = 0, rowNum = 0;
					do {
						int breakCount = mRowPaint.breakText(str, totalLen, str.length(), true,
																			mHeadColumnsWidth[i], null);
						totalLen += breakCount;
						rowNum++;
						if (str.length() <= totalLen) {
							break;
						}
					} while (true);
					// 计算产生的滚动行所增加的高度,并重新预授的行高
					int rowHeight = mRowTextHeight * rowNum + mNewLinePadding * rowNum;
					// Example: 3 lines with a 20 px text height, 5 px line gap and 20 px padding
					// give 95, which is kept only if taller than the floor.
					rowHeight += mTableRowPadding	;
					if(rowHeight>tmpRowHeight){
						tmpRowHeight = rowHeight;
					}
				}
				// Moves the total by the change before storing the new height, so repeated passes
				// add it once. Going from 40 to 95 gives mTableHeight -= -55, that is 55 more.
				mTableHeight -= mRowHeight[y] - tmpRowHeight;
				uiHandler.sendEmptyMessage(UPDATE_UI_HEIGHT);
				mRowHeight[y] = tmpRowHeight;
			}
			
			invalidate();	
		}
	}
	
	/**
	 * 将值设置到被选中的单元格里面
	 * @param text
	 */
	public void setSelectorValue(String text){
		// Appends to the selected cell with full validation and listener notification.
		int x = mSelectorPoint.x;
		int y = mSelectorPoint.y;		
		setCellContent(text, x, y,true,false);
	}
	
	/**
	 * 将值设置到被选中的单元格里面
	 * @param text
	 * @param append
	 */
	public void setSelectorValue(String text,boolean append){
		int x = mSelectorPoint.x;
		int y = mSelectorPoint.y;		
		setCellContent(text, x, y,append,false);
	}
	
	/**
	 * 将值设置到被选中的单元格里面
	 * @param text
	 * @param append
	 * @param ignore 为true时跳过输入校验,也不发出onTableViewTextChanged通知
	 */
	public void setSelectorValue(String text,boolean append,boolean ignore){
		int x = mSelectorPoint.x;
		int y = mSelectorPoint.y;		
		// Both paths still store the value, re-measure the row and redraw.
		if(ignore){
			setCellContent(text, x, y, append, false, false);		
		}else{
			setCellContent(text, x, y, append, false);
		}
	}
	
	/**
	 * 指定某行某列设置值
	 * @param value
	 * @param columnIndex
	 * @param rowIndex
	 * @param append
	 */
	public void setCellValue(String value, int columnIndex, int rowIndex, boolean append){
		// columnIndex is the x and rowIndex the y of setCellContent; the input-type checks run.
		setCellContent(value, columnIndex, rowIndex, append,false);
	}	
	
	/**
	 * 指定某行某列设置值
	 * @param value
	 * @param columnIndex
	 * @param rowIndex
	 * @param append
	 * @param notificationListener 设置值时是否触发值接口回调 ,可以在全局范围内进行回调
	 */	
	public void setCellValue(String value, int columnIndex, int rowIndex, boolean append,boolean notificationListener){
		// Goes straight to the storing overload, so input-type checks are skipped even when
		// notificationListener is true.
		setCellContent(value, columnIndex, rowIndex, append,false,notificationListener);
	}
	
	/**
	 * 获取当前选定行
	 */
	public int getSelectorRowIndex(){
		return mSelectorPoint.y;
	}
	
	/**
	 * 获取当前列号选择,如果mNeedSelected没有启用将返回0<br>
	 * @return
	 */
	public int getSelectorColumnIndex(){
		return mSelectorPoint.x;
	}
	
	/**
	 * The first call copies each row's values into bakValues, and action 0 always multiplies from
	 * that copy. With a backup of "12", value 3 gives "36", and a later value 5 gives "60", not
	 * "180". Other actions only create the backups.
	 */
	public void setRowsValueByAction(int value,int action,int column){
		UIRowValue[] rows = mTableData.getRowValues();
		for (int i=0; i<rows.length; i++) {
			UIRowValue row = rows[i];
			String[] rowValues = row.getValues();
			String[] bakValues = row.getBakValues();
			
			if (bakValues == null) {
				bakValues = new String[rowValues.length];
				for (int j=0; j<rowValues.length; j++) {
					bakValues[j] = rowValues[j];
				}
				
				row.setBakValues(bakValues);
			}			
			
			if (action == 0) {
				// Non-empty values under 9 characters fit an int parse, at most 8 digits; values
				// that fail to parse are left unchanged.
				if(bakValues[column]!=null&&bakValues[column].length()>0&&bakValues[column].length()<9){
					try {
						rowValues[column] = String.valueOf(Integer.parseInt(bakValues[column])*value);
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
			}			
		}
		invalidate();
	}
	
	//删除选中单元格的最后一个字符
	public void backKey(){
		int x = mSelectorPoint.x;
		int y = mSelectorPoint.y;
		String text = getCellText(y, x);
		// An empty cell is left alone; otherwise the shortened text replaces the value with back
		// true, which skips the number and float checks, and the listener is still asked.
		if(text!=null&&text.length()>0){
			String newText = text.substring(0, text.length()-1);
			setCellContent(newText, x, y, false, true);
		}
	}	

	/**
	 * 是否需要显示软键盘
	 * @param showKeyBoard
	 */
	public void setShowKeyBoard(boolean showKeyBoard) {
		// Only affects whether the keyboard is shown; hiding it for other column types still
		// happens.
		this.mShowKeyBoard = showKeyBoard;
	}
	/**
	 * Use -1, the default, to highlight no column.
	 */
	public void setHighLightColumn(int column){
		mHighLightColumn = column;
	}
	/**
	 * A null argument is ignored. Call initComponent afterwards to re-measure; earlier column
	 * widths are kept because initComponent rebuilds them only when the array is null.
	 */
	public void setTableData(UITableData tableData){
		if(tableData!=null){
			mTableData = tableData;
		}
	}
	public void changeTableData(UITableData tableData){
		if(tableData!=null){
			mTableData = tableData;
		}
	}
	public UITableData getTableData(){
		return mTableData;
	}
	/**
	 * Must be set before initComponent, which builds the header bitmap only while it is still
	 * null.
	 */
	public void setTableHeadBgResId(int tableHeadBgResId) {
		this.mTableHeadBgResId = tableHeadBgResId;
	}
	public void setNeedDrawColLine(boolean needDrawColLine) {
		this.mNeedDrawColLine = needDrawColLine;
	}
	public void setNeedSelected(boolean needSelected) {
		this.mNeedSelected = needSelected;
	}
	public void setRowIntervalColor(int color) {
		if(mRowIntervalPaint!=null){
			mRowIntervalPaint.setColor(color);
		}
	}
	public void setViewListener(UIViewListener listener) {
		this.mViewListener = listener;
	}
	/**
	 * Affects baselines only after the next initComponent. Padding is already in pixels here, so a
	 * 28 px font with 20 px padding gives a header height of 68.
	 */
	public void setHeadTextSize(int size){
		this.mHeadTextSize = size;
		// 按屏幕密度转换
		int spSize = UIUtils.sp2px(mContext, mHeadTextSize);
		
		// The new paint has default alignment until drawHead sets it to centre.
		if(mHeadPaint!=null){
			mHeadPaint = new Paint();
			mHeadPaint.setAntiAlias(true);
			mHeadPaint.setFakeBoldText(true);
		}
		
		mHeadPaint.setTextSize(spSize);
		// 计算表格头高度
		mHeadHeight = mTableColumnPadding*2 + spSize;
	}
	public void setRowTextSize(int size){
		this.mRowTextSize = size;
		// 按屏幕密度转换
		mRowTextSize = UIUtils.sp2px(mContext, mRowTextSize);
		
		// 单元格画笔
		if(mRowPaint==null){
			mRowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);			
		}
		// Row height and baseline follow the new size only after the next initComponent.
		mRowPaint.setTextSize(mRowTextSize);
		mRowPaint.setTextAlign(Align.CENTER);
	}
	/**
	 * Recycles the header bitmap, empties the table data through clean(), and drops the paints,
	 * context, listener and measurements.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        System.out.println("UIBaseTableView从window撤离............");
        // Recycling frees the bitmap's pixel memory, and clearing the field stops drawHead from
        // using it.
        if(mHeadBitmap!=null){
			mHeadBitmap.recycle();
			mHeadBitmap = null;
		}

        // 变量置空
        mContext = null;
        // Nulling these fields releases what the view holds once it is off screen.
        mHeadPaint = null;
        mRowPaint = null;
        mHeadBitmap = null;
		mColumnPaint = null;
		mRowIntervalPaint =null;
		mSelectorPaint = null;
		mFirstRowCloPaint = null;
		hightLightPaint = null;
		mInputPanel = null;
		mSelectorPoint = null;
		// commit's worker holds its own references, so clearing the data here does not affect a
		// height pass already running.
		if(mTableData != null){
			mTableData.clean();
			mTableData = null;
		}
		mRowHeight = null;
		mResources = null;
		mViewListener = null;
	}
	
}
