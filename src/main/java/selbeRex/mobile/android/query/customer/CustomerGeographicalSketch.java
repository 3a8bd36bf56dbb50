/*
 * Shows customers as markers on a Baidu map and lets the user narrow them by route weekday,
 * customer class and whether they have a fridge. Each of the three buttons opens its own
 * drop-down. Picking an item stores its title as the button text and its code as the button tag,
 * and getQueryCondition turns the three tags into a WHERE clause. DBHelper.queryCustomerByCon runs
 * that clause, displayCursor rebuilds overItemAry from the rows, and showMap replaces the map
 * overlay with one built from that list. The map engine held by MapManager is started in onResume,
 * stopped in onPause, and stopped and cleaned in onDestroy.
 */
package selbeRex.mobile.android.query.customer;

import android.app.Activity;
import android.database.sqlite.SQLiteCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.map.MapManager;
import selbeRex.mobile.android.apis.map.MapOverItem;
import selbeRex.mobile.android.apis.map.OverItemT;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.List;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;

public class CustomerGeographicalSketch extends Activity
{
	private static final String TAG = "CustomerGeographicalSketch";

	protected MapView mMapView;
	private	View	mPopView				= null;
	
	private Button weekBtn;
	private Button classBtn;
	private Button fridgeBtn;
	
	UIDropDownWindow weekDropDown;
	UIDropDownWindow classDropDown;
	UIDropDownWindow fridgeDropDown;
	
	SQLiteCursor cursor;
	String queryCon;
	
	/**
	 * Shared by displayCursor, which refills it after each query, and showMap, which hands it to a
	 * new OverItemT and picks the map centre from it; it must exist before either of them runs.
	 */
	public ArrayList<MapOverItem> overItemAry;
	/**
	 * 脚本OnCreate事件处理子
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapManager.setMapManager();
		GlobalInfo.getGlobalInfo().getActivityList().put(this, 4);
		setContentView(R.layout.extendmapview);
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(18);
		// The popup is added at the map's top-left with no geo position and starts hidden; it is
		// then passed to each OverItemT along with the map.
		mPopView 	= getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		weekBtn = (Button)this.findViewById(R.id.weekBtn);
		classBtn = (Button)this.findViewById(R.id.customerClassBtn);
		fridgeBtn = (Button)this.findViewById(R.id.fridgeBtn);
		// The first query runs with an empty condition, before any filter has been chosen.
		queryCon = new String();
		initWeekDrowdownList();
		initClassDrowdownList();
		initFridgeDrowdownList();
		
		weekBtn.setOnClickListener(listener);
		classBtn.setOnClickListener(listener);
		fridgeBtn.setOnClickListener(listener);
		
		//init data..
		overItemAry = new ArrayList<MapOverItem>();
		// showMap runs here on the still-empty list to install the overlay; displayCursor calls it
		// again once the rows are loaded.
		showMap();
		cursor = DBHelper.queryCustomerByCon(queryCon);
		displayCursor(cursor);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mPopView = null;
		mMapView	= null;
		
		weekDropDown = null;
		classDropDown = null;
		fridgeDropDown = null;
		// The field holds the cursor from the last query; it is closed here if still referenced.
		if(cursor != null)
		{
			cursor.close();
			cursor = null;
		}
		weekBtn = null;
		weekBtn = null;
		classBtn = null;
		fridgeBtn = null;
		if(overItemAry != null)
		{
			overItemAry.clear();
			overItemAry = null;
		}
		// The engine is touched only when the manager still holds an instance, and stop is called
		// before clean.
		if (MapManager.getMapManager().mBMapMan != null)
		{
			MapManager.getMapManager().mBMapMan.stop();
			MapManager.getMapManager().clean();
		}
		
	}

	/**
	 * Rebuilds the single marker overlay from overItemAry. When the list is not empty, the map is
	 * centred on the first item whose latitude and longitude both exceed 1 after scaling by 1E6;
	 * for example 31.2 becomes 31200000, while an item at 0,0 is skipped. If no item qualifies,
	 * the fixed default point is used. An empty list only triggers a redraw.
	 */
	private void showMap() {
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);  //得到需要标在地图上的资源
		// Without bounds the drawable has zero size; this sets it to its natural width and height.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //为maker定义位置和边界
		OverItemT overitem = new OverItemT(marker, this, overItemAry,mPopView,mMapView);   //用OverItemT写入

