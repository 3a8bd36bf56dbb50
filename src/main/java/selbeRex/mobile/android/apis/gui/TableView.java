/*
 * Draws tabular data as an Android view: a heading band, zebra-striped data rows, outer grid
 * lines, and one focused cell that the user moves by touch, D-pad keys and fling gestures.
 * setTableData loads the headings, rows, per-column input types and dialog choices, and derives
 * rowHeight. onMeasure then derives the table size, the number of row slots and the column widths,
 * which onDraw, drawHeads and drawValue read. Focus is shared state: indexX is a data column,
 * indexY is a screen row slot (0 is the heading), startIndex is the first data row drawn and
 * startShowCol is the first scrolled column. Edits and toggles write straight into the String
 * arrays returned by each RowValue.getValues().
 */
package selbeRex.mobile.android.apis.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.model.TableData;
import selbeRex.mobile.android.apis.util.AndroidUtils;
import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;

/**
 * 将数据封装食table样式展现的控件
 * 
 */
public class TableView extends View
{
    /**
     * Choices for type-1 columns. The dialog lists values() and writes back the key at the same
     * iteration position, which lines up because both views iterate the same unmodified HashMap.
     */
    protected HashMap<String, String> mutipleItems;

    public static final String UNCHECKED = "UNCHECKED";

    public static final String CHECKED = "CHECKED";

    /**
     * Marker compared with equals; cells holding it draw a diagonal line and are skipped by
     * checkbox toggling, value entry and number parsing.
     */
    public static final String DISABLED = "disabled";

    private static final String TAG = "TableView";
    
    /**
     * Placeholder headings until setTableData replaces them; updateDisplayNum later overwrites
     * element 0 with a row counter.
     */
    protected String[] heads = new String[] { "title1", "title2" };

    /**
     * Stays null until setTableData runs, and drawValue, moveSelection and the edit methods
     * dereference it, so data must be set before the view is drawn or used.
     */
    protected TableData.RowValue[] rowValues = null;

    /**
     * Input type code per data column, indexed like heads. The codes the view acts on are 0
     * checkbox, 1 choice dialog, 2 longer text entry, 3 number with a popup selector, and 8, which
     * get/setSelectorValue skip.
     */
    protected int[] inputType = null;

    private String title;

    private Paint titlePaint;

    private Paint contentPaint;

    private Paint linePaint;

    private Paint headPaint;

    private Paint headBackgroundPaint;

    private Bitmap checked;

    private Bitmap unchecked;

    private Bitmap multipleBit;

    private Bitmap rowNoteNormal;

    private Bitmap rowNotePressed;

    private Paint choicePaint;

    private Paint multiplePaint;

    private Paint notePaint;

    private Paint zibraPaint;

    private Paint disabledPaint;

    private Paint selectorOutsidePaint;

    private Paint selectorInsidePaint;

    /**
     * Height of the drawing area, set in onMeasure; with displayInitRow it also includes the
     * vertical padding.
     */
    private float tableHeight;

    private float tableWidth;

    /**
     * Width of column 0, which never scrolls sideways; set in onMeasure as tableWidth /
     * firstColScale.
     */
    private float colHeadWidth;

    private float colWidth;

    /**
     * Three font heights of contentPaint, set in setTableData; every row, the heading band
     * included, is this tall.
     */
    protected float rowHeight;

    /**
     * Only ever cleared, on touch up.
     */
    private boolean isPressingNote = false;

    /**
     * Last value passed to updateDisplayNum(int).
     */
    protected int displayNum;

    /**
     * Row slots that fit, counting the heading slot. For example, a 600 px area with 60 px rows
     * gives 10, so 9 data rows show.
     */
    private int rowNums = 0;

    /**
     * Visible column count, heading column included, capped at STATIONARY_COL; used for grid lines
     * and column widths.
     */
    private int columnNums = 0;

    /**
     * Data column index of the focused cell, not a screen slot; 0 is the fixed first column.
     */
    protected int indexX = 0;

    /**
     * Screen slot of the focused row. The data row is startIndex + indexY - defaultIndexY, so slot
     * 1 with startIndex 10 is rowValues[10].
     */
    protected int indexY = 1;

    protected int defaultIndexY = 1;

    /**
     * True when the last touch landed in column 0; there the scroll offset is not added to indexX.
     */
    protected boolean isFirstCol = false;

    /**
     * Fired after a checkbox tap, a dialog choice, setSelectorValue and setTableData.
     */
    protected SingleChoiceAndMutipleListener singleMutipleListener;

    /**
     * When true, onMeasure sizes the view to show every data row instead of fitting rows into the
     * given height.
     */
    private boolean displayInitRow;
    /**
     * 横向滚动时显示的第一列 从1开始
     */
    public int startShowCol = 1;
    /** 超过六列时横向滚动展现*/
    public static final int STATIONARY_COL = 6;
    
    /**
     * Index in rowValues of the data row drawn in slot 1; changed by arrow keys and flings.
     */
    private int startIndex = 0;

    /**
     * 输入控制值为几位
     */
    public final byte maxInputNum = 8;

    /**
     * 控件所在上下文
     */
    protected Context mcontext;

    /**
     * Base text for heading 0, captured once, so repeated counter updates replace the suffix
     * instead of stacking it.
     */
    protected String firstColumnTitleName = null;

    private OnCellFocusChangedListener listener = null;

    // 第一次列加宽参数
    private int firstColScale = 2;

    /**
     * indexY saved at touch down, passed with the new indexY to onFocusChangedListener at touch
     * up.
     */
    int oldIndexY = 0;

    /**
     * Normal content text color, restored after each cell because setContentColor may recolor the
     * shared paint.
     */
    private int contentColor;

    protected OnFocusChangedListener onFocusChangedListener;

    /**
     * gestureListener is a field initializer, so it already exists when the detector is built
     * after initialize.
     */
    public TableView(Context context)
    {
        super(context);
        mcontext = context;
        initialize(context, null);
        gestureDetector = new GestureDetector(gestureListener);
    }

