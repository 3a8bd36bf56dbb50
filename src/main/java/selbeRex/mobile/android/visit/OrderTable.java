/*
 * Order-entry page of a visit that shows the visit's products in an editable numeric table, with
 * one tab per product category and a size-class dropdown to narrow the rows further. onStart runs
 * loadData (CPR config, pending quantities, products and the shared CallOrder), then setTable
 * (columns and row values), then initTabs, and tab or dropdown changes pass a product subset to
 * commonFilter, which rebinds the single shared table. All filtered views reuse the row objects in
 * mAllRowValues, so values typed under one tab survive a switch to another. The Next button runs
 * saveValue on a worker thread: copyValue moves every row into the CallOrder products, checkPrice
 * and checkValue validate them, and CollectOrder is started; failures come back through Handlers
 * as toasts. The column-index helpers must follow the column order setTable builds.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.model.PendingOrder;
import selbeRex.mobile.android.model.Product;
import selbeRex.mobile.android.smartPhone.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UIBaseTableView;
import ui.tableview.UIInputPanelTableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;

/**
 * 按产品类别分页显示的订单录入页面，点击"下一步"进入订单汇总
 */
public class OrderTable extends BaseTabActivity implements TabHost.TabContentFactory {

	
	ImageButton commonBackBtn;
	/**
	 * Title view of the parent activity, looked up in onResume; clicking it opens the size-class
	 * dropdown, which is also anchored to it.
	 */
	TextView mTitle;
		
	private static final String TAG = "OrderTable";
	/**
	 * Codes that filterProduct(String, byte) uses to choose which product field to compare.
	 */
	private static final byte CATEGORY = 11;
	private static final byte BRAND = 22;
	private static final byte FORM = 33;
	private TabHost mTabHost;
		
	private String customer_pdtlist_ID = "";
	/**
	 * Keyed by the product id string parsed to a long; loadPendingData fills it and initProduct
	 * copies caseNum into orderCase and eachNum into orderGiftCase.
	 */
	private HashMap<Long,PendingOrder> pendingOrderLists = new HashMap<Long,PendingOrder>();
	private UIInputPanelTableView inputPanelTableView;
	/**
	 * Keypad button ids handed to initComponent together with the input_panel layout each time
	 * commonFilter rebinds the table.
	 */
	private int[] panelBtnIds;
	
	private String giftCSName;
	/**
	 * Each flag turns true in setTable when the matching UMOS description is non-empty, and
	 * nothing sets it back to false; the flags decide both which columns exist and the indexes
	 * copyValue reads.
	 */
	private boolean hasOrdeCase,hasGiftCase,hasCasePrice,hasGiftPc;
	
	/**
	 * A LinkedHashMap keeps insertion order, so setCprProperty adds the CPR columns in the same
	 * order in which copyValue reads the input types back through values().toArray; CPR column i
	 * then matches cprInputTypes[i-1].
	 */
	private HashMap<String,Integer> cprInfo = new LinkedHashMap<String,Integer>();
	private ArrayList<String> reviewCPR = new ArrayList<String>();	//允许通过传阅补录CPR
	
	private UITableData tableData;
	/**
	 * Built only while null and then reused, so entered values persist across onStart;
	 * showRowValues holds a subset of these same objects.
	 */
	private UIRowValue[] mAllRowValues;
	private UIRowValue[] showRowValues;//显示在控件的产品集合
	
	private CallOrder callOrder;
	private Product[] products,showProducts;//重新定义一个showProducts，用于显示真实的产品集合
    /**
     * Product id strings from the customer's last visit, or null when none of them match a current
     * product.
     */
    private ArrayList showProductList;//用于上次访问时，没有被visible的产品列在self list上
	/**
	 * FINISHPAGE matches case 1 of the class handler, which shows the message that gift bottles
	 * alone may not be ordered.
	 */
	private static final int CHANGETAB = 0,FINISHPAGE=1;
	/**
	 * Incremented for every new CallOrder and appended to its order number.
	 */
	private int num;
	
	private boolean distributionCol = false; //标示是否存在分销类cpr
	
	HashMap<String, String> categorys = null;
	HashMap<String, String> brands = null;
	HashMap<String, String> forms = null;
	