		// Clearing first keeps exactly one marker overlay on the map across repeated calls.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overitem); 
		mMapView.refresh();
		GeoPoint center = null;
		if(overItemAry !=null && overItemAry.size()>0)
		{
			if(overItemAry !=null && overItemAry.size()>0)
			{
				for(MapOverItem item:overItemAry)
				{
					if((item.mLat)*1E6>1&&(item.mLon)*1E6>1)
					{
						center = new GeoPoint((int)((item.mLat)*1E6),(int)((item.mLon)*1E6));
						break;
					}
				}
				if(center == null)
					center = new GeoPoint(39035667, 117683496);//默认中心坐标
				mMapView.getController().setCenter(center);  //地图移动到中心
			}
		}
		else
		{
			mMapView.postInvalidate();	
		}
	}
	
	/**
	 * Every weekday item shares one listener bound to weekDropDown, which is how ItemClickListener
	 * later tells which button to update.
	 */
	private void initWeekDrowdownList()
    {
    	if (weekDropDown == null)
    	{
    		weekDropDown = new UIDropDownWindow(this);
    	}
    	
    	List<ItemInfo> weekListItem = CustomerManagementUtils.getShowWeekdays(true);
    	ItemClickListener itemListener = new ItemClickListener(weekDropDown);
    	for (ItemInfo item : weekListItem)
    	{
    		DropDownItem dropdownItem = new DropDownItem(null, item.getText(), item.getCode(), itemListener);
    		weekDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	}
    }
	
	 /**
	  * Stops the map engine while the activity is in the background; onResume starts it again.
	  */
	 @Override
	    protected void onPause() {
	        if (MapManager.getMapManager().mBMapMan != null) {
	        	MapManager.getMapManager().mBMapMan.stop();
	        }
	        super.onPause();
	    }

	    @Override
	    protected void onResume() {
	        if (MapManager.getMapManager().mBMapMan != null) {
	            MapManager.getMapManager().mBMapMan.start();
	        }
	        super.onResume();
	    }
    
    private void initClassDrowdownList()
    {
    	if (classDropDown == null)
    	{
    		classDropDown = new UIDropDownWindow(this);
    	}
    	
    	// The class list depends on the current user's customerFlag; when it is null, the
    	// drop-down is created but stays empty.
    	List<ItemInfo> classListItem = CustomerManagementUtils.getAllClassInfo(GlobalInfo.getGlobalInfo().getCurrentUser().customerFlag,true);
    	if(classListItem!=null)
    	{
	    	ItemClickListener itemListener = new ItemClickListener(classDropDown);
	    	
	    	for (ItemInfo item : classListItem)
	    	{
	    		DropDownItem dropdownItem = new DropDownItem(null, item.getText(), item.getCode(), itemListener);
	    		classDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
	    	}
    	}
    }
    
    /**
     * Builds a fixed three-item list: an all item with code -1, which getQueryCondition ignores,
     * then the two labels with codes 0 and 1 taken from their array positions.
     */
    private void initFridgeDrowdownList()
    {
    	if (fridgeDropDown == null)
    	{
    		fridgeDropDown = new UIDropDownWindow(this);
    	}
      	ItemClickListener itemListener = new ItemClickListener(fridgeDropDown);
      	String[] text={"无","有"};
    	
    	DropDownItem dropdownItem = new DropDownItem(null, "全部", String.valueOf(-1), itemListener);
    	fridgeDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	
      	
    	for(int i=0;i<text.length;i++)
    	{
    		DropDownItem dropdownItem1 = new DropDownItem(null, text[i], String.valueOf(i), itemListener);
    		fridgeDropDown.addDropDownItem(dropdownItem1, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	}
    	
    }
    
    /**
     * Receives clicks from all three drop-downs and compares the sender with the three fields by
     * identity to pick the button that gets the item's title and code. After any choice the
     * condition is rebuilt from all three buttons and the map is queried again.
     */
    public class ItemClickListener implements View.OnClickListener
	{
		private UIDropDownWindow sender;
		
		public ItemClickListener(UIDropDownWindow sender)
		{
			this.sender = sender;
		}

		@Override
		public void onClick(View v)
		{
			DropDownItem item = (DropDownItem) v.getTag();
			if (sender == weekDropDown)
			{
				weekBtn.setText(item.getTitle());
				weekBtn.setTag(item.getCode());
			}
			else if (sender == classDropDown)
			{
				classBtn.setText(item.getTitle());
				classBtn.setTag(item.getCode());
			}
			else if (sender == fridgeDropDown)
			{
				fridgeBtn.setText(item.getTitle());
				fridgeBtn.setTag(item.getCode());
			}
			queryCon = getQueryCondition();
			cursor = DBHelper.queryCustomerByCon(queryCon);
			displayCursor(cursor);
		}
	}
    
    
    /**
     * Opens the drop-down matching the tapped button's id; any other id is ignored.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
	        switch (v.getId())
	        {
	        	case R.id.weekBtn:
	        		weekDropDown.show(v);
					break;
					
	        	case R.id.customerClassBtn:
	        		classDropDown.show(v);
					break;
					
	        	case R.id.fridgeBtn:
	        		fridgeDropDown.show(v);
					break;
					
	        	default:
	        		break;
			}		
		}
	};
	
	/**
	 * A filter is added only when its button text no longer equals the placeholder string and its
	 * tag is not -1. Starting with 1=1 lets every filter begin with and. Example: tags 3, A'B and
	 * 1 give where 1=1 and ROUTE_NUMBER=3 and CUST_CLASS_CODE='A''B' and _id in (select CUSTOMERID
	 * from assetcustomer).
	 */
	private String getQueryCondition(){
		StringBuffer con = new StringBuffer();
		String staticWeekStr = getString(R.string.static_week_text);
		String staticClassStr = getString(R.string.static_class_text);
		String staticFridgeStr = getString(R.string.static_fridge_text);
		String defaultTag = "-1";
		con.append(" where 1=1 ");
		if (!weekBtn.getText().equals(staticWeekStr) && !weekBtn.getTag().equals(defaultTag)) {
			con.append(" and  ROUTE_NUMBER=").append(weekBtn.getTag());
		}
		if (!classBtn.getText().equals(staticClassStr) && !classBtn.getTag().equals(defaultTag)) {
			// Single quotes in the class code are doubled so the value stays one SQL string
			// literal.
			con.append(" and CUST_CLASS_CODE='"+classBtn.getTag().toString().replace("'", "''")+"'");
		}
		if (!fridgeBtn.getText().equals(staticFridgeStr) && !fridgeBtn.getTag().equals(defaultTag)) {
			if(fridgeBtn.getTag().toString().equals("0"))//0 表示无冰柜
				con.append(" and  _id not in (select CUSTOMERID from assetcustomer)");
			else
				con.append(" and  _id in (select CUSTOMERID from assetcustomer)");
		}
		return con.toString();
	}
	
	/**
	 * Reads the title from column 0, the snippet from column 2, longitude from column 6 and
	 * latitude from column 7, so it relies on that column order from queryCustomerByCon. The list
	 * is cleared only when a cursor arrives; with a null cursor the previous markers are drawn
	 * again. The cursor is closed here, and showMap runs in both cases.
	 */
	private void displayCursor(SQLiteCursor cursor){
		if(cursor != null){
			Log.v("cursor num ", cursor.getCount()+"");
			overItemAry.clear();
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
						String title = cursor.getString(0);
						String snippet = cursor.getString(2);
						double lat = cursor.getDouble(7);
						double lon = cursor.getDouble(6);
						Log.e("lat", String.valueOf(lat));
						Log.e("lon", String.valueOf(lon));
						MapOverItem moi = new MapOverItem(title,snippet,lat,lon);
						overItemAry.add(moi);
				}
			}
			cursor.close();
		}
		showMap();
	}
	
	}
