/*
 * Draws a single header row for a table: a fixed first cell followed by a window of scrolling
 * cells whose starting column is read from a linked TableViewBody. Styling and the row height come
 * from TableView XML attributes at construction. onMeasure splits the width, giving half to the
 * first column and dividing the other half evenly among the remaining visible columns. setValue
 * stores the titles and requests a relayout so those widths are recomputed before drawing. A tap
 * released over certain cells asks the body to scroll, and the header then repaints from the
 * body's new starting column.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import selbeRex.mobile.android.apis.util.AndroidUtils;
import selbeRex.mobile.android.smartPhone.R;

/**
 * 实现表格的表头
 */
public class TableViewHead extends View {
	/**
	 * Column titles. Index 0 is always drawn in the first cell, and the rest are drawn from the
	 * body's startShowCol onward. It stays null until setValue, and drawHeads draws no titles
	 * while it is null.
	 */
	private String[] heads;
	private Paint headBackgroundPaint;
	private Paint headPaint;
	private Paint flagPaint;
	private Bitmap flagLeftBitmap;
	private Bitmap flagRightBitmap;
	//固定的列宽
	private float colWidth;
	//表头的列宽
	private float colHeadWidth;
	private Paint linePaint;
	private float headWidth;
	private float headHeight;
	/**
	 * onMeasure clamps this to at most TableView.STATIONARY_COL, so it counts visible columns, not
	 * titles. onDraw draws columnNums+1 vertical lines.
	 */
	private float columnNums; // number of columns.	
	/**
	 * Supplies startShowCol for drawing and receives the scroll requests from taps. It must be set
	 * before titles are drawn, because drawHeads and drawHeadCell read it without a null check.
	 */
	private TableViewBody tableViewBody;
	
	public  TableViewHead(Context context){
		super(context);
		initialize(context,null);
	}
	public TableViewHead(Context context, AttributeSet attrs){
		super(context,attrs);
		initialize(context,attrs);
	}
	private void initialize(Context context, AttributeSet attrs){

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setLongClickable(true);
		
		headBackgroundPaint = new Paint();
		headPaint = new Paint();
		flagPaint = new Paint();
		linePaint = new Paint();
		
		//线
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.TableView);
		headPaint.setColor(ta.getColor(R.styleable.TableView_headColor,
				Color.BLACK));
		headPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		
		headPaint.setTextSize(ta.getInteger(R.styleable.TableView_titleFont, 16));
		linePaint.setColor(ta.getColor(R.styleable.TableView_lineColor,
				Color.BLACK));
		headBackgroundPaint.setColor(ta.getColor(R.styleable.TableView_headBackgroundColor,
				Color.WHITE));
		
		// The row height is 1.8 times the bold title font's height, so a font height of 20 gives a
		// 36-pixel row. onMeasure reports this height rounded.
		headHeight= AndroidUtils.getFontHeight(headPaint)*1.8f;//按照字体高度缺省设置
		ta.recycle();
		