	/**
	 * Created during construction on the main thread, so copyValue, which saveValue runs on a
	 * worker thread, can post toasts here: 1 when gifts are entered with no cases, 10 when a case
	 * price is empty (productName names the product).
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(OrderTable.this, "不允许只下赠瓶", Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(OrderTable.this, productName+"箱价不能为空!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalInfo.STEP = Standard.VISIT_ORDERTABLE;
		super.onCreate(savedInstanceState);
		// IS_QUIT comes from the base activity; once it is set, the page closes instead of
		// building its views.
		if(IS_QUIT){
			this.finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Log.v(TAG, "start to load "+System.currentTimeMillis());
			setContentView(R.layout.ordertable);
			Log.v(TAG, "onCreate");
			// Without products the page goes to VisitBack and finishes, and mTabHost stays null,
			// so onStart and onResume do nothing more.
			if(CallProcessControl.callProcessModel.products != null
					&& CallProcessControl.callProcessModel.products.length != 0){
				mTabHost = getTabHost();
				mTabHost.setOnTabChangedListener(new TabsChangeListener());
			}else{
				Intent intent = new Intent(this,VisitBack.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(IS_QUIT){
			this.finish();
		}else if(mTabHost != null){
			// Clearing the size class makes each return to the page filter by category alone.
			mCurSizaId = null;
			// The order matters: setTable needs the products and cprInfo that loadData fills, and
			// tab changes during initTabs filter through tableData and inputPanelTableView, which
			// setTable creates.
			loadData();
			setTable();
			initTabs();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		if(mTabHost != null){
			Activity parent = getParent();
			if(parent != null){
				// The Next button and the title live in the parent activity's layout, so they are
				// looked up through getParent and wired to this page's listener.
				ImageButton nextBtn = (ImageButton)parent.findViewById(R.id.common_next_id);
				nextBtn.setVisibility(View.VISIBLE);
				
				nextBtn.setOnClickListener(listener);
				mTitle = (TextView)getParent().findViewById(R.id.common_title_id);
				mTitle.setText("规格类别  ▼");
				mTitle.setOnClickListener(listener);
				
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	}
	     
	public void initTabs(){
		
		if(mTabHost != null){
			// onStart runs this again on every return to the page, so the old tabs go first.
			mTabHost.clearAllTabs();
			// Column 0 of each row is the category code, used as the tab tag and later as the
			// filter key; column 1 is the label.
			SQLiteCursor cursor = DBHelper.getCategoryList();
			String code,name;
			while(cursor.moveToNext()){
				code = cursor.getString(0);
				name = cursor.getString(1);
				
				TabHost.TabSpec spec = mTabHost.newTabSpec(code);
				
				RelativeLayout tableStyle = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.order_tab_spec, null);
				TextView textLable = (TextView) tableStyle.findViewById(R.id.txt_name);
				textLable.getPaint().setFakeBoldText(true);
				textLable.setText(name);
				spec.setIndicator(tableStyle);
				
				// createTabContent returns the same inputPanelTableView for every tag, so all tabs
				// share one table and differ only in the rows commonFilter sets.
				spec.setContent(this);
				mTabHost.addTab(spec);
				
			}
			cursor.close();
			
		}
		
	}
	/**
	 * 初始化table控件
	 */
	private void setTable(){
		// A new table view is made on every onStart; the row values themselves are kept in
		// mAllRowValues.
		inputPanelTableView = new UIInputPanelTableView(this);
		inputPanelTableView.getTableView().setShowKeyBoard(false);
		
		// An empty description means the column is not shown: ORCS order cases, OPCS gift cases,
		// OPPC gift pieces, PRICE case price.
		String orderCSName = DBManager.getUMOSDescriptionByCode("ORCS");
		giftCSName = DBManager.getUMOSDescriptionByCode("OPCS");
		String giftPCName = DBManager.getUMOSDescriptionByCode("OPPC");
		String casePrice = DBManager.getUMOSDescriptionByCode("PRICE");
		
		if(orderCSName.length()>0){
			hasOrdeCase = true;
		}
		if(giftCSName.length()>0){
			hasGiftCase = true;
		}
		if(giftPCName.length()>0){
			hasGiftPc = true;
		}
		if(casePrice.length()>0){
			hasCasePrice = true;
		}
		
		// Column order is the product name label, then one column per CPR entry, then the optional
		// order case, gift case and gift piece number columns and a float case price column; the
		// getXxxNum helpers depend on this order.
		ArrayList<String> headName = new ArrayList<String>();
		headName.add(getString(R.string.ORDERTABLE_PDT_NAME));
		ArrayList<Integer> inputType = new ArrayList<Integer>();
		inputType.add(UITableData.TYPE_LABEL);
		//add cpr column
		this.setCprProperty(headName,inputType);
		
		if(hasOrdeCase){
			headName.add(orderCSName);
			inputType.add(UITableData.ANSWER_TYPE_NUMBER);
		}
		if(hasGiftCase){
			headName.add(giftCSName);
			inputType.add(UITableData.ANSWER_TYPE_NUMBER);
		}
		
		if(hasGiftPc){
			headName.add(giftPCName);
			inputType.add(UITableData.ANSWER_TYPE_NUMBER);
		}
		
		if(hasCasePrice){
			headName.add(casePrice);
			inputType.add(UITableData.ANSWER_TYPE_FLOAT);
		}

		tableData = new UITableData(headName,inputType);
		
		// Stays non-null after the first build, after getDataCallBack restores it from the session
		// table, or until clearPendingData resets it, so values already entered are not
		// overwritten by fresh product data.
		if(mAllRowValues ==null)
		{
			int len = products.length;
			mAllRowValues = new UIRowValue[len];
			for(int i=0;i<len;i++){
				// Product.getRowValue receives the same flags and cprInfo used for the headers, so
				// each row's value array lines up with the columns built above.
				mAllRowValues[i] = new UIRowValue(products[i]._id,products[i].getRowValue(true, hasOrdeCase, hasGiftCase, hasCasePrice, cprInfo,hasGiftPc));
				if(products[i].newProduct>0){
					mAllRowValues[i].setTextColor(Color.BLUE);
				}
				// Red is applied after blue, so a product that is both new and must-sell shows in
				// red.
				if(products[i].mustProduct){
					mAllRowValues[i].setTextColor(Color.RED);
				}
			}
		}
		
		// Keeps, in mAllRowValues order, the rows whose id string is in the last-visit list; the
		// target array is sized from that list.
		if(showProductList!=null && showProductList.size()>0){
			showRowValues = new UIRowValue[showProductList.size()];
			Vector vector = new Vector();
			for (UIRowValue rowValue : mAllRowValues) {
				if(showProductList.contains(String.valueOf(rowValue.getId()))){
					vector.add(rowValue);
				}
			}
			
			vector.copyInto(showRowValues);
		}else{
			showRowValues = mAllRowValues;
		}
        
        panelBtnIds = new int[]{
        		R.id.button_0,
        		R.id.button_1,
        		R.id.button_2,
        		R.id.button_3,
        		R.id.button_4,
        		R.id.button_5,
        		R.id.button_6,
        		R.id.button_7,
        		R.id.button_8,
        		R.id.button_9,
        		R.id.button_dot,
        		R.id.button_clear,
        		};
        
        inputPanelTableView.getTableView().setTableHeadBgResId(R.drawable.tbhead_bg);
	}
	/**
	 * 初始化待定订单中的产品
	 */
	private void loadPendingData(){
		
		boolean existRecord = false;

		// Each cursor row gives the product id as a string, then the case count and the piece
		// count.
		SQLiteCursor cursor = DBManager.getPendingOrder(CallProcessControl.getVisitID());
		String productID;
		int caseNum;
		int eachNum;
		while (cursor.moveToNext()) {
			productID = cursor.getString(0);
			caseNum = cursor.getInt(1);
			eachNum = cursor.getInt(2);
			PendingOrder pendingOrder = new PendingOrder(productID,caseNum,eachNum);
			pendingOrderLists.put(Long.parseLong(productID), pendingOrder);
			existRecord = true;
		}
		cursor.close();
		
		// Once at least one pending row has been read, the model's pending order data is deleted,
		// so these quantities are applied only once.
		if(existRecord){
			CallProcessControl.callProcessModel.deletePendingOrderData();
		}
		
	}
	/**
	 * 初始化产品的待定订单数量及CPR信息
	 */
	private void initProduct(){
		// Products are taken from the model only when loadData has not already set them from an
		// existing CallOrder.
		if(products == null){
			products = CallProcessControl.callProcessModel.products;
		}
		if(products != null && products.length>0){
			
			Product product;
			int len = products.length;
			Set<Long> pendingProductIDs = pendingOrderLists.keySet();
			for(int i=0;i<len;i++){
				product = products[i];
				if(pendingProductIDs.contains(product._id)){
					PendingOrder pendingOrder = pendingOrderLists.get(product._id);
					// Example: a pending row with caseNum 3 and eachNum 0 sets orderCase "3" and
					// orderGiftCase "0".
					product.orderCase = String.valueOf(pendingOrder.caseNum);
					product.orderGiftCase = String.valueOf(pendingOrder.eachNum);
				}
				//加载产品CPR信息
				product.initCpr(cprInfo,CallProcessControl.callProcessModel.selectCustomer.customerID,reviewCPR,CallProcessControl.callProcessModel.isPending);
			}
			
		}else {
			// With no products there is nothing to order, so the page closes.
			finish();
		}
			
	}
	/**
	 * 第二次访问时，读取最后一次访问的产品清单
	 */

