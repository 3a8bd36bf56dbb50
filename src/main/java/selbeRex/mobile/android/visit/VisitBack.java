/*
 * Ends a store visit. It shows the start and end times, the minutes spent in store and a note
 * field. The next button sends normal visits, except those whose visitType has '2' as its second
 * character, through a GPS check first; the check may demand a leave-store photo (request 120)
 * before syncing. Other visits go straight to nextSync. nextSync saves the visit with a fresh
 * server end time, queues a type 3 SyncInstance plus photo upload, clears the visit model and
 * opens VisitManager with ACTION_SYNC. When server time is unavailable, both onCreate and
 * getServerTime send the user to Login.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gps.LocationHelper;
import selbeRex.mobile.android.apis.gui.LinerView;
import selbeRex.mobile.android.apis.synchronization.ManageSyncList;
import selbeRex.mobile.android.apis.synchronization.SyncData;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VisitBack extends BaseActivity {
	private static final int SHOW_SUBACTIVITY = 1;
	/**
	 * Static, so it is shared by every instance. The first next press sets it and blocks further
	 * presses until onResume or the GPS listener's onDismiss resets it.
	 */
	private static boolean isNext=false;
	ImageButton buttonCancel;
	String endTime;
	String startTime;
	TextView textStr;
	/**
	 * Read from the intent's "normal" extra, which defaults to true. False makes back ask for
	 * confirmation and skips the GPS check.
	 */
	private boolean isNormal=true;
	@Override
	protected void onCreate(Bundle icicle) {
		GlobalInfo.STEP=Standard.VISIT_VISITBACK;
		super.onCreate(icicle);
		
		if(IS_QUIT){
			finish();
		}
		else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setTheme(R.style.Theme_Default);
			setContentView(R.layout.visitback);
			
			boolean res = CallProcessControl.testCallProcessModelData(this);
			if(!res){
				finish();
			}else{
				
				if(!CallProcessControl.testCallProcessModelData(this)) {
					finish();
				}
				
				else{
				
					startTime = CallProcessControl.callProcessModel.startTime;
					// This end time is only for display. saveOrderData fetches server time again
					// when it saves.
					endTime = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
				 		// With no server time, the ticker is stopped, a toast is shown, Login
				 		// opens with CLEAR_TOP and this screen closes without building its views.
				 		if(endTime==null){
				 			TickTimeUtil.stop(this);
				 			Toast.makeText(this, "时间服务错误,请重新登录!", Toast.LENGTH_SHORT).show();
				 			Intent intent  = new Intent(this,Login.class);
				 			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				 			startActivity(intent);
				 			finish();
				 			
				 		}
				 		else{
					Intent intent = getIntent();
					isNormal=intent.getBooleanExtra("normal", true);
					textStr=(TextView)findViewById(R.id.visit_text);
					TextView text = (TextView) findViewById(R.id.commontitle_name_id);
					text.setText(R.string.visit_back_title);
					 ImageButton nextButton = (ImageButton) findViewById(R.id.common_next_id);
					 nextButton.setVisibility(View.VISIBLE);
					 nextButton.setOnClickListener(listener);
					 
					 buttonCancel = (ImageButton) findViewById(R.id.common_back_id);
					 buttonCancel.setOnClickListener(listener);
					
					String sTime=getString(R.string.VISITBACK_START_TIME);
					String eTime=getString(R.string.VISITBACK_END_TIME);
					
					LinerView linerView = (LinerView)findViewById(R.id.time);
					HashMap<String,String> details = new HashMap<String,String>();
					
					SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date begin=dfs.parse(startTime);
						Date end = dfs.parse(endTime);
						// Whole seconds are divided down to minutes and one is added. For example,
						// 10:00:00 to 10:05:30 is 330 s, 330/60 = 5, shown as 6 minutes. Exactly
						// 300 s is shown as 6 as well.
						long total=(end.getTime()-begin.getTime())/1000;
						long minute=total/60+1;
						details.put("在店时间", minute+"分钟");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					details.put(sTime, startTime);
					details.put(eTime, endTime);
					linerView.setValues(details);
					// Reads the second character of visitType, so the string needs at least two
					// characters. A '3' relabels the title and the note caption.
					char visitType = CallProcessControl.callProcessModel.visitType.charAt(1);
					if(visitType=='3'){
						text.setText(R.string.unusual_visit_reasons);
						TextView callBack = (TextView)findViewById(R.id.call_back);
						callBack.setText(R.string.unusual_visit_reasons);
					}
				 		}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_back_id:
				// An abnormal visit asks before leaving, and only Yes discards it. A normal visit
				// just closes this screen.
				if(!isNormal){
					new AlertDialog.Builder(VisitBack.this).setMessage(
							R.string.GENERAL_CONFIRM_BACK).setPositiveButton(
							R.string.GENERAL_YES, unnormalBackDialogListener)
							.setNegativeButton(R.string.GENERAL_NO,
									unnormalBackDialogListener).show();
				}else
				finish();
				break;
			case R.id.common_next_id:
				if(isNext==false){
					isNext=true;
					if(isNormal&&
							CallProcessControl.callProcessModel.visitType.charAt(1) != '2'){
						startGps();
					}else {
						nextSync();
					}
				}
				break;
			}
		}
	};
	
	private DialogInterface.OnClickListener unnormalBackDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON1 is the positive button. Yes clears the visit model and closes the screen,
			// and No leaves everything unchanged.
			if (DialogInterface.BUTTON1 == which) {
				CallProcessControl.clear();
				finish();
			}
		}
	};
 
	
	/**
	 * 同步数据
	 */
	private void nextSync(){
		// The note typed on this screen goes into the visit model before it is saved.
		String note=textStr.getText().toString();
		Log.v("visitback", "press upload...");
		if(isNormal){
			if(!CallProcessControl.testCallProcessModelData(this)){
				CallProcessControl.callProcessModel.note=note;
			}else{
				CallProcessControl.callProcessModel.note=note;
			}
		}
		else{
			CallProcessControl.callProcessModel.note=note;
		}
			// 保存数据到数据库; without server time Login is open and the visit is kept unsaved.
			if (!saveOrderData())
				return;
			
			// 初始化一个同步任务，将当前订单生成同步任务
			
			SyncInstance sync = new SyncInstance(
					CallProcessControl.callProcessModel.visitID, 
					CallProcessControl.callProcessModel.selectCustomer.customerName, 
					(byte) 3);
		
			// The same sync job is recorded in SyncData and added to the ManageSyncList queue.
			SyncData.getInstance(this).addSyncInstance(sync);	
			ManageSyncList.addSync(sync);
			
			ManageSyncList.startLoadPhotoTask(this);
			
			// The model is cleared only after the SyncInstance constructor has read its visit ID
			// and customer name.
			CallProcessControl.clear();
			ShowSynchronization();
			finish();
			GlobalInfo.getGlobalInfo().closeActivity();			
			DBManager.deleteSessionData(null);
			// The visit step is reset to 0 once the visit is handed off to sync.
			GlobalInfo.STEP=0;
			System.gc();
			//复位到拜访开始前的步骤 
		
	}
	
