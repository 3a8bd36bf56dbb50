/*
 * Table body drawn without its header row; a separate TableViewHead shows the header. drawHeads
 * does nothing and drawValue moves the start up by one rowHeight into the space the header would
 * take. In the first column, codes listed as new or requisite products are drawn in their
 * configured colours. updateDisplayNum writes "current/total" into the first header title and
 * passes it to the linked head view. Unit conversion runs only when both case and bottle units
 * were declared.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

/**
 * 表格视图表格体
 */
public class TableViewBody extends TableView {
	// 新产品显示颜色
	private int newProductColor;
	// 必买产品显示颜色
	private int requisiteProductColor;

	// 新产品代码清单
	private ArrayList<String> newProducts = new ArrayList<String>();

	// 必买产品代码清单
	private ArrayList<String> requisiteProducts = new ArrayList<String>();

	// 表格视图头
	private TableViewHead headView;

	public TableViewBody(Context context) {
		super(context);
	}

	public TableViewBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultIndexY = 0;
		indexY = 0;
		// 获取属性文件中配置的属性值
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.InputTableView);
		// 获取新产品与必买产品的显示颜色
			newProductColor = a.getInteger(R.styleable.InputTableView_new_product_color, Color.BLACK);
			// Both colours default to black when the attributes are absent.
			requisiteProductColor = a.getInteger(R.styleable.InputTableView_requesite_product_color, Color.BLACK);
		a.recycle();
	}

	/**
	 * 设置产品特性（新产品与必买产品）
	 *
	 * @param newProductList
	 * @param requisiteProductList
	 */
    public void setProductFeature(ArrayList<String> newProductList,
    		ArrayList<String> requisiteProductList) {
    	// Lists are kept by reference and checked with contains() while drawing, so neither may be
    	// null.
    	newProducts = newProductList;
    	requisiteProducts = requisiteProductList;
    }

    @Override
    protected void drawHeads(Canvas canvas) {
    	// 表格体不画表头
    }

    /**
     * 设置不同内容的颜色
     *
     * @param contentPaint 画笔
     *
     * @param showColIndex 画笔所画的列序号
     *
     * @param content 画笔所画的内容信息
     */

    protected void setContentColor(Paint contentPaint, int showColIndex, String content) {
    	// The requisite check runs second, so a code in both lists is drawn in the requisite
    	// colour.
    	if (showColIndex == 0) {
    		if (newProducts.contains(content)) {
    			contentPaint.setColor(newProductColor);
    		}
    		if (requisiteProducts.contains(content)) {
    			contentPaint.setColor(requisiteProductColor);
    		}
    	}
    }

    /**
     * 表格体没有表头行，绘制起点上移一行
     */
	protected void drawValue(Canvas canvas, float startRowX, float startColY) {
		// Without this shift the first data row would start one row down, under a header that is
		// never drawn.
		startColY = startColY - rowHeight;
		super.drawValue(canvas, startRowX, startColY);
	}

    /**
     * 在第一列表头中显示当前行序号/总行数
     */

    public void updateDisplayNum() {
    	// Shows a 1-based position, e.g. indexY 4 in 12 rows gives "5/12" and a title such as
    	// "Name(5/12)".
    	String displayNum = (indexY+1) + "/" + rowValues.length;
    	heads[0] = firstColumnTitleName + "(" + displayNum + ")";
		if(headView != null)
			headView.refresh(heads[0]);
		invalidate();
    }

    /**
     * 设置表头视图
     * @param headView
     */
    public void setHeadView(TableViewHead headView) {
    	this.headView = headView;
    }

    /**
     * 设置是否有箱和瓶单位
     *
     * @param hasCase
     * @param hasEach
     */
 private boolean hasCase=false;
 private boolean hasBottle=false;
 /**
  * The second argument is stored in hasBottle, which transferUoms reads.
  */
 public void setCaseEach(boolean hasCase,boolean hasEach){
	 this.hasCase=hasCase;
	 this.hasBottle=hasEach;
 }

    /** 同时有箱和瓶单位时才转换单位 */
	@Override
	protected void transferUoms() {
	   // Conversion needs both units; with either one missing the values stay as they are.
	   if(hasCase&&hasBottle){
		   super.transferUoms();
	   }
	}


}