    public TableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mcontext = context;
        initialize(context, attrs);
        gestureDetector = new GestureDetector(gestureListener);
    }

    /**
     * Builds every paint and reads the styleable attributes with their defaults; the TypedArray is
     * recycled only after the last read. The radio bitmaps are scaled to 28x28, while the plus and
     * note bitmaps keep their resource size.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(true);
        titlePaint = new Paint();
        contentPaint = new Paint();
        linePaint = new Paint();
        headPaint = new Paint();

        selectorOutsidePaint = new Paint();
        selectorInsidePaint = new Paint();

        headBackgroundPaint = new Paint();
        choicePaint = new Paint();
        multiplePaint = new Paint();
        notePaint = new Paint();

        zibraPaint = new Paint();

        disabledPaint = new Paint();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TableView);

        title = ta.getString(R.styleable.TableView_title);
        titlePaint.setColor(ta.getColor(R.styleable.TableView_titleColor, Color.BLACK));

        headPaint.setColor(ta.getColor(R.styleable.TableView_headColor, Color.BLACK));
        headPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The integer attribute is passed to setTextSize, which takes pixels.
        headPaint.setTextSize(ta.getInteger(R.styleable.TableView_titleFont, 16));

        headBackgroundPaint.setColor(ta.getColor(R.styleable.TableView_headBackgroundColor, Color.WHITE));
        disabledPaint.setColor(ta.getColor(R.styleable.TableView_disabled, Color.BLUE));
        linePaint.setColor(ta.getColor(R.styleable.TableView_lineColor, Color.BLACK));

        zibraPaint.setColor(ta.getColor(R.styleable.TableView_zibraColor, Color.WHITE));

        // The selector popup colors are fixed and not read from attributes.
        selectorOutsidePaint.setColor(Color.rgb(0, 31, 101));
        selectorInsidePaint.setColor(Color.rgb(148, 203, 255));

        contentColor = ta.getColor(R.styleable.TableView_contentColor, Color.BLACK);
        contentPaint.setColor(contentColor);
        contentPaint.setTextSize(ta.getInteger(R.styleable.TableView_contentFont, 14));

        setBackgroundColor(ta.getColor(R.styleable.TableView_mbackground, Color.WHITE));

        checked = BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_on);
        checked = Bitmap.createScaledBitmap(checked, 28, 28, false);
        unchecked = BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_off);
        unchecked = Bitmap.createScaledBitmap(unchecked, 28, 28, false);
        multipleBit = BitmapFactory.decodeResource(getResources(), R.drawable.multiple);

        rowNoteNormal = BitmapFactory.decodeResource(getResources(), R.drawable.note_normal);
        rowNotePressed = BitmapFactory.decodeResource(getResources(), R.drawable.note_pressed);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn after it.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 画头的背景
        drawHeads(canvas);
        // 画单元格
        drawValue(canvas, getPaddingLeft(), getPaddingTop());

        // 画网格
        float startRow_x = getPaddingLeft();
        // Paint order is heading band, cells, then grid, so the lines sit on top of the cell
        // fills.
        float end_x = tableWidth + getPaddingLeft();
        float y = getPaddingTop();
        // rowNums + 1 horizontal lines, one rowHeight apart from the top padding, bound every slot
        // including the heading.
        for (int i = 0; i < rowNums + 1; i++)
        {
            canvas.drawLine(startRow_x, y, end_x, y, linePaint);
            y += rowHeight;
        }

        float startCol_y = getPaddingTop();
        float end_y = tableHeight - getPaddingBottom();
        float x = getPaddingLeft();

        // Only two vertical lines come out of this loop: the left edge at i == 0 and the right
        // edge at i == columnNums. For example, with 4 columns the second one lands at left +
        // colHeadWidth + 3 * colWidth, which is left + tableWidth. Inner column borders are never
        // drawn.
        for (int i = 0; i < columnNums + 1; i++)
        {
            if (i == 0)
            {
                canvas.drawLine(x, startCol_y, x, end_y, linePaint);
                x = x + colHeadWidth;
            }
            else
            {
                if (i == columnNums)
                {
                    canvas.drawLine(x, startCol_y, x, end_y, linePaint);
                }
                x = x + colWidth;
            }
        }
    }

    /**
     * 画头
     * 
     * @param canvas
     */
    protected void drawHeads(Canvas canvas)
    {
        // Fills one rowHeight-tall band across the table, then draws heading 0 and the next
        // STATIONARY_COL - 1 headings from startShowCol. For example, startShowCol 3 draws
        // headings 3 to 7; drawHeadCell skips indices past the array.
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = tableWidth + getPaddingLeft();
        float bottom = rowHeight + getPaddingTop();
        canvas.drawRect(left, top, right, bottom, headBackgroundPaint);
        if (heads != null)
        {
            float curLeft = getPaddingLeft();
            // 画第一列
            drawHeadCell(canvas, 0, curLeft);
            curLeft += colHeadWidth;
            // 只画一个页面能显示的列数，多出的列滑动加载
            for (int i = startShowCol; i < startShowCol + STATIONARY_COL - 1; i++)
            {
                // 画单元
                drawHeadCell(canvas, i, curLeft);
                curLeft += colWidth;
            }
        }
    }

    /**
     * 画头单元格
     * 
     * @param canvas
     * @param i
     * @param curLeft
     */
    private void drawHeadCell(Canvas canvas, int i, float curLeft)
    {
        // Clips to the cell so a long heading cannot spill into its neighbor. Once there are more
        // than STATIONARY_COL headings, it adds scroll hints: ">" on the last slot while later
        // columns remain, and "<" on the first scrolled slot unless that is column 1. For example,
        // with 9 headings and startShowCol 2, heading 6 becomes "heading>" and heading 2 becomes
        // "<heading". Centering measures heads[i] without the arrows.
        if (i < heads.length)
        {
            canvas.save();
            float moveWidth = colWidth;
            if (i == 0)
            {
                moveWidth = colHeadWidth;
            }
            canvas.clipRect(curLeft, getPaddingTop(), curLeft + moveWidth, getPaddingTop() + rowHeight);
            float fontH = AndroidUtils.getFontHeight(headPaint);
            String head = heads[i];
            if (heads.length > STATIONARY_COL)
            {
                if(i-startShowCol == STATIONARY_COL-2&&i<heads.length-1)
                {
                    head = head+">";
                }
                if(i-startShowCol == 0&&i!=1)
                {
                    head = "<"+head;
                }
            }               
            float intervalW = AndroidUtils.averageSpace(moveWidth, headPaint.measureText(heads[i]));            
            float intervalH = AndroidUtils.averageSpace(rowHeight, fontH) - getPaddingTop();
            // The baseline is rowHeight plus the top padding minus the averageSpace gap, because
            // intervalH already has the padding subtracted.
            canvas.drawText(head, curLeft + intervalW, rowHeight - intervalH, headPaint);
            canvas.restore();
        }
    }

    /**
     * 单一选、多选弹出框，鼠标按住点击画框并显示所对应的值
     * 
     * @param canvas
     * @param value
     * @param left
     * @param baseLine
     * @param showWidth
     */
    private void drawSelector(Canvas canvas, String value, float left, float baseLine, float showWidth)
    {
        // 定义选中值，如果禁用，存储为“”
        String showValue = value;
        // A disabled cell shows an empty popup instead of the marker text.
        if (DISABLED.equals(value))
        {
            showValue = "";
        }

        // Wraps the text into lines no wider than the cell. Each line takes one rowHeight, and the
        // box grows downward from the focused cell.
        String[] rowsValue = AndroidUtils.getRowsValue(contentPaint, showValue, showWidth);

        // 定义单元格高度
        float intervelH = rowHeight;
        int rowNum = 1;
        if (rowsValue != null && rowsValue.length > 0)
        {
            rowNum = rowsValue.length;
        }
        // baseLine is the focused cell's bottom, so the box first covers the cell itself and then
        // extends (rowNum - 1) rows below it.
        float top = baseLine - intervelH + 1;
        float bottom = baseLine + (rowNum - 1) * intervelH;
        int display = 1;
        Log.v(TAG, "bottom = " + bottom + " tableHeight = " + tableHeight);
        // 如果底部值超出了表格高度，往上调整
        if (bottom > tableHeight&&bottom-top<tableHeight)
        {
            bottom = baseLine;
            top = baseLine - rowNum * intervelH + 1;
            display = -1;
        }
        // 画矩形边框
        RectF rectOutside = new RectF(left, top, left + showWidth, bottom);
        canvas.drawRoundRect(rectOutside, 5, 5, selectorOutsidePaint);

        // 画矩形
        RectF rectInside = new RectF(1 + left, 1 + top, left + showWidth - 1, bottom - 1);
        // The inner rectangle is inset by 1 px, leaving a 1 px dark border from the outer one.
        canvas.drawRoundRect(rectInside, 5, 5, selectorInsidePaint);

        float intervalH = AndroidUtils.averageSpace(rowHeight, AndroidUtils.getFontHeight(contentPaint));

        if (rowsValue != null)
        {
            // 画文本
            for (int i = 0; i < rowsValue.length; i++)
            {
                String current = rowsValue[i];
                float currentW = AndroidUtils.getFontWidth(contentPaint, current);
                float intervalW = AndroidUtils.averageSpace(showWidth, currentW);
                float currentY = display * intervelH * i + baseLine - intervalH;
                if (display == -1)
                {
                    currentY = display * intervelH * (rowsValue.length - 1 - i) + baseLine - intervalH;
                }

                float currentX = left + intervalW;
                canvas.drawText(current, currentX, currentY, contentPaint);
            }
        }
    }

    /**
     * 画内容
     * 
     * @param canvas
     */
    protected void drawValue(Canvas canvas, float startRow_x, float startCol_y)
    {
        // Draws data rows from startIndex, one per slot below the heading, and picks each cell's
        // renderer from inputType. It also records the position and value of the focused cell for
        // the selector popup drawn at the end.
        float curRow_y = startCol_y + rowHeight;
        // rowNums counts the heading slot, so this can draw one row more than the slots below the
        // heading.
        int row = Math.min(rowNums, rowValues.length);
        float selected_left = 0;
        float selected_bottom = 0;
        float selected_showWidth = 0;
        String selected_Value = null;

        float fontH = AndroidUtils.getFontHeight(contentPaint);
        float intervalH = AndroidUtils.averageSpace(rowHeight, fontH);
        float intervalHeightChoice = AndroidUtils.averageSpace(rowHeight, checked.getHeight());
        float intervalHeightMutiple = AndroidUtils.averageSpace(rowHeight, multipleBit.getHeight());
        float intervalHeightNote = AndroidUtils.averageSpace(rowHeight, rowNoteNormal.getHeight());
        float intervalWidthChoice = AndroidUtils.averageSpace(colWidth, checked.getWidth());
        float offset = colWidth;
        int to = startIndex + row;
        if (to > rowValues.length)
        {
            to = rowValues.length;
        }
        int colnum = heads.length;
        for (int i = startIndex; i < to; i++)
        {
            TableData.RowValue tableRow = rowValues[i];
            String[] values = tableRow.getValues();
            // 画斑马线
            if (i % 2 == 0)
            {
                // Stripes follow the data index, not the screen slot, so a row keeps its stripe
                // while scrolling.
                canvas.drawRect(startRow_x + 2, curRow_y, getWidth() + startRow_x - 2, rowHeight + curRow_y - 2,
                        zibraPaint);
            }
            boolean needPaint = true;
            for (int j = 0; j < colnum; j++)
            {
                canvas.save();
                
                // startShowCol的位置以及他后面的列画n-1列，滑动加载
                int col = j;
                // Slot 0 always shows column 0. Slot j >= 1 shows column startShowCol + j - 1, and
                // slots mapping past the last column are skipped. For example, with 9 headings and
                // startShowCol 3, slots 1 to 6 show columns 3 to 8.
                if (j == 0)
                {
                    offset = colHeadWidth;
                }
                else
                {
                    offset = colWidth;
                    if (j < startShowCol || !needPaint)
                    {
                        if (j < colnum)
                        {
                            col = startShowCol + j - 1;
                        }
                        if (col >= colnum)
                        {
                            col = colnum - 1;
                            continue;
                        }
                        needPaint = false;
                    }
                }
                // 复选
                if (inputType[col] == 0)
                {
                    // Checkbox cells show the checked or unchecked radio bitmap or, for DISABLED,
                    // a diagonal line; any other value shows the unchecked bitmap.
                    if (values[col].equals(CHECKED))
                    {
                        canvas.drawBitmap(checked, startRow_x + intervalWidthChoice, curRow_y + intervalHeightChoice,
                                choicePaint);
                    }
                    else
                    {
                        if (values[col].equals(DISABLED))
                        {
                            // 如果控件禁用，画一斜线
                            canvas.drawLine(startRow_x + 2, curRow_y + 2, startRow_x + offset - 3, rowHeight + curRow_y
                                    - 1, disabledPaint);
                        }
                        else
                        {
                            canvas.drawBitmap(unchecked, startRow_x + intervalWidthChoice, curRow_y
                                    + intervalHeightChoice, choicePaint);
                        }
                    }
                }
                // 单一选，如果值为“”，画一个加号
                else if (inputType[col] == 1 && values[col].length() == 0)
                {
                    // An empty choice cell shows the plus bitmap as a prompt; once it has a value
                    // it falls through to text drawing.
                    canvas.drawBitmap(multipleBit, startRow_x + intervalWidthChoice, curRow_y
                            + intervalHeightMutiple, multiplePaint);
                }
                else
                {
                    // 每个单元格都只能画在自己的地盘上
                    canvas.clipRect(startRow_x, curRow_y, startRow_x + offset, rowHeight + curRow_y);
                    // The clip keeps text and the disabled line inside the cell; canvas.restore at
                    // the end of the column step undoes it.
                    if (DISABLED.equals(values[col]))
                    {
                        // 如果控件禁用，画一斜线
                        canvas.drawLine(startRow_x + 2, curRow_y + 2, startRow_x + offset - 3, rowHeight + curRow_y - 1,
                                disabledPaint);

                    }
                    else
                    {
                    	setContentColor(contentPaint,col,values[col]);
                        float intervalW = AndroidUtils.averageSpace(offset, AndroidUtils.getFontWidth(contentPaint,
                                values[col]));
                        // Column 0 text is left-aligned with a fixed 10 px gap instead of being
                        // centered.
                        if (j == 0)
                        {
                            intervalW = 10;
                        }
                        canvas.drawText(values[col], startRow_x + intervalW + 2, rowHeight + curRow_y - intervalH,
                                contentPaint);
                        contentPaint.setColor(contentColor);
                    }
                }
                // 为弹出框画布准备参数
                if (i - startIndex == indexY - defaultIndexY)
                {
                    // 对应indexX
                    int colIndex = indexX - startShowCol + 1;
                    // Converts the focused data column back to a slot. For example, indexX 5 with
                    // startShowCol 3 is slot 3; a focused column scrolled off-screen never
                    // matches.
                    if (j == colIndex)
                    {
                        selected_left = startRow_x;
                        selected_bottom = curRow_y + rowHeight;
                        selected_showWidth = offset;
                        selected_Value = values[col];
                    }
                }
                startRow_x = startRow_x + offset;

                canvas.restore();
            }
            // 每次一行画完后恢复从初始x开始画，画下一行的x值重新被赋值
            startRow_x = getPaddingLeft();
            curRow_y = curRow_y + rowHeight;
        }
        // 复选框不显示画布，方便滚动时候显示

        if (indexX < inputType.length)
        {
            // Only type-3 columns get the popup selector; checkbox and choice cells show none.
            if (inputType[indexX] != 0)
            {
                if (inputType[indexX] != 1)
                {
                    // 单一选、多选弹出框，鼠标按住点击画框并显示所对应的值
                    if (inputType[indexX] == 3)
                    {
                        // 画选取框
                        drawSelector(canvas, selected_Value, selected_left, selected_bottom, selected_showWidth);
                    }
                }
            }
        }
    }
    
    /**
     * Empty hook called before each text cell is drawn; a subclass may change the paint color for
     * a column and value.
     */
    protected void setContentColor(Paint contentPaint,int showColIndex,String value)
    {
    	
    }

    /**
     * 某个单元格的输入值，经过键盘事件触发的相关操作
     */
    protected void updateFocusValue(String ch)
    {
        // Appends a typed character to the focused cell, but never in column 0 or in a DISABLED
        // cell. The length cap is maxInputNum (8), or 24 for type-2 columns; for example,
        // "12345678" refuses a ninth digit. A null cell starts as the character.
        int maxNumMumericTextMatrix = maxInputNum;
        int rowIndex = indexY + startIndex - 1;
        if (indexX > 0 && rowIndex >= 0 && rowIndex < rowValues.length)
        {
            String[] rowvalue = rowValues[indexY + startIndex - 1].getValues();
            Log.v(TAG, "rowvalue[indexX]" + rowvalue[indexX]);
            if (!DISABLED.equals(rowvalue[indexX]))
            {
                if (rowvalue[indexX] != null)
                {
                    // 类型2的列允许输入更长的值
                    if (inputType[indexX] == 2)
                    {
                        maxNumMumericTextMatrix = 24;
                    }
                    if (rowvalue[indexX].length() < maxNumMumericTextMatrix)
                    {
                        rowvalue[indexX] = rowvalue[indexX] + ch;
                    }
                }
                else
                {
                    rowvalue[indexX] = ch;
                }
            }
            invalidate();
        }
    }

    /**
     * 删除某个数据格数据，比如按删除建时
     */
    protected void deleteValue()
    {
        // Drops the last character of the focused cell; a cell of one character, or already empty,
        // becomes "". The row is range-checked, and a null cell is left alone.
        int rowIndex = indexY + startIndex - 1;
        if (rowIndex >= 0 && rowIndex < rowValues.length)
        {
            String[] rowvalue = rowValues[indexY + startIndex - 1].getValues();
            if (rowvalue[indexX] != null)
            {
                if (rowvalue[indexX].length() > 1)
                {
                    rowvalue[indexX] = rowvalue[indexX].substring(0, rowvalue[indexX].length() - 1);
                }
                else
                {
                    rowvalue[indexX] = "";
                }
            }
            invalidate();
        }
    }

    /**
     * 设置某个行号被选中
     * 
     * @param eventX
     * @param eventY
     */
    private void setFocusIndex(float eventX, float eventY)
    {
        // Maps a touch point to indexX and indexY. Touches in the heading band return without
        // changing focus. The coordinates are used as given, without subtracting padding.
        if (eventY < rowHeight * defaultIndexY)
        {
            // 如果点的地方在头部，直接返回
            return;
        }
        if (eventX < colHeadWidth)
        {
            indexX = 0;
            isFirstCol = true;
        }
        else
        {
            // Screen slot of the touch. For example, with colHeadWidth 240, colWidth 60 and x =
            // 400, this gives (160 / 60) + 1 = 3; startShowCol 2 then makes it column 4.
            indexX = (int) ((eventX - colHeadWidth) / colWidth + 1);
            isFirstCol = false;
        }
        // Converts the screen slot to a data column; the first column does not scroll.
        if (!isFirstCol)
            indexX = indexX + startShowCol - 1;
        indexY = (int) (eventY / rowHeight);
        // A slot below the last data row resets focus to the first row and column.
        if (indexY > rowValues.length)
        {
            indexY = 1;
            indexX = 0;
        }
        if (indexX >= inputType.length)
        {
            indexX = inputType.length - 1;
        }
    }

    /*
     * 根据 touch 时候的位置，判断那个单元格被点击了
     */
    private void setFocusByTouchDown(float eventX, float eventY)
    {
        // Touch down only moves the focus highlight; acting on the cell waits for touch up.
        setFocusIndex(eventX, eventY);

    }

    /*
     * 根据 touch-up 时候的位置，判断那个单元格被点击了，并进行相关操作 (1) 复选框区域触发相关事件 （2）多选区域触发相关事件
     */
    private void setFocusByTouchUp(float eventX, float eventY)
    {
        // Acts on the cell under the finger after moving focus there. A checkbox toggles from
        // CHECKED to UNCHECKED, and from UNCHECKED to CHECKED only when the row's
        // getCheckAvailable() is true. A choice cell opens a dialog only when choices exist, the
        // row is in range and getPopReason() is true. needShowInputSoftBoard then runs for every
        // cell type.
        setFocusIndex(eventX, eventY);
        Log.v(TAG, "inputType[indexX] " + inputType[indexX]);
        // 复选框时候点击事件
        if (inputType[indexX] == 0)// checkbox
        {
            int rowIndex = startIndex + indexY - defaultIndexY;
            if (rowIndex < 0)
            {
                rowIndex = 0;
            }
            if (rowIndex < rowValues.length)
            {
                String[] values = rowValues[rowIndex].getValues();
                System.out.println("values[indexX] = " + values[indexX]);
                if (!DISABLED.equals(values[indexX]))
                {                   
                    if (values[indexX].equals(CHECKED))
                    {
                        values[indexX] = UNCHECKED;
                    }
                    // 如果单元格不可选（用户不在做分计数），则选框不能被选中

                    else if (values[indexX].equals(UNCHECKED) && rowValues[rowIndex].getCheckAvailable())
                    {
                        values[indexX] = CHECKED;
                        Log.v(TAG, "checked ");
                    }
                }
            }
            // 单一选、多选，触发执行监听器的方法
            if (singleMutipleListener != null)
            {
                // Fires after any tap on a checkbox column, even when the value did not change.
                singleMutipleListener.action();
            }
        }
        // 单一选
        else if (inputType[indexX] == 1)// mutiple choice
        {
            int rowIndex = startIndex + indexY - defaultIndexY;

            // 只有可以选择即canpop状态时可以选择
            if (mutipleItems != null && rowIndex < rowValues.length && rowValues[rowIndex].getPopReason())
            {

                // The callback reads indexX when an item is clicked, so it writes to the column
                // focused at that moment. It invalidates itself because the dialog closes after
                // onTouchEvent has already redrawn.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);

                // 要显示的值
                final String hs[] = new String[mutipleItems.size()];

                mutipleItems.values().toArray(hs);

                dialog.setTitle(R.string.GENERAL_MUTIPLE_TITLE);
                // 这个构造函数声明类型为int单选框的索引值，默认为第一项0
                dialog.setSingleChoiceItems(hs, 0, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // 1、获得表格数据集合
                        String[] values = rowValues[rowIndex].getValues();
                        // cancel,清空
                        if (which == 0)
                        {
                            // Choice 0 clears the cell; any other choice stores the map key at the
                            // same position.
                            values[indexX] = "";

                        }
                        else
                        {
                            // map键集合转换为一个数组
                            values[indexX] = mutipleItems.keySet().toArray()[which].toString();
                            Log.v(TAG, "values[indexX] " + values[indexX]);
                            Log.v(TAG, "mutiple ");
                        }

                        // 单一选、多选，触发执行监听器的方法
                        if (singleMutipleListener != null)
                        {
                            singleMutipleListener.action();
                        }
                        invalidate();
                    }
                }).show();
            }
        }

        // 由子类决定是否显示软键盘
        needShowInputSoftBoard(indexX, indexY);

    }

    /**
     * 是否需要显示键盘
     * 
     * @param indexX
     * @param indexY
     */
    protected void needShowInputSoftBoard(int indexX, int indexY)
    {
    }

    /**
     * 定义手势
     */
    private GestureDetector gestureDetector;

    /**
     * ACTION_UP runs filterValue first, so the cell being left is normalized before
     * setFocusByTouchUp moves focus. Every event then goes to the gesture detector. A fling also
     * ends in ACTION_UP, so it moves focus as well as scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.v(TAG, "this is touch event");
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // 焦点回归
            filterValue();

            // 获取触摸位置
            float eventX = event.getX();
            float eventY = event.getY();
            // 设置屏幕并判断单元格类型，进行相关操作
            setFocusByTouchUp(eventX, eventY);

            if (onFocusChangedListener != null)
            {
                onFocusChangedListener.action(indexY, oldIndexY);

            }
            // 附加判断备注键
            isPressingNote = false;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Saved so the focus listener at touch up can compare the old and new row slot.
            oldIndexY = indexY;
            // 获取触摸位置
            float eventX = event.getX();
            float eventY = event.getY();
            // 设置屏幕
            setFocusByTouchDown(eventX, eventY);
            // 重绘
            invalidate();
        }

        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Each arrow key normalizes the current cell before moving. Other keys are not handled here
     * and return false without reaching super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        boolean handled = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 焦点回归
                filterValue();
                moveSelection(0, -1);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 焦点回归
                filterValue();
                moveSelection(0, 1);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 焦点回归
                filterValue();
                moveSelection(-1, 0);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 焦点回归
                filterValue();
                moveSelection(1, 0);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * 整理当前单元格的数字输入，并做分计数换算
     */
    public void filterValue()
    {
        // For a non-disabled type-3 cell, replaces the text with AndroidUtils.parseNumber's
        // result; an out-of-range row falls back to row 0. transferUoms then runs for every column
        // type. Any exception, such as indexX past inputType, is logged and swallowed, and the
        // view redraws either way.
        try
        {
            if (inputType[indexX] == 3)
            {
                if (!DISABLED.equals(getSelectorValue()))
                {
                    Log.v(TAG, "filterValue  indexY = " + indexY + " indexX = " + indexX);
                    int rowIndex = startIndex + indexY - defaultIndexY;
                    if (rowIndex < 0 || rowIndex >= rowValues.length)
                    {
                        rowIndex = 0;
                    }

                    String[] values = rowValues[rowIndex].getValues();
                    values[indexX] = AndroidUtils.parseNumber(values[indexX]);
                }
            }
            // 输入箱数或者瓶（or支）数，通过uomNum做分计数换算
            transferUoms();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "fail to filter value!!!!!!!");

        }
        invalidate();
    }

    /**
     * (cases number , each number)--->( cases num*1+each num)
     */
    protected void transferUoms()
    {
        // Carries the focused row's units into cases, using column 1 as cases, column 2 as units
        // and uomNum as units per case. For example, uomNum 12 with "2" and "27" gives 27 / 12 = 2
        // more cases, leaving "4" and "3". Rows with uomNum 0 or at most 3 values are left alone.
        int rowIndex = startIndex + indexY - defaultIndexY;
        if (rowIndex >= 0 && rowIndex <= rowValues.length - 1)
        {
            TableData.RowValue rowValue = rowValues[rowIndex];
            if (rowValue.uomNum == 0)
            {
                Log.v(TAG, "uomNum = 0");
            }
            else
            {
                String[] value = rowValues[rowIndex].getValues();
                if (value != null && value.length > 3)
                {
                    int caseNum = AndroidUtils.getIntByString(value[1]);
                    int eachNum = AndroidUtils.getIntByString(value[2]);
                    if (eachNum >= rowValue.uomNum && rowValue.uomNum > 0)
                    {
                        int addCaseNum = eachNum / rowValue.uomNum;
                        caseNum += addCaseNum;
                        eachNum = eachNum % rowValue.uomNum;
                        Log.v(TAG, "addCaseNum = " + addCaseNum);
                        value[1] = String.valueOf(caseNum);
                        value[2] = String.valueOf(eachNum);
                    }
                }
                invalidate();
            }
        }
    }

    /**
     * 移动焦点
     * 
     * @param x
     * @param y
     */
    private void moveSelection(int x, int y)
    {
        // Moves focus by one slot or column. Vertical moves first notify the cell listener with
        // the unclamped indexY. Passing the top or bottom slot keeps focus on the edge slot and
        // scrolls startIndex by one. For example, with rowNums 8 and 20 rows, scrolling stops at
        // startIndex 13, where slot 7 shows row 19. Horizontal moves are clamped to the headings
        // and never change startShowCol.
        indexX = indexX + x;
        indexY = indexY + y;

        if (y == -1)
        {
            if (listener != null)
            {
                listener.onFocusChanged(OnCellFocusChangedListener.ARROW_UP, indexY, rowHeight);
            }

        }
        else if (y == 1)
        {
            if (listener != null)
            {
                listener.onFocusChanged(OnCellFocusChangedListener.ARROW_DOWN, indexY, rowHeight);
            }

        }

        // At the top, indexY is held on the first data row and the window scrolls up one row while
        // startIndex > 0.
        if (indexY < defaultIndexY)
        {
            indexY = defaultIndexY;
            if (startIndex > 0)
            {
                startIndex = startIndex - 1;
            }

        }
        else if (indexY >= rowNums)
        {

            indexY = rowNums - 1;
            if (startIndex + rowNums <= rowValues.length)
            {
                startIndex = startIndex + 1;
            }

        }
        // 防止在首列/最后一列再按左右键
        if (indexX <= 0)
        {
            indexX = 0;
        }
        else if (indexX >= heads.length - 1)
        {
            indexX = heads.length - 1;
        }
        updateDisplayNum();
        invalidate();
    }

    /**
     * Derives tableHeight, rowNums, tableWidth, columnNums and both column widths from the measure
     * spec and rowHeight. rowHeight is set only by setTableData, so layout should follow it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.i(TAG, "widthSpecMode = " + getMeasureSpecModeString(widthSpecMode));
        Log.i(TAG, "widthSpecSize = " + widthSpecSize);

        Log.i(TAG, "heightSpecMode = " + getMeasureSpecModeString(heightSpecMode));
        Log.i(TAG, "heightSpecSize = " + heightSpecSize);

        // The + 1 is the heading slot, and the measured height adds 3 px below the last row.
        if (displayInitRow)
        {
            // 显示出所有的行
            rowNums = rowValues.length + 1;
            tableHeight = rowNums * rowHeight + getPaddingTop() + getPaddingBottom();
        }
        else
        {
            tableHeight = heightSpecSize - getPaddingTop() - getPaddingBottom();
            rowNums = (int) (tableHeight / rowHeight);
        }
        tableWidth = widthSpecSize - getPaddingLeft() - getPaddingRight();
        columnNums = heads.length;
        // 头列数如果多于六列，只显示六列
        if (columnNums > STATIONARY_COL)
        {
        	columnNums = STATIONARY_COL;
        }

        // For example, tableWidth 480 with firstColScale 2 and 6 columns gives 240 for column 0
        // and 48 for each of the other five. With one heading the divisor is zero, which in float
        // arithmetic yields an infinite or NaN width instead of an exception.
        colHeadWidth = tableWidth / firstColScale;
        // 第一列宽度为总宽度的1/firstColScale，其他列平分剩余宽度，如果是多列，colWidth为浮点数，画网格时候不能画到正中间
        colWidth = (tableWidth - colHeadWidth) / (columnNums - 1);
        Log.v("TableView ", "displayInitRow = " + displayInitRow + "tableWidth = " + tableWidth + " tableHeight = "
                + tableHeight);

        if (displayInitRow)
        {
            setMeasuredDimension(widthSpecSize, Math.round(tableHeight) + 3);
        }
        else
        {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    /*
     * 设置第一列宽度，显示其代表的意义，比如 MEASURE 1 MEASURE 2 MEASURE 1 MEASURE ... ....
     * 
     * @param firstColScale
     */
    public void setFirstColScale(int firstColScale)
    {
        // Divisor for the first column's width; it takes effect on the next onMeasure, since no
        // layout is requested here.
        this.firstColScale = firstColScale;
    }

    /*
     * 设置界面数据源，以及刷新方式
     */
    public void setTableData(TableData tableData, boolean displayInitRow)
    {
        // Sets the sizing mode before loading data, then requests layout so onMeasure recomputes
        // rowNums and tableHeight under that mode.
        this.displayInitRow = displayInitRow;
        setTableData(tableData);
        requestLayout();

    }

    /*
     * 设置界面数据源
     */
    public void setTableData(TableData tableData)
    {
        // Replaces all data and scrolls back to the first row, but keeps indexX, indexY and
        // startShowCol. firstColumnTitleName is captured only while still null, so later tables
        // keep the first title. The choice listener fires and the row counter is rewritten into
        // heads[0].
        this.heads = tableData.getHead();
        this.rowValues = tableData.getRowvalues();
        this.inputType = tableData.getInputType();
        this.mutipleItems = tableData.getMutipleItems();
        // 计算出行高
        rowHeight = 3 * AndroidUtils.getFontHeight(contentPaint);
        startIndex = 0;

        if (heads.length != 0 && firstColumnTitleName == null)
        {
            firstColumnTitleName = heads[0];
        }

        if (singleMutipleListener != null)
        {
            singleMutipleListener.action();
        }
        updateDisplayNum();
        invalidate();
    }

    public TableData.RowValue[] getRowValues()
    {
        return rowValues;
    }

    public float getRowHeight()
    {
        return rowHeight;
    }

    /**
     * Looks up a cell by column and screen slot with no bounds check, so out-of-range arguments
     * throw.
     */
    public String getSelectorValue(int indexX, int indexY)
    {
        String[] values = rowValues[startIndex + indexY - 1].getValues();
        return values[indexX];
    }

    /**
     * Value of the focused cell, or null for a type-8 column or a column or row out of range.
     */
    public String getSelectorValue()
    {
        if (inputType.length > indexX && inputType[indexX] != 8)
        {
            int index = startIndex + indexY - defaultIndexY;
            if (rowValues.length > index && index >= 0)
            {
                String[] values = rowValues[index].getValues();
                return values[indexX];
            }
        }
        return null;
    }

    /**
     * Writes the focused cell unless its column is a checkbox (0) or type 8. The listener still
     * fires when the row is out of range.
     */
    public void setSelectorValue(String value)
    {
        // 单一选、多选弹出框设值
        if (indexX < inputType.length && indexX >= 0)
        {
            if (inputType[indexX] != 0 && inputType[indexX] != 8)
            {
                int index = startIndex + indexY - defaultIndexY;
                if (rowValues.length > index && index >= 0)
                {
                    String[] values = rowValues[index].getValues();
                    values[indexX] = value;
                }
                // 单一选、多选，触发执行监听器的方法
                if (singleMutipleListener != null)
                {
                    singleMutipleListener.action();
                }
            }
        }

        invalidate();
    }

    // 左上角显示行数：行数/总行数
    public void updateDisplayNum()
    {
        // Writes "title(row/total)" into heads[0] of the array shared with the TableData. For
        // example, indexY 3 and startIndex 10 with 40 rows gives "title(13/40)".
        Log.v(TAG, "updateDisplayNum  indexY = " + indexY + " startIndex = " + startIndex);
        String displayContent = String.valueOf(indexY + startIndex) + "/" + rowValues.length;
        heads[0] = firstColumnTitleName + "(" + displayContent + ")";
        invalidate();
    }

    /**
     * 左上角显示指定的行数：行数/总行数
     */
    public void updateDisplayNum(int displayNum)
    {
        // Same counter text, with a caller-given row number in place of the focused row.
        this.displayNum = displayNum;
        String displayContent = String.valueOf(displayNum) + "/" + rowValues.length;
        heads[0] = firstColumnTitleName + "(" + displayContent + ")";
        invalidate();
    }

    /**
     * when flind ,direction is up ,scrollbar move down
     * 
     * @param len
     */
    private void flingMoveUp(int len)
    {

        // Scrolls back by len rows, stopping at row 0; the counter in heads[0] is not updated.
        for (int i = 0; i < len; i++)
        {
            startIndex--;
        }
        if (startIndex < 0)
        {
            startIndex = 0;
        }
        invalidate();
    }

    /**
     * when fling , direction is down, scrollbar move up
     * 
     * @param len
     */
    private void flingMoveDown(int len)
    {
        // Scrolls forward by len rows only when more rows exist than rowNums. The clamp subtracts
        // rowNums and adds back the heading slot. For example, with 20 rows and rowNums 8, the
        // limit is 13, so the last row fills the last slot.
        if (rowValues.length > rowNums)
        {
            for (int i = 0; i < len; i++)
            {
                startIndex++;
            }
            // 当刷到最底层时候，最后一行也要全部显示出来，这行有几行从哪开始重画。
            Log.v(TAG, "flingMoveDown startIndex = " + startIndex + " rowNums = " + rowNums + " rowValues.length = "
                    + rowValues.length);
            if (startIndex + rowNums > rowValues.length)
            {
                // +1是因为，如果原本只差一行不足一页，在滚动条滚动时候，会往上多显示一行。
                startIndex = rowValues.length - rowNums + 1;
            }
        }
        invalidate();
    }

    /**
     * 左方向 fling
     */
    public void flingMoveLeft()
    {
        // Scrolls columns only when there are more headings than STATIONARY_COL. The limit
        // heads.length - 5 keeps the last column in the last slot; for example, 9 headings stop at
        // startShowCol 4, showing columns 4 to 8. Hitting the limit resets focus to column 0.
        if (heads.length > STATIONARY_COL)
        {
            startShowCol++;
            if (startShowCol > heads.length - STATIONARY_COL + 1)
            {
                startShowCol = heads.length - STATIONARY_COL + 1;
                // 防止横向滚动到顶端时候超过6列
                indexX = 0;
            }
            else if (indexX > 0 && indexX < startShowCol)
            {
                // A focused data column scrolled out on the left moves to the first one shown.
                indexX = startShowCol;
            }
            Log.v(TAG, "this is fling move left");
            invalidate();
        }
    }

    /**
     * 右方向 fling
     */
    public void flingMoveRight()
    {
        // Scrolls columns back down to 1 without checking the heading count or adjusting indexX.
        startShowCol--;
        if (startShowCol < 1)
        {
            startShowCol = 1;
        }
        invalidate();
    }

    /**
     * 手势监听设置
     * 
     */
    private android.view.GestureDetector.OnGestureListener gestureListener = new android.view.GestureDetector.OnGestureListener()
    {
        // Returning true claims the gesture, which the detector needs in order to report a fling
        // later.
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        private final static int MIN_DISTANCE = 20;

        private final static int MIN_VELOCITY = 20;

        // Vertical travel is tested before horizontal, so a diagonal fling with more than 20 px of
        // vertical travel scrolls rows. The row count is 2 * |velocityY| / 100; for example, 1500
        // px/s scrolls 30 rows. Dragging up calls flingMoveDown, which advances to later rows.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {

            Log.v(TAG, "velocityX = " + velocityX + " velocityY " + velocityY);
            int velocity = (int) (2 * Math.abs(velocityY) / 100);
            if (e1.getY() - e2.getY() > MIN_DISTANCE)
            {
                flingMoveDown(velocity);
            }
            else if (e2.getY() - e1.getY() > MIN_DISTANCE)
            {
                // Rising
                flingMoveUp(velocity);
            }
            else if (e2.getX() - e1.getX() > MIN_DISTANCE)
            {
                Toast.makeText(mcontext, "右", Toast.LENGTH_SHORT).show();
                flingMoveRight();
            }
            else if (e1.getX() - e2.getX() > MIN_DISTANCE)
            {
                Toast.makeText(mcontext, "左", Toast.LENGTH_SHORT).show();
                flingMoveLeft();
            }

            return true;
        }

    };

    public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener)
    {
        this.onFocusChangedListener = onFocusChangedListener;
    }

    public void setSingleMutipleListener(SingleChoiceAndMutipleListener singleMutipleListener)
    {
        this.singleMutipleListener = singleMutipleListener;
    }

    /*
     * Get Measurespec mode value String
     * 
     * @param mode
     */
    private String getMeasureSpecModeString(int mode)
    {
        // Gives a readable mode name for the measure log, falling back to the raw number for an
        // unknown mode.
        String modeString = null;

        switch (mode)
        {
        case MeasureSpec.AT_MOST:
            modeString = "MeasureSpec.AT_MOST";
            break;
        case MeasureSpec.EXACTLY:
            modeString = "MeasureSpec.EXACTLY";
            break;
        case MeasureSpec.UNSPECIFIED:
            modeString = "MeasureSpec.UNSPECIFIED";
            break;
        default:
            break;
        }

        // 未知的模式直接显示数值
        if (modeString == null)
        {
            modeString = new Integer(mode).toString();
        }

        return modeString;
    }

    public void setOnCellFocusChangedListener(OnCellFocusChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called from moveSelection on up and down arrow keys with ARROW_UP or ARROW_DOWN, the new
     * indexY before clamping, and rowHeight.
     */
    public interface OnCellFocusChangedListener
    {

        int ARROW_UP = 0;

        int ARROW_DOWN = 1;

        public void onFocusChanged(int direction, int newRowIndex, float rowHeight);

    }

    /**
     * 聚焦的改变时 提供监听接口
     * 
     */
    public interface OnFocusChangedListener
    {
        /**
         * Called at touch up with the new indexY and the indexY saved at touch down; both are
         * screen slots, not data indices.
         */
        public abstract void action(int newIndex, int oldIndex);

    }

    /**
     * 如果单一选、多选类，提供触发监听器
     * 
     * 
     */
    public interface SingleChoiceAndMutipleListener
    {
        /*
         * 行为
         */
        public abstract void action();
    }
}
