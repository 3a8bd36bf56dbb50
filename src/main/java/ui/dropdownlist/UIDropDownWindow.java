/*
 * Builds a white, vertical, scrollable list of clickable rows inside the base popup and shows it
 * either below an anchor or in the middle of the screen. Each addDropDownItem call inflates a row
 * layout, fills in the item's icon and title, and stores the item as the row's tag. Every row
 * after the first is preceded by a one-pixel divider. A click records the item as the current
 * selection, forwards the click to the item's own listener, and then dismisses the popup. clean
 * empties the list and clears the selection.
 */
package ui.dropdownlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
  * 底部下拉窗口类  
*/
public class UIDropDownWindow extends BaseDropDownWindow {

	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mContentView;
	private ScrollView mScrollView;
	/**
	 * The last item clicked, or null before any click and after clean.
	 */
	private DropDownItem curSelectedItem;

	public UIDropDownWindow(Context context) {
		super(context);
		mContext = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 构造类似窗口的布局根视图
		mContentView = new LinearLayout(context);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setBackgroundColor(Color.WHITE);
		mContentView.removeAllViews();

		// ScrollView（防止内容超出屏幕的滚动窗口）
		mScrollView = new ScrollView(context);
		mScrollView.setVerticalScrollBarEnabled(false);
		// The ScrollView, not the list itself, becomes the popup content, so a list taller than
		// the screen can scroll.
		mScrollView.addView(mContentView);

		setRootContentView(mScrollView);
	}

	/**
	 * resource is the row layout, and view_icon and view_title are ids inside it. They must
	 * resolve to an ImageView and a TextView, or the casts or the calls on them fail.
	 */
	public void addDropDownItem(DropDownItem item, int resource, int view_icon, int view_title) {
		View itemLayout = mInflater.inflate(resource, null);

		ImageView leftIcon = (ImageView) itemLayout.findViewById(view_icon);
		TextView title = (TextView) itemLayout.findViewById(view_title);

		// 左侧图标
		if (item.getLeftIcon() == null) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setBackgroundDrawable(item.getLeftIcon());
		}

		title.setText(item.getTitle());

		itemLayout.setOnClickListener(new ItemClickListener());
		itemLayout.setTag(item);

		// A divider goes in only when the list already has children. Two items therefore give
		// three children (row, divider, row), and getContentViewCount counts the dividers too.
		if(mContentView.getChildCount() > 0) {
			LinearLayout splitView = new LinearLayout(mContext);
			splitView.setBackgroundColor(Color.parseColor("#e5e5d1"));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			splitView.setLayoutParams(params);
			mContentView.addView(splitView);
		}
		
		mContentView.addView(itemLayout);
	}

	/**
	 * Appends the view after the existing children, with no divider. It does not replace them.
	 */
	public void setContentView(View view) {
		mContentView.addView(view);
	}
	
	public int getContentViewCount() {
		return mContentView.getChildCount();
	}
	
	public void clean() {
		mContentView.removeAllViews();
		curSelectedItem = null;
	}

	/**
	 * 自定义的ItemListener
	 */
	public class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DropDownItem itemData = (DropDownItem) v.getTag();
			// The selection is stored before the item's listener runs, so getCurSelectedItem
			// already returns this item inside that listener.
			curSelectedItem = itemData;
			itemData.getItemClickListener().onClick(v);

			// The popup closes only after the item's listener has returned.
			dismiss();
		}
	}

	/**
	 * 显示在anchor的正下方，水平方向相对anchor居中
	 * 
	 * @param anchor 参考视图
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		// 主要获得x,y坐标，与自定义item在x方向上的偏移
		anchor.getLocationOnScreen(location);
		int anchorWidth = anchor.getWidth();
		int anchorHeight = anchor.getHeight();

		// 必须测量在前，测量宽度
		mContentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content is measured here because it has not been laid out before the first show. The
		// x value centers the popup on the anchor: an anchor at x 100 and 80 wide, with a popup
		// 200 wide, gives 100-(200-80)/2 = 40.
		int popupWidth = mContentView.getMeasuredWidth();

		// 设置显示的位置
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0]-(popupWidth-anchorWidth)/2, location[1] + anchorHeight);
	}
	
	/**
	 * 显示自定义Item的位置，位于屏幕中央位置
	 */
	public void showInScreenCenter(View anchor) {
		// The screen size comes from the default display, in pixels.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// 必须测量在前，测量宽度
		mContentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int popupWidth = mContentView.getMeasuredWidth();
		int popupHeight = mContentView.getMeasuredHeight();
		// The size falls back from measured size, to laid-out size, to the first child's layout
		// params when there is one.
		if (popupWidth == 0 || popupHeight == 0) {
			popupWidth = mContentView.getWidth();
			popupHeight = mContentView.getHeight();
		}
		if ((popupWidth == 0 || popupHeight == 0) && mContentView.getChildCount() > 0) {
			View childView = mContentView.getChildAt(0);
			popupWidth = childView.getLayoutParams().width;
			popupHeight = childView.getLayoutParams().height;
		}
		// For example, a 400x300 popup on a 1080x1920 display is placed at (340, 810).
		int x = (screenWidth-popupWidth)/2;
		int y = (screenHeight-popupHeight)/2;

		// 设置显示的位置
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
	
	public DropDownItem getCurSelectedItem(){
		return curSelectedItem;
	}
}