	public void loadShowProduct(){
		
		showProductList = DBManager.getLastTimeProductList(CallProcessControl.callProcessModel.selectCustomer.customerID);
		
		ArrayList currentShowProductList = new ArrayList();
		
		int size = showProductList.size();
		if(size>0){
			// Keeps only products present both now and in the last-visit list. Example: last visit
			// ids "5", "7", "9" and current products 5 and 7 give two showProducts and the list
			// ["5", "7"]; if nothing matches, the list becomes null and all products are shown.
			Vector vector = new Vector();
			for (Product product : products) {
				if(showProductList.contains(String.valueOf(product._id))){
					vector.add(product);
					currentShowProductList.add(String.valueOf(product._id));
				}
			}
			
			if(vector.size()>0){
				showProducts = new Product[vector.size()];
				vector.copyInto(showProducts);
				showProductList = currentShowProductList;
			}else{
				showProductList = null;
				showProducts = products;
			}
			
		}else{
			showProductList = null;
			showProducts = products;
		}
	}
	/**
	 * 根据所选的条码，来过滤数据
	 * @param barCode
	 */
	private void filterProduct(String barCode){
		// Exact barcode match; the only caller in this page is onActivityResult.
		int length = products.length;
		ArrayList<Product> arrayList = new ArrayList<Product>();
		for (Product product : products) {
			if(barCode.equals(product.barCode)){
				arrayList.add(product);
			}
		}
		
		commonFilter(arrayList);
	}
	
	private String mCurCategoryCode = null;
	private String mCurSizaId = null;
	/**
	 * Both conditions must hold: the trimmed category code (null counts as empty) equals
	 * categoryCode, and sizaId equals the product's size class; callers pass only a non-null
	 * sizaId other than "-1".
	 */
	private void filterProductBySizaClass(String categoryCode, String sizaId){
		int length = products.length;
		if(categoryCode == null)
			categoryCode = "";
		ArrayList<Product> arrayList = new ArrayList<Product>();
		String mGoodCategoryCode;
		for (Product product : products) {
			mGoodCategoryCode = product.categoryCode;
			if(mGoodCategoryCode == null)
				mGoodCategoryCode = "";
			if((categoryCode != null && categoryCode.equals(mGoodCategoryCode.trim())) 
					&& sizaId.equals(product.sizaId)){
				arrayList.add(product);
			}
		}
		
		commonFilter(arrayList);
	}
	
