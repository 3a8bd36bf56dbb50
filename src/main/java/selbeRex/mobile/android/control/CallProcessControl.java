/*
 * Keeps one static CallProcessModel for the visit in progress and exposes static helpers that
 * screens call to read it and write to it. Nearly every helper does nothing, or returns null or
 * false, once the model is null, so clear() ends the visit for all callers at once. KPI pages are
 * collected with addPagesKPI in saveKpiData. The pending-save helpers later write each collected
 * page with saveKPIData(..., true) and then call savePendingOrderTable. judgeLocationRegular
 * checks a GPS fix against the selected customer's stored position, using a radius read per
 * organization.
 */
package selbeRex.mobile.android.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.model.PageKPI;
import selbeRex.mobile.android.model.Product;
import selbeRex.mobile.android.visit.KPITab;
import selbeRex.mobile.android.visit.MeasureList;
import selbeRex.mobile.android.visit.OrderTable;
import selbeRex.mobile.android.visit.VisitLine;

import java.util.Vector;

public class CallProcessControl {
	/**
	 * Shared by every screen of the visit. It is null before a visit is set up and after clear();
	 * testCallProcessModelData lets a screen check this.
	 */
	public static CallProcessModel callProcessModel;
	private static final String TAG = "CallProcessControl";
	
	public static void saveOrderData( final CallOrder callOrder){
		if(callProcessModel != null){
			callProcessModel.saveOrderData(callOrder);
		}
	}
	
	public static void savePendingVisitData(){
		if(callProcessModel != null){
			callProcessModel.insertPendingVisitData();
		}
	}
	/**
	 * OrderTable 保存pending
	 */
	public static void savePendingOrderTable(){
		if(callProcessModel != null){
			callProcessModel.insertPendingVisitData();
			if(callProcessModel.pagesKPI.size()>0)
			{
			for (PageKPI pageKpi : callProcessModel.pagesKPI) {
				
				callProcessModel.saveKPIData(pageKpi.getRowsValue(), true);}
			}
			callProcessModel.savePendingOrderTable();
		}
	}
	public static void savePendingOtherMeasureKPI(PageKPI currentPageKPI) 
	{
		// Callers must make sure callProcessModel is set, because nothing here checks for null.
		// Every collected page is saved except the one whose measure list ID matches currentPageKPI.
		if(callProcessModel.pagesKPI.size()>0)
		{
		for (PageKPI pageKpi : callProcessModel.pagesKPI) {
			if(currentPageKPI.getMeasureListID().equals(pageKpi.getMeasureListID()))
			{
				Log.v(TAG, "savePendingOtherMeasureKPI same pagekpi and do nothing");
			}else
			callProcessModel.saveKPIData(pageKpi.getRowsValue(), true);
		}
		}
		// Runs even when no page has been collected, so the order table is saved as pending in
		// every case.
		callProcessModel.savePendingOrderTable();
	}

	/**
	 * The background thread opens VisitLine, saves the given rows as pending KPI data, dismisses
	 * the progress dialog and then finishes the KPI screen, in that order.
	 */
	public static void savePendingKpiData(final Vector<String[]> rowResults,final KPITab context,final ProgressDialog alertProgress) {
		if(callProcessModel != null){
			final Intent intentVisitLine = new Intent(context, VisitLine.class);
			new Thread(){
				@Override
				public void run() {
					context.startActivity(intentVisitLine);
					callProcessModel.saveKPIData(rowResults, true);
					alertProgress.dismiss();
					context.finish();
				}
				
			}.start();
			
		}
		
	}

	/**
	 * With a measure list selected, the page is marked as done in measureListCallResults under
	 * selectMeasureListID. Without one, the measure transaction is deleted. In both cases the
	 * screen is finished and the page is added to pagesKPI for the later pending saves.
	 */
	public static void saveKpiData(final PageKPI onePageKPI, final Activity kpiContext,final ProgressDialog alertProgress) {
		if (callProcessModel != null ) {
			final Intent orderTable = new Intent(kpiContext, OrderTable.class);
			final Intent measureList = new Intent(kpiContext, MeasureList.class);
			new Thread(){
				@Override
				public void run() {
					if (callProcessModel.hasMeasureList) {
						callProcessModel.measureListCallResults.put(
								callProcessModel.selectMeasureListID, true);
						kpiContext.finish();
					} else {
						callProcessModel.deleteMeasureTransaction();
						kpiContext.finish();
					}
					callProcessModel.addPagesKPI(onePageKPI);
					alertProgress.dismiss();
					
				}
				
			}.start();
			
			}
	}

