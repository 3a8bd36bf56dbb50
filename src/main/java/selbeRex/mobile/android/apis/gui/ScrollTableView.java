/*
 * Vertical scroll container holding a white LinearLayout with one TableViewBody of fixed height
 * tableView_height. Table data passes straight through to the body. The body reports focus moves
 * to a listener, and this view scrolls itself by one row when the focused row leaves the visible
 * area.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import selbeRex.mobile.android.apis.common.model.TableData;
import selbeRex.mobile.android.smartPhone.R;

/**
 * 滚动表格
 */
public class ScrollTableView extends ScrollView {
	/**
	 * Created in the constructor before initialize(), which adds it to the layout and attaches the
	 * focus listener.
	 */
	public TableViewBody tableViewBody ;
	private AttributeSet attrs;
	private Context mContext;
	
	public ScrollTableView(Context context) {
		this(context, null);
	}

	public ScrollTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		this.mContext=context;
		linearLayout=new LinearLayout(mContext, attrs);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		tableViewBody=new TableViewBody(context, attrs);
		initialize();
	}
	private LinearLayout linearLayout;
	/**
	 * Fixed pixel height of the table body, read when initialize() builds its layout parameters.
	 */
	public int tableView_height=283;
	private void initialize(){
		this.setFadingEdgeLength(0);
		// 获取资源文件中配置的属性值
		mContext.obtainStyledAttributes(attrs, R.styleable.InputTableView);
		// 配置表格视图表格体
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, tableView_height);
		
		tableViewBody.setPadding(2, 0, 2, 0);
		linearLayout.addView(tableViewBody, bodyParams);
		linearLayout.setBackgroundColor(Color.WHITE);
		this.addView(linearLayout);
		// listener is a field initializer, so it is already set when the constructor calls
		// initialize().
		tableViewBody.setOnCellFocusChangedListener(listener);
	}
	
	public void setTableData(TableData tableData) {
		// Tables of up to 10 rows pass false to the body and longer ones pass true.
		if(tableData.getRowvalues().length<=10){
			tableViewBody.setTableData(tableData,false);
		}else{
			tableViewBody.setTableData(tableData,true);
		}
		
	}
	
	public TableViewBody getTableViewBody(){
		return tableViewBody;
	}
	/**
	 * Keeps the focused row visible; rows are assumed to be laid out one after another from y = 0
	 * with equal height rowHeight.
	 */
	private TableView.OnCellFocusChangedListener listener = new TableView.OnCellFocusChangedListener() {
		
		@Override
		public void onFocusChanged(int direction,int index ,float rowHeight) {
			if(TableView.OnCellFocusChangedListener.ARROW_DOWN==direction){
				// Scrolls down one row, rounded up, when the bottom of the focused row falls below
				// the visible bottom. For example, rowHeight 30, height 283, scrollY 0 and index 9
				// give 300 > 283, so it scrolls by 30.
				if ((index+ 1 )* rowHeight > getHeight() + getScrollY()) {
					scrollBy(0, (int) Math.ceil(rowHeight));
				}
			}else if(direction==TableView.OnCellFocusChangedListener.ARROW_UP){
				if(getScrollY()>0){
					// With less than one row scrolled it returns exactly to the top; otherwise it
					// scrolls up one row only when the focused row's top is above the visible top.
					if(getScrollY() < rowHeight){
						scrollBy(0, -getScrollY());
					}else if(getScrollY() > index * rowHeight){
						scrollBy(0, -(int) Math.ceil(rowHeight));
					}
				}
			}
		}
	};

}
