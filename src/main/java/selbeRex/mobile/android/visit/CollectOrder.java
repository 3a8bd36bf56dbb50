/*
 * Shows the order collected for the selected customer as a product table with totals, and records
 * the delivery date, time slot and remark before the visit moves on. onCreate runs initTableData
 * first, which fills the table, sums the quantities and amount into fields, and writes them to the
 * shared callOrder in CallProcessControl.callProcessModel. initListViewData then shows those
 * totals and a delivery row. The delivery date and time views only exist once MySimpleAdapter
 * renders that row; the date picker and the drop-down write into them, and the Next handler reads
 * them back, validates, stores the result on callOrder and opens VisitBack or MeasureList.
 */
package selbeRex.mobile.android.visit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gui.TableView;
import selbeRex.mobile.android.apis.gui.UIRoundedListView;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.model.Customer;
import selbeRex.mobile.android.model.Product;
import selbeRex.mobile.android.smartPhone.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

public class CollectOrder extends BaseActivity {
	private static final String TAG = "CollectOrder";
	private CallOrder callOrder;
	private TableView tableView;
	private TextView deliveryDate;
	private TextView deliveryTime;
	UIDropDownWindow dropView;
	private EditText remark;
	private Spinner timeSpinner;
	private String dateStr = "";
	
	/**
	 * Parallel arrays: index i of deliverTimes is the time code for the label at index i of
	 * deliverTimeType. The drop-down and the label lookup in MySimpleAdapter both depend on their
	 * shared order and length.
	 */
	private String[] deliverTimes = new String[]{"00:00:00", "10:00:00", "12:00:00", "16:00:00"};
	private String[] deliverTimeType = new String[]{"", "上午", "中午", "下午"};
	