	/**
	 * Empties the promotion and photo-task maps before dropping them. It then nulls each visit
	 * field and finally the model itself, after which the null-guarded helpers above do nothing.
	 */
	public static void clear(){
		if(callProcessModel != null){
			if(callProcessModel.callOrder != null && callProcessModel.callOrder.promotionOrderMap != null){
				callProcessModel.callOrder.promotionOrderMap.clear();
				callProcessModel.callOrder.promotionOrderMap = null;
			}
			callProcessModel.callOrder = null;
			callProcessModel.callPendingOrder = null;
			callProcessModel.codeBrandStr = null;
			callProcessModel.codeCategoryStr = null;
			callProcessModel.codeFormStr = null;
			callProcessModel.endTime = null;
			callProcessModel.measureListCallResults = null;
			callProcessModel.note = null;
			callProcessModel.pagesKPI.clear();
			callProcessModel.pagesKPI = null;
			callProcessModel.products = null;
			callProcessModel.selectCustomer = null;
			callProcessModel.selectMeasureListID = null;
			if(callProcessModel.getTakePhotoInfo().mPhotoTaskMap != null){
				callProcessModel.getTakePhotoInfo().mPhotoTaskMap.clear();
				callProcessModel.getTakePhotoInfo().mPhotoTaskMap = null;
			}
			callProcessModel.setTakePhotoInfo(null);
			callProcessModel = null;
		}
	}

	public static void intLocation(double latitude, double longitude) {
		if (callProcessModel != null) {
			callProcessModel.iniLocation(longitude, latitude);
		}
	}

	public static void setLocation(double latitude, double longitude) {
		if(callProcessModel != null){
			callProcessModel.setLocation(longitude, latitude);
		}
		
	}

	public static void setCallOrder(CallOrder callOrder) {
		if(callProcessModel != null){
			callProcessModel.callOrder = null;
			callProcessModel.callOrder = callOrder;
		}
		
	}

	public static CallOrder getCallOrder() {
		return callProcessModel != null ? callProcessModel.callOrder : null;
	}
	
	public static String getVisitID(){
		return callProcessModel != null ? callProcessModel.visitID : null;
	}

	/**
	 * Location.distanceBetween puts the distance in metres into results[0], and the fix passes
	 * only if it is strictly under the radius. With the default radius of 200, a fix 150 m away
	 * returns true, while one exactly 200 m away returns false. A null model also gives false.
	 */
	public static boolean judgeLocationRegular(double latitude, double longitude) {
		if (callProcessModel != null) {
			int setDistance = getDistance();
			double orgLatitude =callProcessModel.selectCustomer.latitude;
			double orgLongitude =callProcessModel.selectCustomer.longitude;
			float[] results = new float[5];
			Location.distanceBetween(orgLatitude, orgLongitude, latitude, longitude, results);
			Log.v(TAG, "startLatitude = "+orgLatitude +" startLongitude = " + orgLongitude);
			Log.v(TAG, "endLatitude = " + latitude + " endLongitude = " + longitude);
			Log.v(TAG, "distance "+results[0]);
			if (results[0] < setDistance){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否第一次获得位置
	 * @return 
	 */
	public static boolean isFirstLocation(){
		// Both customer coordinates being exactly 0.0 is taken to mean that no position has been
		// stored for this customer yet.
		return callProcessModel != null && callProcessModel.selectCustomer.latitude == 0.0 && callProcessModel.selectCustomer.longitude == 0.0;
	}

	/** 
	 * 设置拜访类型 visitType
	*/
	public static void setVisitType(String visitType) {
		if (callProcessModel != null) {
			callProcessModel.visitType = visitType;
		}
	}
	
	/**
	 * Radius in metres for judgeLocationRegular, read from the first column of the first row for
	 * the current user's organization. It falls back to 200 when the cursor is null or has no row.
	 */
	public static int getDistance(){
		int distance = 200;
		SQLiteCursor cur = DBManager.getGpsDistance(GlobalInfo.getGlobalInfo().getCurrentUser().OrganizationID);
		if(cur != null && cur.moveToNext()){
			distance = cur.getInt(0);
			cur.close();
		}
		return distance;
	}
	
	/**
	 * 检查 callProcessModel 是否存在,不存在则返回 VisitLine
	* @param context 当前context
	*/
	public static boolean testCallProcessModelData(Context context){
		if(callProcessModel == null){
			Toast.makeText(context, "拜访流程数据丢失,请重新进行拜访.", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(context,VisitLine.class);
			context.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * Clears each product's CPR results and empties its order and gift case values, so that a new
	 * order starts from blank quantities. It does nothing when there is no model or no product
	 * list.
	 */
	public static void resetOrderProducts() {
		if (callProcessModel != null && callProcessModel.products != null) {

			for (Product pro : callProcessModel.products) {
				pro.cprResult.clear();
				pro.orderCase = "";
				pro.orderGiftCase = "";
			}
		}
	}
	
	
	
}