	/**
	 * 根据类别过滤产品
	 * @param id,品牌或者类别的编码
	 * @param type,按照品牌或者类别过滤
	 */
	private void filterProduct(String id,byte type)
	{
		int num = products.length;
		ArrayList<Product> arrayList = new ArrayList<Product>();
		for(int i=0;i<num;i++)
		{
			// CATEGORY treats a null category code as empty, while BRAND and FORM call trim on the
			// product field directly, so they expect brandCode and formCode to be non-null.
			switch (type) {
			case CATEGORY:
				{
					
					String mGoodCategoryCode = products[i].categoryCode;
					if(mGoodCategoryCode == null)
						mGoodCategoryCode = "";
					if(id != null && id.equals(mGoodCategoryCode.trim()))
					{
						Log.v(TAG, products[i]._id+"="+"products[i].categoryCode = "+products[i].categoryCode);
						arrayList.add(products[i]);
					}
					
				}
				break;
			case BRAND:
				{
					Log.v(TAG, "products[i].brandCode = "+products[i].brandCode);
					if(id.equals(products[i].brandCode.trim())){
						arrayList.add(products[i]);
					}
				}
				break;
			case FORM:
				{
					Log.v(TAG, "products[i].formCode = "+products[i].formCode);
					if(id.equals(products[i].formCode.trim())){
						arrayList.add(products[i]);
					}
				}
				break;
			}
		}
		
		commonFilter(arrayList);
	}
	
	private void filterDistribution(){
		
		ProgressDialog progressDialog = new ProgressDialog(this);  
		progressDialog.setMessage(getResources().getString(R.string.ORDERTABLE_WAIT));
		progressDialog.setCancelable(false);
		progressDialog.show();
		final ArrayList<Product> arrayList = new ArrayList<Product>();
		Handler handler = new Handler(){  
            public void handleMessage(Message msg) { 
                if(msg.what ==2){  
                	progressDialog.dismiss();
                    commonFilter(arrayList);                                        
                }  
            }  
        };  
          
        new Thread() {  
            public void run() {  
                try{
                	copyValue();//copy from table view to object
                }
                catch (Exception e ) { 
                	e.printStackTrace();
                }
                
                for(Product product : callOrder.products){
                	if(product.distribution){//if product is distribution
                		arrayList.add(product);
                	}
                }
                handler.sendEmptyMessage(2);  
            }  
        }.start(); 
        
		
	}
	
	
	/**
	 * 根据所选产品过滤数据
	 * @param arrayList
	 */
	private void commonFilter(ArrayList<Product> arrayList){
		// Result rows follow mAllRowValues order rather than arrayList order; setting j to
		// showPdtNum ends the inner search at the first match. The table data, text sizes,
		// listener and keypad are rebound on each call.
		int k;
		Vector rowValueList = new Vector();
		int showRow = mAllRowValues.length;
		int showPdtNum = arrayList.size();
		for(k=0;k<showRow;k++)
		{
            for(int j=0;j<showPdtNum;j++)
            {
            	
            	if(mAllRowValues[k].getId() == arrayList.get(j)._id)
            	{
            		rowValueList.add(mAllRowValues[k]);
            		j = showPdtNum;
            		Log.v(TAG, "k = "+k+" ");
            	}
            }
		}
		Log.v(TAG, "rowValueList.size() = "+rowValueList.size());
		showProducts = null;
		showProducts = new Product[arrayList.size()];
		arrayList.toArray(showProducts);
		showRowValues = new UIRowValue[rowValueList.size()];
		rowValueList.copyInto(showRowValues);
		// The subset holds the same UIRowValue objects as mAllRowValues, so edits made in the
		// table land in the full set that copyValue reads.
		tableData.setRowValues(showRowValues);
		inputPanelTableView.getTableView().setHeadTextSize(16);
		inputPanelTableView.getTableView().setRowTextSize(15);
		inputPanelTableView.getTableView().setTableData(tableData);
		inputPanelTableView.getTableView().setViewListener(viewClickListener);
        inputPanelTableView.initComponent(R.layout.input_panel,panelBtnIds);
	}
	
	private UIViewListener viewClickListener = new UIViewListener(){

		@Override
		public void onCellClicked(int inputType, int colIndex, int rowIndex,
				String cellValue, UIBaseTableView curTableView) {
			
			// Image cells in column 1 open the promotion rules of the row's product when the cell
			// is not empty. The row id comes from the data currently set on the table, so rowIndex
			// refers to the filtered rows.
			if(inputType == UITableData.TYPE_IMAGE){
				// Only a non-empty image cell in column 1 opens a dialog, and only when the model
				// has a promotion map.
				if(colIndex == 1 && CallProcessControl.callProcessModel.promotionProduct!=null && cellValue.length()>0){
					// The row is looked up in the data currently set on the table, because
					// rowIndex counts the filtered rows.
					long id = inputPanelTableView.getTableView().getTableData().getRowValues()[rowIndex].getId();
					
					ArrayList<String> arys = CallProcessControl.callProcessModel.promotionProduct.get(id);
					
					StringBuilder sb = new StringBuilder();
					for (String string : arys) {
						sb.append(string);
						sb.append("\n");
					}
					new AlertDialog.Builder(OrderTable.this)
					.setTitle("促销规则")
					.setMessage(sb.toString())
					.setPositiveButton("确定", null).show();
					
				}
			}
			
		}

		@Override
		public boolean onTableViewTextChanged(int colIndex, int rowIndex,
				String newText, String cellValue,
				UIBaseTableView curTableView, boolean back) {

			// When back is false and the cell already holds five or more characters, the new text
			// is refused; for example, a sixth digit after "12345" is rejected.
			if(cellValue.length()>=5 && !back){
				return false;
			}
			return super.onTableViewTextChanged(colIndex, rowIndex, newText, cellValue,
					curTableView, back);
		}
	};
	