	/**
	 * Taken from the stored delivery row when row 1 is rendered, then replaced by drop-down picks;
	 * the Next handler appends it to the shown date.
	 */
	private String curSelectedTime = null;
	UITableView mTableView = null;
	/**
	 * totalCase, totalPC and totalCasePrice are only added to in initTableData and never reset, so
	 * they are correct only because that method runs once per activity instance.
	 */
	private int totalCase = 0;
	private int totalPC = 0;
	private float totalCasePrice = 0;
	/**
	 * Order time captured by initListViewData; the Next handler parses it with the same pattern to
	 * compare it with the delivery time.
	 */
	String orderDate=null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		GlobalInfo.STEP=Standard.VISIT_COLLECTORDER;
        super.onCreate(savedInstanceState);
        // IS_QUIT comes from BaseActivity; when it is set the screen closes without building any
        // views, and onStart and onResume repeat the same check.
        if(IS_QUIT){
        	this.finish();
        }else{
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setTheme(R.style.Theme_Default);
	        setContentView(R.layout.collectorder);
	        Log.i(TAG, "onCreate");
			mTableView = (UITableView) findViewById(R.id.table_id);
			TextView title = (TextView) findViewById(R.id.common_title_id);
	        title.setText(R.string.collect_order_title);
	        ImageButton back = (ImageButton) findViewById(R.id.common_back_id);
	        back.setOnClickListener(listener);
			ImageButton nextBtn = (ImageButton) findViewById(R.id.common_next_id);
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setOnClickListener(listener);
			Customer selectCustomer = CallProcessControl.callProcessModel.selectCustomer;
	    	 remark = (EditText) findViewById(R.id.remark);
	        // Order matters: initTableData computes the totals that initListViewData displays; if
	        // it returns early because there are no products, the totals shown stay 0.
	        initTableData();
	        initListViewData();
        }
    }

    @Override
	protected void onStart() {
    	Log.v(TAG, "onStart");
		super.onStart();
		if(IS_QUIT){
        	this.finish();
        }
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		if(IS_QUIT){
        	this.finish();
        }
	}
	
	private void initListViewData() {	
		// 初始化list1(客户)
		ArrayList<Map<String, String>> listData1 = new ArrayList<Map<String, String>>();
		HashMap<String, String> list1Map = new HashMap<String, String>();
		list1Map.put("title", "客户名称");
		list1Map.put("detail", CallProcessControl.callProcessModel.selectCustomer.customerName);
		listData1.add(list1Map);
		UIRoundedListView listView1 = (UIRoundedListView) findViewById(R.id.roundedListView1);
		listView1.initComponent(listData1, R.layout.listview_rounded_item,
				new String[] { "title", "detail" }, new int[] { R.id.title, R.id.detail });
		
		// 初始化list2(箱数、瓶数、金额)
		ArrayList<Map<String, String>> listData2 = new ArrayList<Map<String, String>>();
		HashMap<String, String> list2Map1 = new HashMap<String, String>();
		list2Map1.put("title", "箱数");
		list2Map1.put("detail", String.valueOf(totalCase));
		listData2.add(list2Map1);
		
		HashMap<String, String> list2Map3 = new HashMap<String, String>();
		list2Map3.put("title", "瓶数");
		list2Map3.put("detail", String.valueOf(totalPC));
		listData2.add(list2Map3);
		
		HashMap<String, String> list2Map2 = new HashMap<String, String>();
		list2Map2.put("title", "金额(元)");
		list2Map2.put("detail", new DecimalFormat("##0.00").format(totalCasePrice));
		listData2.add(list2Map2);
		
		UIRoundedListView listView2 = (UIRoundedListView) findViewById(R.id.roundedListView2);
		listView2.initComponent(listData2, R.layout.listview_rounded_item,
				new String[] { "title", "detail" }, new int[] { R.id.title, R.id.detail });
		
		orderDate = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		ArrayList<Map<String, String>> listData3 = new ArrayList<Map<String, String>>();
		HashMap<String, String> list3Map1 = new HashMap<String, String>();
		list3Map1.put("title", "订单时间");
		list3Map1.put("detail", orderDate);
		listData3.add(list3Map1);
		
		// With no stored delivery date, the first slot's time code is appended so the detail
		// always reads as date, space, time, which is the shape MySimpleAdapter splits on.
		String deliveryDate =  DateUtil.getFormatTime(1L,"yyyy-MM-dd");
		if(CallProcessControl.callProcessModel.callOrder.deliveryDate!=null){
			deliveryDate =CallProcessControl.callProcessModel.callOrder.deliveryDate;
		}else{
			deliveryDate+=" "+deliverTimes[0];
		}
		HashMap<String, String> list3Map2 = new HashMap<String, String>();
		list3Map2.put("title", "送货日期");
		list3Map2.put("detail", deliveryDate);
		listData3.add(list3Map2);
		
		UIRoundedListView listView3 = (UIRoundedListView) findViewById(R.id.roundedListView3);
		// This adapter renders row 0 as a plain row and row 1 with the clickable delivery date and
		// time views.
		MySimpleAdapter adapter = new MySimpleAdapter(this, listData3, R.layout.collect_order_delivery_date_item,
	                new String[] {"title", "detail" }, new int[] { R.id.title, R.id.detail });
		listView3.initComponent(adapter);
		
		SimpleAdapter listAdapter = (SimpleAdapter) listView3.getAdapter();
        if (listAdapter == null) {  
            return;  
        }  
        // Each getView call here has a null convertView, so row 1 also rebinds deliveryDate and
        // deliveryTime to the view being measured. Any later call with a null convertView rebinds
        // them again.
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
           View listItem = listAdapter.getView(i, null,listView3);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
    
        ViewGroup.LayoutParams params =listView3.getLayoutParams();  
        // params.height为所有子项高度之和，使列表完整显示
        params.height = totalHeight;  
        listView3.setLayoutParams(params);  
        listView3.invalidate();
        
        // Restoring the remark from the shared order keeps the text when the screen is opened
        // again for the same order.
        remark.setText(CallProcessControl.callProcessModel.callOrder.remark);
	}
	
	private void initTableData(){
		// Each code's description becomes a column header; an empty description hides that column.
		// The same flags go to getRowValue so that it builds the matching cells.
		String orderCSName = DBManager.getUMOSDescriptionByCode("ORCS");
		String giftCSName = DBManager.getUMOSDescriptionByCode("OPCS");
		String casePrice = DBManager.getUMOSDescriptionByCode("PRICE");
		String giftPCName = DBManager.getUMOSDescriptionByCode("OPPC");
		boolean hasOrdeCase =false,hasGiftCase =false,hasCasePrice=false,hasGiftPc=false;
		if(orderCSName.length()>0){
			hasOrdeCase=true;
		}	
		if(giftCSName.length()>0){
			hasGiftCase=true;
		}
		if(casePrice.length()>0){
			hasCasePrice=true;
		}
		if(giftPCName.length()>0){
			hasGiftPc=true;
		}
		
		callOrder = CallProcessControl.callProcessModel.callOrder;
		tableView = (TableView) findViewById(R.id.collect_table_id);
		
		ArrayList<String> heads= new ArrayList<String>();
		heads.add(getResources().getString(R.string.GENERAL_PRD));
		if(hasOrdeCase)heads.add(orderCSName);
		if(hasGiftCase)heads.add(giftCSName);
		if(hasGiftPc)heads.add(giftPCName);
		if(hasCasePrice)heads.add(casePrice);
		int orderCase,orderGift,orderPC;
		Product[] orderProducts = callOrder.getOrderProduct();
		// With no products the table is left empty and the shared totals are not written.
		if(orderProducts==null)return;
		int len =orderProducts.length;
			UITableData tableData = new UITableData(heads);
			UIRowValue[] showRows = new UIRowValue[len];
			for(int i=0;i<len;i++){
				// Each row is keyed by the product's _id.
				showRows[i]=new UIRowValue(orderProducts[i]._id,orderProducts[i].getRowValue(false,hasOrdeCase, hasGiftCase, hasCasePrice,null,hasGiftPc));
				orderCase = orderGift = orderPC=0;
				// An empty count counts as 0. Integer.parseInt throws NumberFormatException for
				// non-numeric text, and nothing in this method catches it.
				if(orderProducts[i].orderCase.length()>0){
					orderCase = Integer.parseInt(orderProducts[i].orderCase);
				}
				if(orderProducts[i].orderGiftCase!=null&&orderProducts[i].orderGiftCase.length()>0){
					orderGift = Integer.parseInt(orderProducts[i].orderGiftCase);
				}
				if(orderProducts[i].orderGiftPc!=null&&orderProducts[i].orderGiftPc.length()>0){
					orderPC = Integer.parseInt(orderProducts[i].orderGiftPc);
				}
				// Only ordered cases are priced, while gift cases still add to the case count.
				// Example: orderCase 3 at casePrice 12.5 with 1 gift case and 4 gift pieces adds
				// 37.5 to the amount, 4 to totalCase and 4 to totalPC.
				totalCasePrice+=(orderCase*orderProducts[i].casePrice);
				totalCase+=(orderCase+orderGift);
				totalPC+=orderPC;
			}
			tableData.setRowValues(showRows);
			mTableView.getTableView().setTableData(tableData);
			mTableView.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
			mTableView.getTableView().setNeedDrawColLine(false);
			mTableView.getTableView().initComponent();
			
			// totalQuantity includes gift cases because it is copied from totalCase.
			CallProcessControl.callProcessModel.callOrder.totalAmount = totalCasePrice;
			CallProcessControl.callProcessModel.callOrder.totalQuantity = totalCase;
	}
    
	private OnClickListener listener = new OnClickListener() {
		
		public void onClick(View v) {
			if(v.getId() == R.id.common_next_id){
				// An amount over 10,000,000 blocks moving on; the user only gets a toast.
				if(totalCasePrice >10000000){
					Toast.makeText(CollectOrder.this, "订单金额过大", Toast.LENGTH_SHORT).show();
				}else{
					// The second character of visitType picks the next screen: '2' goes to
					// VisitBack; any other value marks the order collected and goes to
					// MeasureList.
					char type = CallProcessControl.callProcessModel.visitType.toCharArray()[1];
					// This is written to the shared order before the check below, so a rejected
					// date still replaces the stored one. Dates from the picker have no leading
					// zeros; SimpleDateFormat, lenient by default, still parses them with this
					// pattern.
					CallProcessControl.callProcessModel.callOrder.deliveryDate=deliveryDate.getText().toString()+" "+curSelectedTime;
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date deliverDate= df.parse(CallProcessControl.callProcessModel.callOrder.deliveryDate);
						Date nowDate= df.parse(orderDate);
						// Only a delivery time strictly earlier than the order time is rejected;
						// an equal time passes. If parsing fails, the stack trace is printed and
						// the flow continues as if the check had passed.
						if(nowDate.getTime()>deliverDate.getTime()){
							Toast.makeText(CollectOrder.this, "送货日期不能小于下单日期", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
					// The remark is saved only after the date check passes.
					CallProcessControl.callProcessModel.callOrder.remark=remark.getText().toString();
					if(type == '2'){
						Intent intent = new Intent(CollectOrder.this, VisitBack.class);
						startActivity(intent);
					}else{
						CallProcessControl.callProcessModel.callOrder.setCollectedFlag(true);
						Intent intent = new Intent(CollectOrder.this, 
								MeasureList.class);
						startActivity(intent);
					}
				}
			}else if(v.getId() == R.id.common_back_id){
				CollectOrder.this.finish();
			}else if(v.getId() == R.id.delivery_date){
				 // 获得当前日期
		        int mYear = DateUtil.getDateTime(Calendar.YEAR);
		        int mMonth = DateUtil.getDateTime(Calendar.MONTH);
		        int mDay = DateUtil.getDateTime(Calendar.DATE);
		        
		        DatePickerDialog datePickerDialog = new DatePickerDialog(CollectOrder.this, mDateSetListener, mYear, mMonth, mDay);
		        datePickerDialog.show();
			}else if(v.getId() == R.id.delivery_time){
				// The drop-down is built once, on the first click, and reused. Its items follow
				// the order of the parallel arrays.
				if(dropView==null){
					dropView = new UIDropDownWindow(CollectOrder.this);
					// 循环添加items  
					for(int i=0;i<deliverTimeType.length;i++) {  
						//点击事件  
						final ItemClickListener icl = new ItemClickListener();
						DropDownItem di = new DropDownItem(null,deliverTimeType[i],deliverTimes[i], icl);  
						//将具体item对象添加到dropView（父窗口对象）中  
						//第一个参数为DropDownItem对象,第二个参数为dropdown_item自定义布局模板，第三个参数为布局模板中的view_icon对应的ID值，第四个为view_title对应的ID值  
						dropView.addDropDownItem(di, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
					} //end of 循环添加items
				}
				//放在OnClick事件中，用于展示效果，传递进去的参数为location view
				dropView.show(deliveryTime);
			}
		}
	};
	
	 /**
	  * Shows the clicked item's title but takes the time code from dropView's current selection,
	  * not from the clicked item itself.
	  */
	 public class ItemClickListener implements OnClickListener {  
	          public void onClick(View v) {  
	              DropDownItem item = (DropDownItem)v.getTag();  
	              String title = item.getTitle(); 
	              deliveryTime.setText(title);
	              curSelectedTime = dropView.getCurSelectedItem().getCode();
	          }//end of onClick  
	 }//end of ItemClickListener 
	 
	 DatePickerDialog.OnDateSetListener mDateSetListener = 
	        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	// DatePicker months are zero-based, hence the +1. Month and day are not
	            	// zero-padded here.
	            	dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
	            	updateDisplay(dateStr);
	            }
	    };

	    private void updateDisplay(String date) {	        
	    	deliveryDate.setText(date);
	    }
	    
	    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}
	public class MySimpleAdapter extends SimpleAdapter {
		/**
		 * A copy of the rows is kept so getView can read titles and details directly.
		 */
		List<? extends Map<String, ?>> data;
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are filled only when convertView is null; a recycled view is returned as it is.
			// Row 0 inflates the plain rounded layout instead of the delivery layout given to the
			// constructor.
			if (position == 0 && convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_rounded_item, null);
				String title = data.get(position).get("title").toString();
				String detail = data.get(position).get("detail").toString();
				((TextView) convertView.findViewById(R.id.title)).setText(title);
				((TextView) convertView.findViewById(R.id.detail)).setText(detail);
			}
			// Row 1 uses the delivery layout from the constructor and binds the activity's
			// deliveryDate and deliveryTime fields to its views. That binding is what the click
			// handlers and the Next handler read.
			if (position == 1 && convertView == null) {
				convertView = super.getView(position, convertView, parent);
				String title = data.get(position).get("title").toString();
				String[] times = data.get(position).get("detail").toString().split(" ");
				((TextView) convertView.findViewById(R.id.title)).setText(title);
				deliveryDate = ((TextView) convertView.findViewById(R.id.delivery_date));
				deliveryDate.setText(times[0]);
			    deliveryDate.setOnClickListener(listener);
			    curSelectedTime=times[1];
			    deliveryTime = ((TextView) convertView.findViewById(R.id.delivery_time));
			    deliveryTime.setText("");
			    
			    // If the stored time matches no slot, the label stays blank but curSelectedTime
			    // keeps the stored value.
			    for(int i=0;i<deliverTimes.length;i++){
			    	if(deliverTimes[i].equals(curSelectedTime)){
			    		deliveryTime.setText(deliverTimeType[i]);
			    		break;
			    	}
			    }    			
			    deliveryTime.setOnClickListener(listener);
			}
			return convertView;			
		}
	}
}