		//画标志图片
		//向右的箭头
		flagRightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_arrow);
		flagRightBitmap = Bitmap.createScaledBitmap(flagRightBitmap, 25, 25, false);
		Matrix matrix = new Matrix();  
		matrix.setRotate(180);  
		// The left arrow is the scaled right arrow turned 180 degrees, cut from its left 22 of 25
		// pixel columns.
		flagLeftBitmap = Bitmap.createBitmap(flagRightBitmap, 0, 0, 22, 25,matrix, false);  		

		setBackgroundColor(Color.WHITE);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// 把头贴到视图上
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = headWidth + getPaddingLeft();
		float bottom = headHeight;
		
		canvas.drawRect(left, top, right, getPaddingTop() + bottom,
				headBackgroundPaint);
		
		drawHeads(canvas);
		//画行的分割线
		float startRowX = getPaddingLeft();
		float stopRowX = headWidth + getPaddingLeft();
		// Horizontal rules at y=2 and at headHeight frame the row. The top rule ignores padding.
		canvas.drawLine (startRowX, 2, stopRowX, 2,linePaint );
		canvas.drawLine (startRowX, headHeight, stopRowX, headHeight,linePaint );

		float colX = getPaddingLeft();
		float startColY = getPaddingTop();
		float stopColY = headHeight + getPaddingTop();
		//画列的分割线,注意列分割线数量是列数加1
		for ( int i=0; i<columnNums+1; i++) {
			// Each pass draws a line at colX and then advances. The first step is colHeadWidth and
			// the rest are colWidth, so with headWidth 480 and 5 columns the lines fall at 0, 240,
			// 300, 360, 420 and 480.
			canvas.drawLine (colX, startColY, colX, stopColY,linePaint );
			//第一列宽度小
			if (i == 0) {
				colX += colHeadWidth;
			} else
				colX += colWidth;
		}

	}

	protected void drawHeads(Canvas canvas) {
		if (heads == null)
			return;		

		float startLeft = getPaddingLeft();
		//画第一列
		drawHeadCell(canvas, 0,  startLeft);	
		startLeft +=colHeadWidth;

		// Scrolling cells start at the body's startShowCol and there are STATIONARY_COL-1 of them.
		// drawHeadCell skips indexes past the last title, so a short titles array leaves trailing
		// cells blank.
		int startShowCol = tableViewBody.startShowCol;
        //画其他列，最多显示6列
		for (int i =startShowCol; i < startShowCol + TableView.STATIONARY_COL - 1; i++) {

			drawHeadCell(canvas, i,  startLeft);
			startLeft +=colWidth;			


		}
	}
	
	/**
	 * 画单个表头单元
	 * @param canvas
	 * @param col
	 * @param startLeft
	 */
	private void drawHeadCell(Canvas canvas,int col, float startLeft){
		if(col >=heads.length) return;
		canvas.save();
		float moveWidth = colWidth;
		if (col == 0){
			moveWidth=colHeadWidth;
		}
		// Clipping to the cell keeps long titles and arrows from spilling into neighbouring cells.
		// save and restore undo the clip for each cell.
		canvas.clipRect(startLeft,getPaddingTop() , startLeft + moveWidth,
				getPaddingTop() + headHeight);

		float fontH = AndroidUtils.getFontHeight(headPaint);
				
		String head = heads[col];
		
		int startShowCol = tableViewBody.startShowCol;

		// Arrows appear only when there are more titles than visible columns. A right arrow marks
		// the cell four places after startShowCol, unless that cell shows the last title. A left
		// arrow marks the first scrolling cell, unless that cell shows title 1.
		if(heads.length>TableView.STATIONARY_COL){
			if (col - startShowCol == 4 && col <(heads.length -1)) {
				//画向左、向右的标识
				//向右表示，如果列数大于6则表示可以
				canvas.drawBitmap(flagRightBitmap, startLeft +moveWidth-20,
						getPaddingTop() + 2, flagPaint);
			}

			if ((col - startShowCol) == 0 && col!=1) {
				canvas.drawBitmap(flagLeftBitmap, startLeft,
						getPaddingTop() + 2, flagPaint);
			}			
		}

		//得到居中的表类的坐标		
		float intervalW = AndroidUtils.averageSpace(moveWidth, headPaint.measureText(heads[col]));
		// Both offsets come from AndroidUtils.averageSpace. The horizontal one compares the cell
		// width with the measured title width, and the vertical one compares the row height with
		// the font height. The baseline is headHeight minus the vertical offset.
		float intervalH = AndroidUtils.averageSpace(headHeight,fontH);
		
		canvas.drawText(head, startLeft + intervalW, headHeight
				- intervalH, headPaint);		
		canvas.restore();		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case (MotionEvent.ACTION_UP):{
				// x is compared with the column bounds. A release in the first scrolling cell
				// calls flingMoveRight, one from the third scrolling cell to the end calls
				// flingMoveLeft, and the second scrolling cell does nothing. With colHeadWidth 240
				// and colWidth 60, x 270 goes right, x 400 goes left and x 330 does nothing.
				float contentx = event.getX();
				//滚动的判断
				if(contentx > colHeadWidth && contentx <(colHeadWidth + colWidth)){
					 //向右移动	
					 if (tableViewBody != null){
						 tableViewBody.flingMoveRight();
						 
					 }					 
				}
				if(contentx > (colHeadWidth + 2*colWidth) && contentx < headWidth){
					//向左移动
					if (tableViewBody != null){
						tableViewBody.flingMoveLeft();						
					}					 
				}				
				// Repaints so the titles and arrows follow the body's new startShowCol.
				invalidate();
				break;
			}
		}
		return super.onTouchEvent(event);
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    // headWidth excludes the horizontal padding, and every column width is derived from it.
	    headWidth = widthSize - getPaddingLeft() - getPaddingRight();//减掉内边距
	    // Without heads the column widths wait for setValue's relayout.
	    if (heads == null) {
	    	setMeasuredDimension(widthSize, Math.round(headHeight));
	    	return;
	    }
	    // The first column gets half of headWidth, and the other half is split over columnNums-1
	    // cells. A width of 480 with 5 visible columns gives 240 and 60.
	    columnNums = heads.length;
	    //最大列数6,列是可以滚动的
	    if (columnNums > TableView.STATIONARY_COL) columnNums = TableView.STATIONARY_COL;
	    //第一列为表头，宽度不变
	    colHeadWidth = headWidth / 2;
	    //其他列宽度为表格的一半，总列数里除去第一列
	    colWidth = headWidth / 2 / (columnNums-1);
	    Log.v("TableViewHead ", "headWidth = "+headWidth);

	    // The height is only the rounded row height. Vertical padding is not added.
	    setMeasuredDimension(widthSize, Math.round(headHeight));
	}	
	
	/**
	 * 设置内容列标题名
	 * @param heads
	 */
	public void setValue(String[] heads){
		if(heads!=null){
			this.heads =heads;
			// columnNums takes its clamped value only when the requested layout reruns onMeasure.
			columnNums = heads.length;
			requestLayout();
		}
	}
	
	public void setTableViewBody(TableViewBody tableViewBody){
		this.tableViewBody = tableViewBody;
	}
	/**
	 * 设置第一列的表头名并重绘
	 * @param headName
	 */
	public void refresh (String headName ) {
		// setValue must have supplied titles first. Because setValue keeps the caller's array
		// reference, this also changes the caller's array.
		heads[0] = headName;
		this.invalidate();
	}		
}