	/**
	 * Column positions within each row's values, used by copyValue; -1 means the column is not in
	 * the table. They follow setTable's order: name, the CPR columns, order case, gift case, gift
	 * pieces, case price.
	 */
	private int getOrderNum(){
		return hasOrdeCase ? cprInfo.size() + 1 : -1;
	}
	
	private int getGiftNum(){
		return hasGiftCase ? cprInfo.size() + 1 + (hasOrdeCase ? 1 : 0) : -1;
	}
	
	private int getGiftPCNum(){
		return hasGiftPc ? cprInfo.size() + 1 + (hasOrdeCase ? 1 : 0) + (hasGiftCase ? 1 : 0) : -1;
	}
	
	/**
	 * Example: two CPR columns and all four flags give order case 3, gift case 4, gift pieces 5
	 * and case price 6; with no order-case column, gift case moves to 3.
	 */
	private int getCaseNum(){
		return hasCasePrice ? cprInfo.size() + 1 + (hasOrdeCase ? 1 : 0) + (hasGiftCase ? 1 : 0) + (hasGiftPc ? 1 : 0) : -1;
	}
	/**
	 * 从视图中取值到计算对象
	 */
	private boolean copyValue() throws Exception{
		ArrayList<String> headNames = tableData.getHeadNames();
		boolean hasCase = false;
		boolean hasGift = false;
		int colOrderNum = getOrderNum();
		int colGiftNum = getGiftNum();
		int colCaseNum = getCaseNum();
		int colGiftPC = getGiftPCNum();

		Integer[] cprInputTypes = new Integer[cprInfo.size()];
		cprInfo.values().toArray(cprInputTypes);

		// Walks every row, not just the filtered ones, so values typed under other tabs are copied
		// too; break stops at the first product with the row's id.
		for (UIRowValue rowValue : mAllRowValues) {
			for (Product orderProduct : callOrder.products) {
				if (orderProduct._id == rowValue.getId()) {
					String[] values = rowValue.getValues();
					if (values != null) {
						if (colOrderNum != -1) {
							orderProduct.orderCase = values[colOrderNum];
							// hasCase turns true as soon as any product has a non-empty order
							// case.
							if (orderProduct.orderCase.length() > 0) {
								hasCase = true;
							}
						}
						if (colGiftNum != -1) {
							orderProduct.orderGiftCase = values[colGiftNum];
						}
						if(colGiftPC != -1){
							orderProduct.orderGiftPc = values[colGiftPC];
							if (orderProduct.orderGiftPc.length() > 0) {
								hasGift = true;
							}
						}
						
						if (colCaseNum != -1) {
							
							// An empty case price stops the whole copy with message 10; products
							// already handled keep their new values and later ones are left
							// unchanged. Non-numeric text makes Float.parseFloat throw to the
							// caller.
							if(values[colCaseNum].equals("")){
								productName = orderProduct.name;
								p_up = orderProduct.up;
								p_down = orderProduct.down;
								handler.sendEmptyMessage(10);
								return false;
							}
							orderProduct.casePrice = Float.parseFloat(values[colCaseNum]);
						}

						//get cpr result				
						for(int i=1;i<cprInfo.size()+1;i++){
							
							// Image columns are not copied into cprResult; clicking them
							// shows promotion rules instead.
							if(cprInputTypes[i-1].intValue() != UITableData.TYPE_IMAGE){
								orderProduct.cprResult.put(headNames.get(i), values[i]);
							}
							
							if( values[i] != null && !"".equals(values[i])){
								Log.e("crpResult", i+":"+values[i]);
							}
						}
					}
					
					break;
				}
			}
		}

		
		// Only gift pieces count as a gift here. Example: gift pieces "2" on a product while every
		// order case is empty posts message 1 and returns false.
		if(!hasCase){//如果没有订箱产品
			if(hasGift){//如果存在赠送，则提示
				handler.sendEmptyMessage(FINISHPAGE);
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 carries the barcode in the "resultCode" extra, and the rows are filtered
		// to products with that barcode.
		if(resultCode == 11){
			String result = data.getStringExtra("resultCode");
			Log.v(TAG, "result = "+result);
			filterProduct(result);
		}		
	}
	
	/**
	 * 从local db中读出cpr属性
	 */
	private void loadCprProperty(){
		
		Log.v(TAG, "free Memory "+Runtime.getRuntime().freeMemory());
		Log.v(TAG, "maxMemory "+Runtime.getRuntime().maxMemory());
		Log.v(TAG, "totalMemory "+Runtime.getRuntime().totalMemory());

		boolean distribution = false;
		try{
		// Cursor columns: CPR name, input type, review flag, week day, month day.
		SQLiteCursor cursor = DBManager.getCprConfig();

		
		while(cursor.moveToNext()){
			
			String cprName = cursor.getString(0);
			Integer inputType = cursor.getInt(1);
			String reviewFlag = cursor.getString(2);
			Integer weekDay = cursor.getInt(3);
			Integer monthDay = cursor.getInt(4);
			
			// Only CPR rows accepted by DateUtil for their week day and month day become columns.
			// Single and multiple choice input types mark a distribution column. The review flag
			// must be exactly "True".
			if(DateUtil.compareWeekDayAndMonthDay(weekDay, monthDay)){
				cprInfo.put(cprName, inputType);
				if(inputType.intValue() == UITableData.ANSWER_TYPE_SINGLE || inputType.intValue() == UITableData.ANSWER_TYPE_MULTIPLE){
					distribution = true;
				}
				if("True".equals(reviewFlag)){
					reviewCPR.add(cprName);
				}
			}
		}
		cursor.close();
		
		// Set only after the whole cursor has been read; an exception leaves the previous value
		// and is just printed.
		distributionCol = distribution;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setCprProperty(ArrayList<String> heads,ArrayList<Integer> inputTypes){
		
		Set<String> cprNames = cprInfo.keySet();
		for (String name : cprNames) {
			heads.add(name);
			inputTypes.add(cprInfo.get(name));
		}
	}
	
	/**
	 * Written on the worker thread by copyValue and checkPrice and read by the handlers when they
	 * build their toasts.
	 */
	private String productName;
	private float p_up,p_down;
	private void saveValue(){
		
		ProgressDialog progressDialog = new ProgressDialog(this);  
		progressDialog.setMessage(getResources().getString(R.string.ORDERTABLE_SAVE)); 
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Created on the UI thread when Next is clicked; 1 shows the save error text, 2 closes the
		// dialog, 3 reports a failed case check, 4 reports a price out of range.
		Handler handler = new Handler(){  
            public void handleMessage(Message msg) { 
                if(msg.what ==1){  
                	progressDialog.setMessage(getResources().getString(R.string.ORDERTABLE_SAVE_ERR));
                }else if(msg.what ==2){  
                	if(progressDialog.isShowing()){
                		progressDialog.dismiss();
                	}
                }else if(msg.what ==3){  
                	String errorMessage = getString(R.string.ORDERTABLE_SAVE_DATA_ERR);
                	if(progressDialog.isShowing()){
                		progressDialog.dismiss();
                	}
                	Toast.makeText(OrderTable.this, errorMessage, 1000).show();
                }else if(msg.what ==4){  
                	if(progressDialog.isShowing()){
                		progressDialog.dismiss();
                	}
                	Toast.makeText(OrderTable.this, productName+"上浮动是:"+p_up+"下浮动是:"+p_down, Toast.LENGTH_LONG).show();
                }                
            }  
        };  
          
        new Thread() {  
            public void run() {  
                try{
                	// Steps run in order: copy the table into the order, check prices, check the
                	// case totals, then publish the order and open CollectOrder.
                	boolean isOK = copyValue();
                	if(!isOK){
                		return;
                	}
             
                	//调用产品价格范围验证
                	boolean result = checkPrice();
            		if(!result){
            			handler.sendEmptyMessage(4);
            			return;
            		}   
					result = checkValue();
					if(!result){
						handler.sendEmptyMessage(3);
						return;
					}
					CallProcessControl.setCallOrder(callOrder);
					Intent intent = new Intent(OrderTable.this,CollectOrder.class);
					startActivity(intent);
                }
                catch (Exception e ) {  
                	e.printStackTrace();
                	handler.sendEmptyMessage(1);  
                }
                finally {  
                    // Sent after every path, including the early returns and exceptions, so the
                    // progress dialog always closes.
                    handler.sendEmptyMessage(2);  
                }  
              
            }  
        }.start();  
	}
	/**
	 * 验证订货箱数是否大于赠送箱数
	 * @return
	 */
	
	private boolean checkValue(){
		// Sums order cases and gift cases over callOrder.getOrderProduct and requires strictly
		// more ordered cases. Example: 3 ordered and 1 gift passes; 2 and 2, or 0 and 0, fails;
		// null products pass.
		boolean result = true;
		Product[] products = callOrder.getOrderProduct();
		if(products != null){
			int orderdCase = 0;
			int orderGiftCase = 0;
			for(Product p : products){
				if(p.orderCase.length()>0){
					orderdCase += Integer.parseInt(p.orderCase);
				}
				if(p.orderGiftCase.length()>0){
					orderGiftCase += Integer.parseInt(p.orderGiftCase);
				}
			}
			if(orderdCase<=orderGiftCase){
				result = false;
			}else {
				result = true;
			}
		}
		
		
		return result;
	}
	
	/**
	 * 验证箱价是否在产品价格浮动范围内
	 */
	private boolean checkPrice(){
		// Each case price must lie between plainPrice - down and plainPrice + up. Example: plain
		// price 50, up 5, down 3 allows 47 to 55; 46 fails and records the product's name and
		// limits for message 4. With no products the check passes.
		boolean result = false;
		Product[] products = callOrder.getOrderProduct();
		if(products != null){
			float upordown;
			for (int i=0;i<products.length;i++){
				upordown = products[i].casePrice;
				if(String.valueOf(products[i].up).equals("")){
					products[i].up = 0f;
				}
				if(String.valueOf(products[i].down).equals("")){
					products[i].down = 0f;
				}
				if(upordown < (products[i].plainPrice-products[i].down)){
					productName = products[i].name;
					p_up = products[i].up;
					p_down = products[i].down;
					return result;
				}else if(upordown >(products[i].plainPrice+products[i].up)){
					productName = products[i].name;
					p_up = products[i].up;
					p_down = products[i].down;
					return result;					
				}else if(String.valueOf(upordown).equals("")){
					productName = products[i].name;
					p_up = products[i].up;
					p_down = products[i].down;
					return result;					
				}
				
			}
		}
		
		return true;
		
	}
	private LoadDataTask loadDataTask;
	class LoadDataTask extends AsyncTask<Object, Void, String>{

		ProgressDialog mDialog;
		Context context;
		
		private LoadDataTask(Context context){
			this.context = context;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			loadData();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(context!=null){
				mDialog = new ProgressDialog(context);
				mDialog.setMessage(getString(R.string.ORDERTABLE_WAIT));
				mDialog.setCancelable(false);
				mDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setTable();
			mDialog.dismiss();
		}
		
		public void dismissDialog(){
			if(context != null && mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
		}
	}
	@Override
	protected void onStop() {
		if(loadDataTask!=null){
			loadDataTask.dismissDialog();
		}
		super.onStop();
	}
	
	
	/**
	 * 初始化空间的事件绑定类
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {					
			switch (v.getId()) {
			case R.id.common_back_id:
				
				// 从上一页进入判断
				if (CallProcessControl.callProcessModel.hasMeasureList || CallProcessControl.callProcessModel.pagesKPI.size() > 0) {
					new AlertDialog.Builder(OrderTable.this).setMessage(R.string.GENERAL_BACK_WARNING)
					.setPositiveButton(R.string.GENERAL_YES, backDialogListener)
					.setNegativeButton(R.string.GENERAL_NO, backDialogListener).show();
				} else {
					new AlertDialog.Builder(OrderTable.this).setMessage(R.string.GENERAL_CONFIRM_BACK)
					.setPositiveButton(R.string.GENERAL_YES, normalBackDialogListener)
					.setNegativeButton(R.string.GENERAL_NO, normalBackDialogListener).show();
				}
			break;
				
			case R.id.common_title_id:
				initSizeDrop();
				break;
				
			case R.id.common_next_id:
				// saveValue returns at once while its thread works, so the "-1" mark below is set
				// whatever the validation outcome.
				saveValue();

				CallProcessControl.callProcessModel.measureListCallResults.put("-1", true);

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 当用户放弃本次拜访后，进行相关数据清空
	 */
	protected void clearPendingData(){
		CallProcessControl.setCallOrder(null);
		products = null;
		showProducts = null;
		tableData = null;
		callOrder = null;
		mAllRowValues = null;
		showRowValues = null;
		inputPanelTableView = null;
	}
	
	
	/**
	 * 加载CPR配置、产品及订单数据
	 */
	private void loadData() {			
		// CPR config is read first because initProduct hands cprInfo to each product's initCpr.
		loadCprProperty();

    	Log.v(TAG, "finish load cpr "+ System.currentTimeMillis());
		// With no order in CallProcessControl a new CallOrder is built; otherwise the existing one
		// and its products are reused, so returning keeps entered data.
		if (CallProcessControl.getCallOrder() == null) {			
			// 如果为待定，加载待定产品数据
			if (CallProcessControl.callProcessModel.isPending) {
				loadPendingData();
			}
    		Log.v(TAG, "start init product "+ System.currentTimeMillis());
			// 初始化产品
			initProduct();

    		Log.v(TAG, "finish init product "+ System.currentTimeMillis());

			// Order number is the user id, the time formatted yyMMddHHmmss and the counter; for
			// example, the first order on this page ends its time digits with "1".
			String orderNo = GlobalInfo.getGlobalInfo().getCurrentUser().UserID + DateUtil.getFormatTime("yyMMddHHmmss");
			num++;
			callOrder = new CallOrder(orderNo + num, products);
			CallProcessControl.setCallOrder(callOrder);
		}else {
			callOrder = CallProcessControl.getCallOrder();
			products = callOrder.products;	
			// Coming back to edit marks the order as not yet collected.
			CallProcessControl.callProcessModel.callOrder.setCollectedFlag(false);
		}
		loadShowProduct();//show product go back on table
		
	}
	
	private DialogInterface.OnClickListener changeTabDialogListener = new DialogInterface.OnClickListener(){

		public void onClick(DialogInterface dialog, int which) {

			if (which == DialogInterface.BUTTON_POSITIVE) {

				for (int i = 0; i < mAllRowValues.length; i++) {
					String[] value = mAllRowValues[i].getValues();
					for (int j = value.length - 1; j > value.length - 3; j--) {
						value[j] = "";
					}
				}
			} else {
				try {
					copyValue();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				CallProcessControl.callProcessModel.saveCprDetailLastTime();
			}
		}
		
	};
	
	/**
	 * 点击放弃后，取消购物车数据和之前用户保存的待定数据
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				try {
					copyValue();	//获取表格数据		
				} catch (Exception e) {
					e.printStackTrace();
				}
				CallProcessControl.savePendingOrderTable();//将表格数据存入到session
				Intent intent = new Intent(OrderTable.this,VisitLine.class);
				startActivity(intent);
				CallProcessControl.clear();
			}else{
				CallProcessControl.callProcessModel.deletePendingData();
				CallProcessControl.clear();
				Intent intent = new Intent(OrderTable.this,VisitLine.class);
				startActivity(intent);
				OrderTable.this.finish();
			}
			
		}
	};
	/**
	 * 主界面返回对话框 取消本次拜访并关闭页面
	 */
	private  DialogInterface.OnClickListener normalBackDialogListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				CallProcessControl.clear();
				OrderTable.this.finish();
			}
		}
	};
	
	/**
	 * 除主界面外，其他地方返回的对话框
	 */
	private DialogInterface.OnClickListener backDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				try {
					copyValue();		
				} catch (Exception e) {
					e.printStackTrace();
				}
				CallProcessControl.callProcessModel.saveCprDetailLastTime();
				CallProcessControl.callProcessModel.measureListCallResults.put("-1", true);
				Intent intent = new Intent(OrderTable.this,MeasureList.class);					
				startActivity(intent);
			}
			
			// Runs for both answers, so choosing No still closes the page.
			OrderTable.this.finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.v(TAG, "this is onDestroy");
	}

	

	@Override
	public View createTabContent(String tag) {
		
		// One table serves every tab; a tab change only changes which rows it shows.
		return inputPanelTableView;
	}

	public class TabsChangeListener implements TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			Log.v("TABChanged",tabId);
			mCurCategoryCode = tabId;
			// "-1" is the "全部" entry of the size dropdown and means filter by category only.
			if(mCurSizaId != null && !mCurSizaId.equals(String.valueOf(-1)))
				filterProductBySizaClass(mCurCategoryCode, mCurSizaId);
			else
				filterProduct(mCurCategoryCode,CATEGORY);
		}		
	}
	