/**
 * 显示同步activity
 */
	private void ShowSynchronization() {
		Intent intent = new Intent(this, VisitManager.class);
		intent.setAction(Intent.ACTION_SYNC);
		ManageSyncList.start();
		startActivity(intent);	
		finish();
	}	

	/**
	 * 保存访存结构模型数据  
	 */
	private boolean saveOrderData(){
		// With no model, nothing is saved and true is returned, so nextSync still goes on.
		if(CallProcessControl.callProcessModel!=null){
			
			 // 拜访结束日期
			CallProcessControl.callProcessModel.endTime = getServerTime();
			// A null end time means getServerTime has already redirected to Login, so nextSync
			// stops.
			if (CallProcessControl.callProcessModel.endTime == null)
				return false;
			
			// 保存信息到数据库
			CallProcessControl.saveOrderData(CallProcessControl.callProcessModel.callOrder);
		 }
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// The SHOW_SUBACTIVITY result leads to Main.
		case SHOW_SUBACTIVITY:
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			break;
		default:
			break;

		}
		// 离店拍照返回，拍照成功则继续同步
		if(requestCode == 120){
			// Request 120 is the leave-store photo. Only PHOTO_SUCCESS continues the sync.
			// Otherwise onResume, which follows this callback, re-enables next.
			int flag =CallProcessControl.callProcessModel.getTakePhotoInfo().resultFlag; 
				if (flag==CallProcessControl.callProcessModel.getTakePhotoInfo().PHOTO_SUCCESS) {
				nextSync();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onStart() {
		
		super.onStart();
		if(IS_QUIT){
			finish();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(IS_QUIT){
			finish();
		}else{
			// Every resume re-enables the next button. It also closes the screen if the visit
			// model no longer passes its check.
			isNext=false;
			boolean res = CallProcessControl.testCallProcessModelData(this);
			if(!res){
				finish();
			}
		}		
	}
	private void startGps(){
		LocationHelper lh = new LocationHelper(this, new GpsLocationListener());
		lh.start();
	}
	// 获取服务器时间
		public String getServerTime() {
			// Returns null after redirecting to Login and finishing this screen, so callers must
			// check for null, as saveOrderData does.
			String time = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
			if (time == null) {
				TickTimeUtil.stop(this);
				Toast.makeText(this, "时间服务错误,请重新登录!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				time = null;
			}
			return time;
		}
		
	class GpsLocationListener implements LocationHelper.GpsLocationListener {
		public void locationListener(double longitude, double latitude) {
			// NaN coordinates skip the sync-or-photo decision entirely, but they are still stored
			// below.
			if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {

				// The first location of a visit always requires the leave-store photo. After that,
				// a regular location syncs straight away and an irregular one requires the photo.
				if (CallProcessControl.isFirstLocation()) {
					Intent intent = new Intent(VisitBack.this,
							CameraPreView.class);
					PhotoType.isObligedPhoto = true;
					ArrayList<String> photoTypeList = new ArrayList<String>();
					photoTypeList.add("离店拍照");
					PhotoType.setToConfigurableName(photoTypeList);
					startActivityForResult(intent, 120);
				} else {
					boolean isRegular = CallProcessControl
							.judgeLocationRegular(latitude, longitude);
					if (isRegular) {
						nextSync();
					} else {
						Intent intent = new Intent(VisitBack.this,
								CameraPreView.class);
						PhotoType.isObligedPhoto = true;
						ArrayList<String> photoTypeList = new ArrayList<String>();
						photoTypeList.add("离店拍照");
						PhotoType.setToConfigurableName(photoTypeList);
						startActivityForResult(intent, 120);
					}
				}
			}
			// Runs for every callback, including NaN coordinates, after the decision above.
			CallProcessControl.setLocation(latitude, longitude);
		}
	
		/**
		 * When the location helper asks for a picture, the same forced leave-store photo is
		 * started with request 120.
		 */
		public void needTakePicture(boolean isTakePhoto) {
			if (isTakePhoto) {
				Intent intent = new Intent(VisitBack.this,
						CameraPreView.class);
				PhotoType.isObligedPhoto = true;
				ArrayList<String> photoTypeList = new ArrayList<String>();
				photoTypeList.add("离店拍照");
				PhotoType.setToConfigurableName(photoTypeList);
				startActivityForResult(intent, 120);
			}
		}
		@Override
		public void onDismiss() {
			// Re-enables the next button when the location helper's dialog is dismissed.
			isNext=false;
		}
	}
	
}
