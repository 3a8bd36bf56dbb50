/*
 * Holds the state of one customer visit and writes it to the local SQLite store. The constructor
 * builds a visit ID and loads category, brand and form lookup maps, and the load methods then fill
 * the product and promotion data for the chosen customer. The caller gathers measure pages,
 * orders, competitor answers and location into the public fields. A visit can be parked in the
 * PENDING_* tables and later moved into the formal tables by movePendingToFormal or dropped by
 * deletePendingData, while saveOrderData writes a finished visit in one transaction. Most rows are
 * keyed by visitID, so it must be settled, for example by setIsPendingVisit, before anything is
 * saved.
 */
package selbeRex.mobile.android.control;

import android.app.Activity;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.apis.util.SystemProperty;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.model.CompetData;
import selbeRex.mobile.android.model.CompetProductData;
import selbeRex.mobile.android.model.Customer;
import selbeRex.mobile.android.model.PageKPI;
import selbeRex.mobile.android.model.PendingOrder;
import selbeRex.mobile.android.model.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CallProcessModel implements Serializable{
	public Customer selectCustomer;
	public Product[] products;
	public CallOrder callOrder;
	public CallOrder callPendingOrder;
	
	/**
	 * Competitor answers, saved by saveCompetData. Only the values are read, so the String keys
	 * serve just to group entries.
	 */
	public Map<String, CompetData> competData;
	
	/**
	 * Product ID mapped to its promotion descriptions in cursor order. It is null until
	 * loadPromotionProduct runs.
	 */
	public HashMap<Long, ArrayList<String>> promotionProduct;
	public String visitType;
	public String note;
	public String startTime;
	public String endTime;
	public String visitID;
	public String selectMeasureListID;

	/**
	 * When true, saveOrderData marks today's route entry with VISITED = "1". When false, the route
	 * flag is left unchanged.
	 */
	public boolean isPlan = true;
	/**
	 * A LinkedHashMap, so iterating category codes follows the order the cursor returned them in,
	 * unlike the brand and form maps.
	 */
	public HashMap<String, String> codeCategoryStr = new LinkedHashMap<String, String>();
	public HashMap<String, String> codeBrandStr = new HashMap<String,String>();
	public HashMap<String, String> codeFormStr = new HashMap<String, String>();
	/**
	 * Keyed by measure list ID. True makes getBufferKPIDetailContent read the answer from pagesKPI
	 * in memory, and false makes it read from the database. A missing key cannot be unboxed there.
	 */
	public HashMap<String, Boolean> measureListCallResults= new HashMap<String, Boolean>();
	public boolean hasMeasureList = false;
	public boolean isFirstLoadMeasureList = true;

	/**
	 * addPagesKPI keeps at most one page per measure list ID.
	 */
	public ArrayList<PageKPI> pagesKPI = new ArrayList<PageKPI>();
	/**
	 * Latitude and longitude stay 0 until iniLocation or setLocation is called, and they are
	 * written into the VISIT row.
	 */
	private double latitude = 0;
	private double longitude = 0;
	public boolean isPending = false;
	private TakePhotoInfo takePhotoInfo;
	
	private final static String TAG = "CallProcessModel";

	public CallProcessModel(Customer customer){
		// The visit ID is the user ID followed by a twelve-digit timestamp, for example user "42"
		// at 2024-03-05 14:07:09 gives "42240305140709". saveCompetLine parses it as a long, so it
		// needs to stay all digits.
		this.visitID = GlobalInfo.getGlobalInfo().getCurrentUser().UserID + DateUtil.getFormatTime("yyMMddHHmmss");
		selectCustomer = customer;
		competData = new HashMap<String, CompetData>();
		// Runs database queries during construction, so the database must already be open when a
		// model is created.
		loadBasicData();
	}
	
	/**
	 * Reads three two-column cursors (code, display text) into the code maps. A repeated code
	 * keeps the text from its last row. The maps are not cleared first, so calling this again adds
	 * to or overwrites the existing entries.
	 */
	public void loadBasicData(){
		SQLiteCursor cursorCate =  DBManager.getCategoryList();
		int cateNum = cursorCate.getCount();
		int sum = 0;
		while(cursorCate.moveToNext()){
			codeCategoryStr.put(cursorCate.getString(0),cursorCate.getString(1));
			sum++;
		}
		Log.i(TAG,"codeCategoryStr len "+codeCategoryStr.size());
		cursorCate.close();

		SQLiteCursor cursorBrand =  DBManager.getBrandList();
		int brandNum = cursorBrand.getCount();
		sum=0;
		while(cursorBrand.moveToNext()){
			codeBrandStr.put(cursorBrand.getString(0),cursorBrand.getString(1));
			sum++;
		}
		Log.i(TAG,"codeBrandStr len "+codeBrandStr.size());
		cursorBrand.close();

		SQLiteCursor cursorForm =  DBManager.getFormList();
		sum=0;
		while(cursorForm.moveToNext()){
			codeFormStr.put(cursorForm.getString(0),cursorForm.getString(1));
			sum++;
		}
		Log.i(TAG,"codeFormStr len "+codeFormStr.size());
		cursorForm.close();
	}

	/**
	 * Builds products from the sale-product query for the customer's class code and
	 * business-circle level. Without a class code it returns 0 and leaves products untouched. If
	 * the cursor is null it also returns 0 and keeps the previous array. The return value is the
	 * number of distinct product IDs.
	 */
	public int loadProduct(){
		int count = 0;
		if ((selectCustomer != null)&&(selectCustomer.customerClassCode != null)&&(!selectCustomer.customerClassCode.equals(""))) {
			ArrayList<Product> arys = new ArrayList<Product>();
			Map<Long,Product> productMap = new LinkedHashMap<Long, Product>();
			SQLiteCursor cursor = DBHelper.getSaleProducts(selectCustomer.customerClassCode,selectCustomer.bussinessCircleLevel);
			if(cursor != null) {
				while(cursor.moveToNext())
				{
					long proId = cursor.getLong(0);
					String proCode = cursor.getString(1);
					String proName = cursor.getString(2);
					String categoryCode = cursor.getString(3);
					String brandCode = cursor.getString(4);
					String formCode = cursor.getString(5);
					int uomNum = cursor.getInt(6);
					int newSku = cursor.getInt(7);
					float casePrice = cursor.getFloat(8);
					// Columns 9 and 12 are not read.
					int isMustSku = cursor.getInt(10);
					String sizaClassId = cursor.getString(11);
					float up = cursor.getFloat(13);
					float down = cursor.getFloat(14);
					// The query can return a product on several rows. The first row supplies every
					// field, and later rows can only raise flags.
					if(productMap.get(proId) == null) {
						Product pro = new Product(proId,proCode,proName,categoryCode,brandCode,formCode,uomNum,newSku,casePrice,sizaClassId,up,down);
						pro.mustProduct = isMustSku==1 ? true : false;

						Log.v("product mustinfo",String.valueOf(pro.mustProduct));
						productMap.put(proId,pro);
					} else {
						Product pro = productMap.get(proId);
						if(newSku > 0) {
							pro.newProduct = newSku;
						}
						if(isMustSku > 0) {
							pro.mustProduct = true;
						}
						Log.v("product mustinfo",String.valueOf(pro.mustProduct));
					}
				}
				cursor.close();
				count = productMap.size();
				// Insertion order of the LinkedHashMap is kept, so products follows the order of
				// the first rows in the cursor.
				products = new Product[productMap.size()];
				productMap.values().toArray(products);
			}
			System.out.println("products count=" + (products == null ? 0 : products.length));
		}
		return count;
	}
	
	/**
	 * Recreates promotionProduct on every call, grouping descriptions per product. Two rows for
	 * product 5 give 5 -> [first, second]. The class code is passed as it is, even when null or
	 * empty.
	 */
	public void loadPromotionProduct(){
		if ((selectCustomer != null)) {
			promotionProduct = new HashMap<Long, ArrayList<String>>();
			SQLiteCursor cursor = DBHelper.getPromotionProductByCustClassCode(selectCustomer.customerClassCode);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long proId = cursor.getLong(0);
					String promotionDescription = cursor.getString(1);
					if (promotionProduct.containsKey(proId)) {
						promotionProduct.get(proId).add(promotionDescription);
					} else {
						ArrayList<String> ary = new ArrayList<String>();
						ary.add(promotionDescription);
						promotionProduct.put(proId, ary);
					}
				}
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns 0 before loadProduct has filled products.
	 */
	public int getProductNum(){
		return (products != null) ? products.length : 0;
	}
	
	/**
	 * Keyed by the visit ID held in CallProcessControl, not by this model's visitID field.
	 * Long.parseLong throws NumberFormatException for a null or non-numeric product ID. A repeated
	 * product ID keeps the last row.
	 */
	private HashMap<Long,PendingOrder> getPendingOrder(){
		HashMap<Long,PendingOrder> pendingOrderLists = new HashMap<Long,PendingOrder>();
		SQLiteCursor cursor = DBManager.getPendingOrder(CallProcessControl.getVisitID());
		while (cursor.moveToNext()) {
			String productID = cursor.getString(0);
			int caseNum = cursor.getInt(1);
			int eachNum = cursor.getInt(2);
			PendingOrder pendingOrder = new PendingOrder(productID,caseNum,eachNum);
			pendingOrderLists.put(Long.parseLong(productID),pendingOrder);
		}
		cursor.close();
		return pendingOrderLists;
	}
	
	/**
	 * Adopts the visit ID and start time stored for this customer's pending visit. Non-null values
	 * from the last row win. With no rows, the generated visitID and the current startTime are
	 * kept. Requires selectCustomer to be set.
	 */
	public void setIsPendingVisit(boolean isPending){
		this.isPending = isPending;
		SQLiteCursor cursor = DBManager.getPendingVisit(selectCustomer.customerID);
		while (cursor.moveToNext()) {
			String visitID = cursor.getString(0);
			String startTime = cursor.getString(1);
			if(visitID != null) this.visitID = visitID;
			if(startTime != null) this.startTime = startTime;
		}
		cursor.close();
	}

	
	/**
	 * Also passes the position to the customer, which setLocation does not do.
	 */
	public void iniLocation(double lon,double lat){
		this.longitude = lon;
		this.latitude = lat;
		selectCustomer.iniCustomerLocation(lon,lat);
	}
	
	public void  setLocation(double lon,double lat){
		this.longitude = lon;
		this.latitude = lat;
	}
	
	/**
	 * Replaces a page whose measure list ID is already present and moves it to the end. For
	 * example [A, B, C] plus a new B gives [A, C, B'].
	 */
	public void  addPagesKPI(PageKPI pageKPI){
		boolean contain = false;
		int index = 0;
		for (PageKPI page : pagesKPI) {
			if(page.getMeasureListID().equals(pageKPI.getMeasureListID())){
				contain = true;
				break;
			}
			index++;
		}
		if(contain){
			pagesKPI.remove(index);
			pagesKPI.add(pageKPI);
		}
		else
			pagesKPI.add(pageKPI);
	}
	
	
	/**
	 * Row layout is [detailID, hit/miss, text, value]. For the in-memory path, the last non-null
	 * of the three value columns wins. Returns "" if the page or detail row is not found in
	 * memory.
	 */
	public String getBufferKPIDetailContent(String detailID,String selectMeasureListID){
		String content = "";
		if(measureListCallResults.get(selectMeasureListID)){
			for (PageKPI page : pagesKPI) {
				if((page.getMeasureListID()).equals(selectMeasureListID)){
					Vector<String[]> rowsValue = page.getRowsValue();
					for (String[] rowValue : rowsValue) {
						if(detailID.equals(rowValue[0])){
							if(rowValue[1]!= null)content = rowValue[1];
							if(rowValue[2]!= null)content = rowValue[2];
							if(rowValue[3]!= null)content = rowValue[3];
							break;
						}
					}
					break;
				}
			}
		}else{
			content = DBManager.getMeasureDetailContent(detailID, visitID);
		}
		return content;
	}
	
	/**
	 * Removes every pending row stored under visitID, then sets today's route entry for the
	 * customer back to VISITED = "0".
	 */
	public void deletePendingData(){
		deletePendingVisitData();
		deletePendingMeasure();
		deletePendingOrderData();
		deletePendingCprDetail();
		updateCallRecord(GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase(), selectCustomer.customerID, "0");
	}
	
	/**
	 * A row is stored only if at least one of columns 1 to 3 is non-empty. For example ["D1",
	 * null, "", "5"] is stored because its value is "5", while ["D2", null, "", null] is skipped.
	 * A null list saves nothing.
	 */
	public void saveKPIData(Vector<String[]> rowResults,boolean pending){
		if(rowResults != null){
			Log.v(TAG,"save measure_detail id num "+rowResults.size());
			for (String[] resultValues : rowResults) {
				if((resultValues[1]!=null&&resultValues[1].length() > 0)||(resultValues[2]!=null&&resultValues[2].length() > 0)||(resultValues[3]!=null&&resultValues[3].length() >0)){
					if(pending)insertPendingMeasureTransaction(resultValues);
					else insertMeasureTransaction(resultValues);
				}
			}
		}
	}
	
	private void movePendingMeasure(SQLiteDatabase db) {
		// Each row gets its own UUID, in the same UUID, DIRTY order as insertMeasureTransaction.
		String SQL = "INSERT INTO MEASURETRANSACTION VALUES(NULL,?,?,?,?,?,NULL,?,'1')";
		String pendingSql = "SELECT MEASURE_DETAIL_ID, HIT_MISS, TEXT, VALUE FROM PENDING_MEASURETRANSACTION WHERE VISIT_ID = ?";
		// The SELECT column order matches positions 1 to 4 of the value array, with visitID placed
		// in front of them.
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(pendingSql, new String[]{visitID});
		while(cursor.moveToNext()) {
			String[] value = new String[6];
			value[0] = visitID;
			value[1] = cursor.getString(0);
			value[2] = cursor.getString(1);
			value[3] = cursor.getString(2);
			value[4] = cursor.getString(3);
			value[5] = StringUtil.getUUID();
			db.execSQL(SQL, value);
		}
		cursor.close();
	}
	
	/**
	 * Skipped when an order already sits in callOrder or no pending order exists. Sets endTime,
	 * which also becomes the arrival date of every line.
	 */
	private void movePendingOrder(SQLiteDatabase db) {
		if (callOrder != null || callPendingOrder == null) {
			return;
		}
		
		endTime = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		callPendingOrder.customer = this.selectCustomer;
		Product[] orderPdts = callPendingOrder.getOrderProduct();
		// The header is written only when the pending order has at least one product.
		if (orderPdts != null && orderPdts.length > 0) {
			insertOrderHeader(db, callPendingOrder.getOrderHeaderArgs());
			for (Product product : orderPdts) {
				Object[][] value = callPendingOrder.getOrderLineArgs(product);
				insertOrderLine(db, value, endTime);
				
			}
		}
	}
	
	private void movePendingCPR(SQLiteDatabase db) {
		// Each row gets its own UUID.
		String SQL = "INSERT INTO CPR_Details (CUSTOMERID, PRODUCTID, VALUE, VISIT_ID, DomainID, CPR_Name, DIRTY, UUID)VALUES(?,?,?, ?, 1, ?, 1,?)";
		// Copies each pending CPR row into CPR_Details, with visitID bound between VALUE and
		// CPR_Name and DomainID fixed at 1.
		String pendingQuery = "SELECT CUSTOMERID, PRODUCTID, VALUE, CPR_Name FROM pending_cpr_detail WHERE VISIT_ID = ?";
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(pendingQuery, new String[]{visitID});
		while(cursor.moveToNext()) {
			String[] value = new String[6];
			value[0] = cursor.getString(0);
			value[1] = cursor.getString(1);
			value[2] = cursor.getString(2);
			value[3] = visitID;
			value[4] = cursor.getString(3);
			value[5] = StringUtil.getUUID();
			db.execSQL(SQL, value);
		}
		cursor.close();
	}
	
	/**
	 * Measures, order and CPR are moved inside one transaction. If any step throws, endTransaction
	 * runs without the success mark and none of the moves is kept. The pending rows are not
	 * deleted here.
	 */
	public void movePendingToFormal() {
		SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
		db.beginTransaction();
		try {
			movePendingMeasure(db);
			movePendingOrder(db);
			movePendingCPR(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * The parameter hides the callOrder field. Steps run in a fixed order: visit row, KPI rows,
	 * call review, order with its promotions and CPR, route flag, and competitor data. Any
	 * exception rolls all of them back.
	 */
	public void  saveOrderData(CallOrder callOrder)
	{
		SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
		db.beginTransaction();
		try
		{
			insertVisit(db);
			Log.v(TAG,"pagesKPI.size() = "+pagesKPI.size());
			if(pagesKPI.size() > 0){
				for (PageKPI pageKPI : pagesKPI) {
					saveKPIData(pageKPI.getRowsValue(),false);
				}
			}
			
			//call_review
			Object[] bindArgs = new Object[5];
			bindArgs[0] = visitID;
			bindArgs[1] = selectCustomer.customerID;
			bindArgs[2] = note;
			bindArgs[3] = endTime;
			bindArgs[4] = visitID;
			DBManager.insertCallReview(bindArgs);
			// Stores the latest visit time and note for this customer.
			bindArgs = new Object[3];
			bindArgs[0] = selectCustomer.customerID;
			bindArgs[1] = endTime;
			bindArgs[2] = note;
			DBManager.updateCallReviewLastTime(bindArgs);
			
			//Save Order
			if(callOrder != null)
			{
				callOrder.customer = this.selectCustomer;
				Product[] orderPdts = callOrder.getOrderProduct();
				if (orderPdts != null && orderPdts.length > 0) {
					insertOrderHeader(db, callOrder.getOrderHeaderArgs());
					for (Product product : orderPdts) {
						Object[][] value = callOrder.getOrderLineArgs(product);
						insertOrderLine(db, value, endTime);
					}
				}
				
				//Save PromotionOrder
				savePromotionOrderData(db, callOrder);
				
				//Save CPR
				deleteCprDetailLastTime(db);
				Product[] cprPdts = callOrder.getCprProduct();
				if(cprPdts != null && cprPdts.length > 0){
					ArrayList<Object[]> cprLines = callOrder.getCprLineArgs(cprPdts);
					for (Object[] cprline : cprLines) {
						insertCprDetail(db, cprline);
						insertUpdateCprDetailLastTime(db, cprline);
					}
				}
			}
			
			//updateCallRecord
			if (this.isPlan == true) updateCallRecord(db, selectCustomer.customerID, "1");
			// competData is created in the constructor, so this runs unless a caller has set the
			// field to null.
			if(competData != null){
				saveCompetData(db,competData);
			}
			db.setTransactionSuccessful();
			// Runs after the success mark but before endTransaction, so an exception here still
			// reaches the finally block.
			if(CallProcessControl.isFirstLocation()) CallProcessControl.intLocation(latitude, longitude);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Writes one row per answered question. A value that is null or only whitespace, for example "
	 * ", is skipped. A null visitID or null map writes nothing.
	 */
	public void saveCompetData(SQLiteDatabase db,Map<String, CompetData> competData)
	{
		if (competData == null || visitID == null) return;
		for (CompetData compet : competData.values()) {
			int productId = compet.getProduct_id();
			List<CompetProductData> questionList = compet.getQuestionList();
			for (CompetProductData question : questionList) {
				if(question.getQuestion_value() == null || question.getQuestion_value().trim().length() <= 0){
					continue;
				}
				saveCompetLine(db, productId, visitID, question);
			}
		}
	}

	private void saveCompetLine(SQLiteDatabase db, int productId, String visitID, CompetProductData question) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").
		append("COMPET_TRANSACTION(VISIT_ID,QUESTION_ID,PRODUCT_ID,VALUE,CREATED_DATE,dirty) values(?,?,?,?,?,1)")
		;
		List<Object> params = new ArrayList<Object>();
		// Throws NumberFormatException unless visitID is a valid long.
		params.add(Long.parseLong(visitID));
		params.add(question.getQuestion_id());
		params.add(productId);
		params.add(question.getQuestion_value());
		params.add(Calendar.getInstance().getTime());
		db.execSQL(sb.toString(), params.toArray());
	}
	
	/**
	 * Each promotion gets its own header followed by two line batches, the bought products and
	 * then the gifts. endTime is used as the arrival date for both batches.
	 */
	public void  savePromotionOrderData(SQLiteDatabase db,CallOrder callOrder)
	{
		//Save Header
		HashMap<String,CallOrder.PromotionOrder> promotionOrderMap = callOrder.promotionOrderMap;
		Set<String> keys = promotionOrderMap.keySet();
		for (String key : keys) {
			CallOrder.PromotionOrder promotion = promotionOrderMap.get(key);
			Object[] args = promotion.getPromotionOrderHeaderArgs(callOrder);
			insertPromotionOrderHeader(db, args);
			
			//Save Line
			Object[][] cprLineArgs = new Object[promotion.promotionProducts.length][];
			for (int i = 0; i < promotion.promotionProducts.length; i++) {
				cprLineArgs[i] = promotion.getPromotionOrderLine(promotion.promotionProducts[i]);
			}
			insertOrderLine(db, cprLineArgs, endTime);
			
			cprLineArgs = new Object[promotion.giftProducts.length][];
			for (int i = 0; i < promotion.giftProducts.length; i++) {
				cprLineArgs[i] = promotion.getPresentPromotionOrderLine(promotion.giftProducts[i]);
			}
			insertOrderLine(db, cprLineArgs, endTime);
		}
	}
	
	/**
	 * Rebuilds the last-time CPR rows for the customer from callOrder without touching
	 * CPR_Details. The callOrder field must be non-null.
	 */
	public void  saveCprDetailLastTime()
	{
		SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
		db.beginTransaction();
		try
		{
			deleteCprDetailLastTime(db);
			callOrder.customer = this.selectCustomer;
			Product[] cprPdts = callOrder.getCprProduct();
			if(cprPdts != null && cprPdts.length > 0){
				ArrayList<Object[]> cprLines = callOrder.getCprLineArgs(cprPdts);
				for (Object[] cprline : cprLines) {
					insertUpdateCprDetailLastTime(db, cprline);
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Saves the current order lines and CPR lines to the pending tables. Nothing is written when
	 * callOrder is null.
	 */
	public void  savePendingOrderTable()
	{
		SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
		db.beginTransaction();
		try
		{
			//Save Order
			if(callOrder != null)
			{
				callOrder.customer = this.selectCustomer;
				Product[] orderPdts = callOrder.getOrderProduct();
				if (orderPdts != null && orderPdts.length > 0) {
					Object[] args;
					
					for (Product product : orderPdts) {
						// The pending order args are [productID, caseNum, eachNum].
						args = product.getPendingOrder();
						insertPendingOrderData(args);
					}
				}
				
				//save pending cpr detail
				Product[] cprPdts = callOrder.getCprProduct();
				if(cprPdts != null && cprPdts.length > 0){
					ArrayList<Object[]> cprLines = callOrder.getCprLineArgs(cprPdts);
					for (Object[] cprline : cprLines) {
						insertPendingCprDetail(cprline);
					}
				}
			} 
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Keeps one PENDING_VISIT row per customer. An existing row is updated with the new visit ID,
	 * start time and user, and otherwise a row is inserted. In both cases today's route entry is
	 * then set to VISITED = "2".
	 */
	public void insertPendingVisitData(){
		Object[] bindArgs = new Object[4];
		bindArgs[0] = this.visitID;
		bindArgs[1] = this.startTime;
		bindArgs[2] = this.selectCustomer.customerID;
		bindArgs[3] = GlobalInfo.getGlobalInfo().getCurrentUser().UserID;
		String querySql = "SELECT * FROM PENDING_VISIT WHERE CUSTOMERID = ?";
		String insertSql = "INSERT INTO PENDING_VISIT VALUES(?,?,?,?)";
		SQLiteCursor cursor = (SQLiteCursor) GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase()
				.rawQuery(querySql, new String[]{String.valueOf(selectCustomer.customerID)});
		if(cursor.moveToNext()){
			String updateSql = "UPDATE PENDING_VISIT SET VISITID = ?, STARTDATE = ?, USERID = ? WHERE CUSTOMERID = ?";
			// The update reorders the args into SET values first and the customer ID last, to
			// match the placeholders.
			GlobalInfo.getGlobalInfo().getDataProvider().execute(updateSql,
					new Object[]{bindArgs[0], bindArgs[1], bindArgs[3], bindArgs[2]});
		}else{
			GlobalInfo.getGlobalInfo().getDataProvider().execute(insertSql, bindArgs);
		}
		updateCallRecord(GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase(),selectCustomer.customerID, "2");
		cursor.close();
	}
	
	/**
	 * Upsert keyed by visit and product. Inserting splices visitID in front, so [productID, case,
	 * each] becomes [visitID, productID, case, each]. CREATED_DATE is today's date, set on both
	 * insert and update.
	 */
	private void insertPendingOrderData(Object[] bindArgs){
		String CREATED_DATE = DateUtil.getFormatTime("yyyy-MM-dd");
		String querySql = "SELECT * FROM PENDING_ORDER WHERE VISITID = ? AND PRODUCT_ID = ?";
		SQLiteCursor cursor = (SQLiteCursor) GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase()
				.rawQuery(querySql, new String[]{this.visitID, String.valueOf(bindArgs[0])});
		if(cursor.moveToNext()){
			String updateSql = "UPDATE PENDING_ORDER SET CASE_NUM = ?, EACH_NUM = ?" 
					+ ", CREATED_DATE = '" + CREATED_DATE + "' WHERE  VISITID = ? AND PRODUCT_ID = ?" ;
			GlobalInfo.getGlobalInfo().getDataProvider().execute(updateSql,
					new Object[]{bindArgs[1], bindArgs[2], this.visitID, bindArgs[0]});
		}else{
			String insertSql = "INSERT INTO PENDING_ORDER VALUES(?,?,?,?, '" + CREATED_DATE + "')";
			GlobalInfo.getGlobalInfo().getDataProvider().execute(insertSql, spliceArgs(bindArgs, 0, this.visitID));
		}
		cursor.close();
	}
	/**
	 * Args follow the CPR line layout [customer, product, value, domain, name]. Index 3 (domain)
	 * is not written to the pending table. Each call inserts a new row, with no lookup for an
	 * existing one.
	 */
	private void insertPendingCprDetail(Object[] bindArgs){
		String CREATED_DATE = DateUtil.getFormatTime("yyyy-MM-dd");
		String SQL = "INSERT INTO PENDING_CPR_DETAIL " +
				"(CUSTOMERID, PRODUCTID, VALUE, VISIT_ID, CPR_Name, CREATED_DATE)" +
				"VALUES(?,?,?, ?,?,'"+ CREATED_DATE +"')";
		Log.v(TAG,SQL);
		GlobalInfo.getGlobalInfo().getDataProvider().execute(SQL,
				new Object[]{bindArgs[0], bindArgs[1], String.valueOf(bindArgs[2]), visitID, String.valueOf(bindArgs[4])});
	}
	
	/**
	 * Upsert keyed by visit and measure detail. An update sets only the first non-null of
	 * hit/miss, text or value, in that order, for example [D1, null, "abc", "5"] sets TEXT. An
	 * insert stores all three.
	 */
	private void insertPendingMeasureTransaction(Object[] bindArgs) {
		String querySql = "SELECT * FROM PENDING_MEASURETRANSACTION WHERE VISIT_ID = ? AND MEASURE_DETAIL_ID = ?" ;
		String CREATED_DATE = DateUtil.getFormatTime("yyyy-MM-dd");
		SQLiteCursor cursor = (SQLiteCursor) GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase()
				.rawQuery(querySql, new String[]{visitID, String.valueOf(bindArgs[0])});
		if(cursor.moveToNext()){
			StringBuffer strSql = new StringBuffer("UPDATE PENDING_MEASURETRANSACTION");
			Object updateValue = null;
			if (bindArgs[1] != null) {
				strSql.append(" SET HIT_MISS = ? ");
				updateValue = bindArgs[1];
			} else if (bindArgs[2] != null) {
				strSql.append(" SET TEXT = ? ");
				updateValue = bindArgs[2];
			} else if (bindArgs[3] != null) {
				strSql.append(" SET VALUE = ?");
				updateValue = bindArgs[3];
			}
			String updateSql = ", CREATED_DATE = '" + CREATED_DATE + "' WHERE VISIT_ID = ? AND MEASURE_DETAIL_ID = ?";
			updateSql = strSql.toString() + updateSql;
			Log.v(TAG,"updateSql = "+updateSql);
			GlobalInfo.getGlobalInfo().getDataProvider().execute(updateSql, new Object[]{updateValue, visitID, bindArgs[0]});
		}else{
			String insertSql = "INSERT INTO PENDING_MEASURETRANSACTION VALUES(?,?,?,?,?,'"+ CREATED_DATE + "')";
			Log.v(TAG,insertSql);
			GlobalInfo.getGlobalInfo().getDataProvider().execute(insertSql, spliceArgs(bindArgs, 0, visitID));
		}
		cursor.close();
	}
	
	/**
	 * Inserts [visitID, detailID, hit/miss, text, value] with a fresh UUID and DIRTY '1'.
	 */
	private void insertMeasureTransaction(Object[] bindArgs) {
		String uuid = StringUtil.getUUID();
		String SQL = "INSERT INTO MEASURETRANSACTION VALUES(NULL,?,?,?,?,?,NULL,'" + uuid + "','1')";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(SQL, spliceArgs(bindArgs, 0, visitID));
	}
	
	private void insertVisit(SQLiteDatabase db) {

		// LON and LAT take the stored coordinates, which are 0 if no location was set.
		String SQL = "INSERT INTO VISIT(VISIT_ID,CUSTOMER_ID,START_TIME,MOBILE_PLATFORM,END_TIME,LON,LAT,VISITTYPE,UUID,DIRTY) VALUES(?,?,?,?,?,?,?,?,?,'1')"; 
		Object[] bindArgs = new Object[9];
		bindArgs[0] = visitID;
		bindArgs[1] = selectCustomer.customerID;
		bindArgs[2] = startTime;
		bindArgs[3] = SystemProperty.platform;
		bindArgs[4] = endTime;
		bindArgs[5] = longitude;
		bindArgs[6] = latitude;
		bindArgs[7] = visitType;
		bindArgs[8] = StringUtil.getUUID();
		db.execSQL(SQL, bindArgs);
	}

	/**
	 * The SQL has 14 placeholders, so args must hold 13 values: the 12 columns up to CHAIN_ID,
	 * then remark. visitID is spliced in at index 12 to fill VISIT_ID.
	 */
	private  void insertOrderHeader(SQLiteDatabase db, Object[] args) {
		String uuid = StringUtil.getUUID();
		String SQL = "INSERT INTO ORDERHEADER (ORDER_NO, ORDER_DATE, REQ_DELIVERY_DATE, CUSTOMER_ID, TOTAL_AMOUNT, TOTAL_QUANTITY, STATUS, OrderType, CANCELLED, ORG_ID, PERSON_ID, CHAIN_ID, Dirty, VISIT_ID, GUID, remark)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,1,?,'" + uuid + "',?)";

		db.execSQL(SQL, spliceArgs(args, 12, visitID));
	}

	/**
	 * The SQL has 10 placeholders. Each row supplies 8 values, and arrival_date and visitID are
	 * spliced in at index 6, so row values 6 and 7 land in LINE_Price and GUID. Null rows and a
	 * null array are skipped.
	 */
	private  void insertOrderLine(SQLiteDatabase db, Object[][] args,String arrival_date) {
		String SQL = "INSERT INTO ORDERLINE (ORDER_NO, PRODUCT_ID, UOM_CODE, PRODUCT_CODE, QUANTITY_ORDERED, CANCELLED, ARRIVAL_date, Dirty, VISIT_ID, LINE_Price,GUID, OrderLineStatus)"
				+ " VALUES(?,?,?,?,?,?,?,1, ?,?,?,3)";
		if (args != null) {
			for (Object[] oneArg : args) {
				if (oneArg != null) {
					db.execSQL(SQL, spliceArgs(oneArg, 6, arrival_date, visitID));
				}
			}
		}
	}

	/**
	 * Returns a new array with values inserted before position index. For example args [a, b, c],
	 * index 1 and values [x] give [a, x, b, c]. The index must lie between 0 and args.length.
	 */
	private static Object[] spliceArgs(Object[] args, int index, Object... values) {
		Object[] result = new Object[args.length + values.length];
		System.arraycopy(args, 0, result, 0, index);
		System.arraycopy(values, 0, result, index, values.length);
		System.arraycopy(args, index, result, index + values.length, args.length - index);
		return result;
	}

	/**
	 * The SQL has 16 placeholders, so args must hold 15 values: 12 header columns, then
	 * PROMOTION_ID, TOTAL_PARTS and remark. visitID fills VISIT_ID at index 12.
	 */
	private void insertPromotionOrderHeader(SQLiteDatabase db, Object[] args) {
		String uuid = StringUtil.getUUID();
		String SQL = "INSERT INTO ORDERHEADER " +
				" (ORDER_NO, ORDER_DATE, REQ_DELIVERY_DATE, CUSTOMER_ID, TOTAL_AMOUNT, TOTAL_QUANTITY, "
				+ "STATUS, OrderType, CANCELLED, ORG_ID, PERSON_ID, CHAIN_ID, Dirty, VISIT_ID, GUID, PROMOTION_ID, TOTAL_PARTS, remark)" +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,1,?,'" + uuid + "',?,?,?)";

		db.execSQL(SQL, spliceArgs(args, 12, visitID));
	}

	/**
	 * args is [customer, product, value, domain, CPR name]. visitID is spliced in at index 3 for
	 * VISIT_ID, and each row gets its own UUID.
	 */
	private  void insertCprDetail(SQLiteDatabase db, Object[] args) {
		String uuid = StringUtil.getUUID();
		String SQL = "INSERT INTO CPR_Details "
				+"(CUSTOMERID, PRODUCTID, VALUE, VISIT_ID, DomainID, CPR_Name, DIRTY, UUID)"
				+"VALUES(?,?,?, ?"
				+ ", ?, ?, 1,'"+uuid+ "')";
		db.execSQL(SQL, spliceArgs(args, 3, visitID));
	}
	private void deleteCprDetailLastTime(SQLiteDatabase db) {
		String sql = "delete from CPR_Details_LastTime where CUSTOMERID = ?";
		db.execSQL(sql, new Object[]{selectCustomer.customerID});
	}
	/**
	 * Upsert keyed by customer, product and CPR name, with Last_Time set to the current time. An
	 * update changes only value, visit ID and time. An insert stores the full line with visitID at
	 * index 3.
	 */
	private void insertUpdateCprDetailLastTime(SQLiteDatabase db, Object[] args) {
		String dateTime = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		String querySql = "select * from CPR_Details_LastTime where CUSTOMERID = ? and PRODUCTID = ? and CPR_Name = ?";
		String insertSQL = "INSERT INTO CPR_Details_LastTime "
				+"(CUSTOMERID, PRODUCTID, VALUE, VISIT_ID, DomainID, CPR_Name, Last_Time)"
				+"VALUES(?,?,?, ?, ?, ?, '"+dateTime+ "')";
		String updateSQL = "update CPR_Details_LastTime set Last_Time = '"+dateTime+"', value = ? ,visit_id = ?"
				+ " where CUSTOMERID = ? and PRODUCTID = ? and CPR_Name = ?";
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(querySql,
				new String[]{String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[4])});
		if(cursor.moveToNext()){
			db.execSQL(updateSQL, new Object[]{String.valueOf(args[2]), visitID, args[0], args[1], String.valueOf(args[4])});
		} else {
			db.execSQL(insertSQL, spliceArgs(args, 3, visitID));
		}
		cursor.close();
	}

	/**
	 * Matches only route rows whose DATE falls on today. Flag values written in this class: "0"
	 * when pending data is deleted, "1" for a saved planned visit, and "2" for a stored pending
	 * visit.
	 */
	private void  updateCallRecord(SQLiteDatabase db,String customer_id, String flag) {
		String SQL = "UPDATE ROUTEDETAILS SET VISITED = ? WHERE CUSTOMER_ID = ?" 
				+ " AND date(DATE) = date('" + DateUtil.getFormatTime("yyyy-MM-dd 00:00:00") + "')";
		db.execSQL(SQL, new Object[]{flag, customer_id});
	}	

	
	/**
	 * Deletes only this visit's rows still marked DIRTY = 1.
	 */
	public void deleteMeasureTransaction() {
		String sql = "DELETE FROM MeasureTransaction where VISIT_ID=? and DIRTY = 1";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{visitID});
	}
	
	/**
	 * delete PENDING_VISIT
	 */
	public void deletePendingVisitData(){
		String sql = "DELETE FROM PENDING_VISIT WHERE VISITID = ?";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{visitID});
	}
	
	public void deletePendingMeasure(){
		String sql = "DELETE FROM PENDING_MEASURETRANSACTION WHERE VISIT_ID = ?";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{visitID});
	}
	
	public void deletePendingOrderData(){
		String sql = "DELETE FROM PENDING_ORDER WHERE VISITID = ?";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{visitID});
	}
	
	public void deletePendingCprDetail() {
		String sql = "DELETE FROM PENDING_CPR_DETAIL WHERE VISIT_ID = ?";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{visitID});
	}
	
	/**
	 * Clears the old task map and replaces the whole TakePhotoInfo, so resultFlag starts again at
	 * PHOTO_FAILED.
	 */
	public void initTakePhotoInfo() {
		if (takePhotoInfo != null && takePhotoInfo.mPhotoTaskMap != null) {
			takePhotoInfo.mPhotoTaskMap.clear();
			takePhotoInfo.mPhotoTaskMap = null;
		}
		
		takePhotoInfo = new TakePhotoInfo();
	}
	
	/**
	 * Creates the info on first use, so this never returns null.
	 */
	public TakePhotoInfo getTakePhotoInfo() {
		if (takePhotoInfo == null) {
			takePhotoInfo = new TakePhotoInfo();
		}
		return takePhotoInfo;
	}
	
	public void setTakePhotoInfo(TakePhotoInfo tpi) {
		this.takePhotoInfo = tpi;
	}
	
	/**
	 * An inner class, so every instance holds a reference to the enclosing model.
	 */
	public class TakePhotoInfo implements Serializable {
		public final int PHOTO_FAILED = 0;
		public final int PHOTO_SUCCESS = 1;
		public int resultFlag = PHOTO_FAILED;
		// 客户菜单拍照（强制拍照）成功时 resultFlag 应有的值，CustomerDetail 据此进入任务列表
		public final int customerMenu = PHOTO_SUCCESS;
		/**
		 * Activities started for photo tasks, keyed by an integer. The map is set to null after
		 * stopPhotoTask.
		 */
		public HashMap<Integer, Activity> mPhotoTaskMap;
		
		public TakePhotoInfo() {
			mPhotoTaskMap = new HashMap<Integer, Activity>();
		}
		/**
		 * Finishes every registered activity and then drops the map, so a later call only sets
		 * resultFlag. true sets PHOTO_SUCCESS and false sets PHOTO_FAILED.
		 */
		public void stopPhotoTask(boolean status) {
			if (mPhotoTaskMap != null) {
				Set<Integer> keys = mPhotoTaskMap.keySet();
				for (Integer key : keys) {
					Activity task = mPhotoTaskMap.get(key);
					if (task != null) {
						task.finish();
					}
				}
				mPhotoTaskMap.clear();
				mPhotoTaskMap = null;
			}
			if(status){
				resultFlag = PHOTO_SUCCESS;
			}else{
				resultFlag = PHOTO_FAILED;
			}
		}
	}
}