	private UIDropDownWindow mSizaDown;
	private void initSizeDrop(){
		// Built once: first the "全部" item with code "-1", then one item per size class (code in
		// column 0, name in column 1).
		if(mSizaDown == null){
			mSizaDown = new UIDropDownWindow(this);
			
			DropdownItemListener list = new DropdownItemListener(mSizaDown);
			SQLiteCursor cursor = DBHelper.getSizeClass();
			DropDownItem item = new DropDownItem(null, "全部", String.valueOf(-1), list);
			mSizaDown.addDropDownItem(item, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
			while(cursor.moveToNext()){				
				item = new DropDownItem(null, cursor.getString(1), cursor.getString(0), list);
				mSizaDown.addDropDownItem(item, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
			}
		}
		mSizaDown.show(mTitle);
	}
	
	class DropdownItemListener implements View.OnClickListener{

		private UIDropDownWindow mSender;
		
		public DropdownItemListener(UIDropDownWindow sender){
			mSender = sender;
		}
		@Override
		public void onClick(View v) {
			DropDownItem tag = (DropDownItem) v.getTag(); 
			// Only clicks from the size-class dropdown are handled; the selected item's code
			// becomes the current size class.
			if(mSender == mSizaDown){
				mCurSizaId = mSizaDown.getCurSelectedItem().getCode();
				if(mCurSizaId.equals(String.valueOf(-1)))
					filterProduct(mCurCategoryCode,CATEGORY);
				else
					filterProductBySizaClass(mCurCategoryCode,mCurSizaId);
			}
		}
		
	}
	
	/**
	 * Stores mAllRowValues, in Java serialization, in a SESSION row of type SESSION_UI keyed by
	 * this class name, so its UIRowValue elements must be serializable.
	 */
	@Override
	protected void saveDataCallBack(SQLiteDatabase db) {
		super.saveDataCallBack(db);
		ByteArrayOutputStream bos = new ByteArrayOutputStream( ) ;  
        ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream( bos ) ;
			oos.writeObject(mAllRowValues) ;  
	        oos.close( ) ;  
	        bos.close( ) ;  

	        byte[] callDatas = bos.toByteArray( ) ;
	        
	        String sql = "INSERT INTO SESSION(CONTENT,TYPE,KEY) VALUES(?,?,?)" ;  
	        db.execSQL(sql, new Object[]{callDatas,SESSION_UI,getClass().getName()}) ;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	protected void getDataCallBack() {
		super.getDataCallBack();
		String sql = "SELECT  CONTENT FROM SESSION WHERE TYPE=? AND KEY=?" ;
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql, new String[]{SESSION_UI,getClass().getName()});
		byte[] bytes = null;
		// If several rows match, the last one read is used.
		while(cursor.moveToNext()){
			bytes = cursor.getBlob(0);
		}
		if(bytes!=null){
			ByteArrayInputStream memIn = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(memIn);
				// The restored rows replace mAllRowValues, and setTable keeps them instead of
				// rebuilding from products.
				mAllRowValues = (UIRowValue[])(ois.readObject());
				ois.close();
				memIn.close( ) ;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		cursor.close();
	}
}
