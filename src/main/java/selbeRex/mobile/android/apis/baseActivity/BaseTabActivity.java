/*
 * Saves and restores an in-progress visit for tab screens, using a SQLite SESSION table and the
 * shared statics GlobalInfo.STEP and CallProcessControl.callProcessModel. When a step is active,
 * onStart registers a receiver. On a system-dialog close, a phone-state change or screen-off, that
 * receiver serializes the model, the current user and the step into SESSION rows. onCreate reads
 * those rows back before the subclass continues. Subclasses add their own entities through
 * saveDataCallBack, which runs inside the save transaction, and through getDataCallBack, which
 * runs after the restore. onCreate, onStart and onResume each check a global error flag and send
 * the user back to Login when it is set.
 */
package selbeRex.mobile.android.apis.baseActivity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.model.User;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.control.CallProcessModel;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.visit.Login;
import selbeRex.mobile.android.visit.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

public class BaseTabActivity extends TabActivity {

	/**
	 * Recomputed from checkError in onCreate, onStart and onResume; when true, the lifecycle
	 * method calls reLogin, and onBackPressed also checks it.
	 */
	protected boolean IS_QUIT = false;

	/**
	 * These strings go into the TYPE column, and every row saveData writes pairs them with an
	 * empty KEY, which is what getData queries for.
	 */
	protected String SESSION_VISIT = "visit";//存拜访信息

	protected String SESSION_USER = "user";

	protected String SESSION_UI = "ui";

	protected String SESSION_STEP ="step";

	/**
	 * Tracks whether mBroadcastReceiver is registered, so neither the receiver nor onStop
	 * unregisters it twice.
	 */
	private boolean isRegister = false;

	/**
	 * One receiver instance is registered under three separate filters, so any of the three
	 * actions reaches this onReceive.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {// 注册动作触发时
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					|| action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					||action.equals(Intent.ACTION_SCREEN_OFF)) {
				// The receiver unregisters itself on the first matching broadcast, so a burst of
				// events saves at most once until onStart registers it again.
				if(isRegister) {
					unregisterReceiver(this);
					System.out.println(this.getClass().getName() + "unregisterReceiver...........................");
					isRegister = false;
				}
				//全局step大于0且不等于100时才存储数据
				if(GlobalInfo.STEP > 0 && GlobalInfo.STEP != Standard.SYSTEM_MAIN && CallProcessControl.callProcessModel != null){
					System.out.println("sava data....................................");
					StringBuilder logsb = new StringBuilder();
					String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
					logsb.append(" [");
					logsb.append(getClass().getName());
					logsb.append("] ");
					logsb.append("onReceive开始保存");
					logsb.append(" stepId:");
					logsb.append(GlobalInfo.STEP);
					LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
					saveData();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the saved session before super.onCreate, so a subclass that calls super first
		// sees the model and user already in place.
		if(GlobalInfo.STEP>0){
			getData();
		}

		// Screen size and metrics are captured once globally; a width of 0 means they have not
		// been filled yet.
		if(GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() == 0){
			GlobalInfo.getGlobalInfo().setSCREEN_WIDTH(getWindow().getWindowManager().getDefaultDisplay().getWidth());
			GlobalInfo.getGlobalInfo().setSCREEN_HEIGHT(getWindow().getWindowManager().getDefaultDisplay().getHeight());
			GlobalInfo.getGlobalInfo().setDISPLAY_METRICS(new DisplayMetrics());
			getWindowManager().getDefaultDisplay().getMetrics(GlobalInfo.getGlobalInfo().getDISPLAY_METRICS());
		}

		// The error check happens before super.onCreate, and only an activity that passes it is
		// added to the global activity list.
		IS_QUIT = GlobalInfo.getGlobalInfo().checkError();

		super.onCreate(savedInstanceState);

		if (!IS_QUIT) {

			GlobalInfo.getGlobalInfo().getActivityList().put(this, 3);
		} else {
			reLogin();
		}
	}

	@Override
	protected void onStart() {
		IS_QUIT = GlobalInfo.getGlobalInfo().checkError();
		if (IS_QUIT) {
			reLogin();

		}
		super.onStart();
		// Registration only happens while a step is in progress; a failure is printed and leaves
		// isRegister false, so the next onStart tries again.
		if (isRegister == false && GlobalInfo.STEP > 0) {
			try {
				registerReceiver(mBroadcastReceiver,
								 new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				registerReceiver(mBroadcastReceiver,new IntentFilter(Intent.ACTION_SCREEN_OFF));
				registerReceiver(mBroadcastReceiver,
								 new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

				isRegister = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		IS_QUIT = GlobalInfo.getGlobalInfo().checkError();
		if (IS_QUIT) {
			reLogin();

		}
		super.onResume();
	}

	@Override
	public void onBackPressed()/*物理键返回调用*/ {

		// Main is started after this activity finishes, and this also happens after reLogin has
		// already started Login.
		super.onBackPressed();
		GlobalInfo.getGlobalInfo().closeActivity();
		finish();
		System.gc();
		if (IS_QUIT) {
			reLogin();
		}
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	private void reLogin() {
		// Closes the activities tracked in GlobalInfo and opens Login with
		// FLAG_ACTIVITY_CLEAR_TOP, so existing instances above Login are cleared from the stack.
		Toast.makeText(this, "登录信息丢失,请重新登录!", Toast.LENGTH_LONG).show();
		GlobalInfo.getGlobalInfo().closeActivity();
		Intent intent = new Intent(BaseTabActivity.this, Login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Needed when the receiver never fired; if it already unregistered itself, isRegister is
		// false and this is skipped.
		if(isRegister){
			unregisterReceiver(mBroadcastReceiver);
			isRegister = false;
			System.out.println("onStop() unregisterReceiver...........................");
		}
	}

	protected void saveData(){
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuilder logsb = new StringBuilder();
		logsb.append(" [");
		logsb.append(getClass().getName());
		logsb.append("] ");
		logsb.append("开始保存");
		logsb.append(" stepId:");
		logsb.append(GlobalInfo.STEP);
		if(CallProcessControl.callProcessModel != null){
			logsb.append(" visitID:");
			logsb.append(CallProcessControl.callProcessModel.visitID);
			logsb.append(" customerName:");
			logsb.append(CallProcessControl.callProcessModel.selectCustomer.customerName);
		}
		if(CallProcessControl.callProcessModel != null ){
			// Removes this class's earlier rows and the empty-key rows before inserting. These
			// deletes run before beginTransaction, so a rollback below does not restore them.
			DBManager.deleteSessionData(this.getClass().getName());//删除本页session数据
			DBManager.deleteSessionData("");
			SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
			// Everything from saveDataCallBack to the step row commits together. If any write or
			// serialization throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back all of it, including the subclass's rows.
			db.beginTransaction();
			try {
				saveDataCallBack(db);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oop = new ObjectOutputStream(bos);
				oop.writeObject(CallProcessControl.callProcessModel);
				oop.close();
				bos.close();
				byte[] callDatas = bos.toByteArray();
				logsb.append("  callProcessModel序列化完成,大小:");
				logsb.append(callDatas.length);

				String sql = "INSERT INTO SESSION(CONTENT,TYPE,KEY) VALUES(?,?,?)";
				// CallProcessModel and User must be Serializable for writeObject, otherwise the
				// catch below logs the failure and nothing commits.
				db.execSQL(sql, new Object[]{callDatas,SESSION_VISIT,""});

				ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
				ObjectOutputStream oop1 = new ObjectOutputStream(bos1);
				oop1.writeObject(GlobalInfo.getGlobalInfo().getCurrentUser());
				oop1.close();
				bos1.close();
				byte[] userDatas = bos1.toByteArray();
				logsb.append("  user序列化完成,大小:");
				logsb.append(userDatas.length);

				db.execSQL(sql, new Object[]{userDatas,SESSION_USER,""});

				// The step is stored as text; getData reads it back with getInt, which relies on
				// SQLite converting numeric text such as "7" to 7.
				db.execSQL(sql, new Object[]{String.valueOf(GlobalInfo.STEP),SESSION_STEP,""});

				db.setTransactionSuccessful();
				logsb.append("  saveData()事务提交完成  ");

			} catch (Exception e) {
				e.printStackTrace();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				logsb.append("  保存异常:");
				logsb.append(baos.toString());
				try {
					baos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ps.close();
			} finally {
				db.endTransaction();
				logsb.append("保存结束        时间:");
				logsb.append(time);
				LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
			}
			// Set to null because finally has already written the log, so the trailing write only
			// covers the null-model branch.
			logsb = null;
		}else{
			logsb.append("  保存出错:callProcessModel=null ");
		}
		if(null != logsb){
			logsb.append("    保存结束时间:");
			logsb.append(time);
			LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
		}
	}

	private void getData(){
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuilder logsb = new StringBuilder();
		logsb.append(" [");
		logsb.append(getClass().getName());
		logsb.append("] ");
		logsb.append("开始拿数据,当前页面");
		logsb.append(" stepId:");
		logsb.append(GlobalInfo.STEP);
		byte[] datas = null;
		ByteArrayInputStream mem_in = null;
		ObjectInputStream in = null;
		System.out.println("开始拿数据........");
		String sql = "SELECT CONTENT FROM SESSION WHERE TYPE=? AND KEY=?";
		SQLiteCursor cursor = null;
		// An existing in-memory model is kept; the saved blob is read only when the model has been
		// lost.
		if(CallProcessControl.callProcessModel == null){
			logsb.append(" callProcessModel=null  ");
			cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql,new String[]{SESSION_VISIT, ""});
			// If several rows match, the last one read wins. With no rows, datas stays null and
			// the model stays null.
			while (cursor.moveToNext()) {
				datas = cursor.getBlob(0);
			}
			if(datas != null){
				mem_in = new ByteArrayInputStream(datas);
				try {
					in = new ObjectInputStream(mem_in);
					CallProcessControl.callProcessModel = (CallProcessModel) in.readObject();
					in.close();
					mem_in.close();
				} catch (Exception e) {
					e.printStackTrace();
					logsb.append("   转换callProcessModel对象异常= "+e.getMessage());
				}
			}else{
				logsb.append("  SESSION_VISIT为空 ");
			}
			cursor.close();
		}else{
			logsb.append(" visitID:");
			logsb.append(CallProcessControl.callProcessModel.visitID);
			logsb.append(" customerName:");
			logsb.append(CallProcessControl.callProcessModel.selectCustomer.customerName);
		}
		// The saved user is not restored when entering the main screen's step.
		if(GlobalInfo.STEP != Standard.SYSTEM_MAIN){
			logsb.append(" 开始拿 SESSION_USER数据 ");
			//USER
			cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql,new String[]{SESSION_USER, ""});
			datas = null;
			while (cursor.moveToNext()) {
				datas = cursor.getBlob(0);
			}
			if(datas != null){
				mem_in = new ByteArrayInputStream(datas);
				try {
					in = new ObjectInputStream(mem_in);
					GlobalInfo.getGlobalInfo().setUser((User) in.readObject());
					in.close();
					mem_in.close();
				} catch (Exception e) {
					e.printStackTrace();
					logsb.append("   转换User对象异常= "+e.getMessage());
				}
			}else{
				logsb.append("  SESSION_USER为空 ");
			}
			cursor.close();
		}

		// Keeps the entry step, because the loop below overwrites GlobalInfo.STEP; the delete
		// decision further down depends on the entry value.
		int tmpSession = GlobalInfo.STEP;

		cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql,new String[]{SESSION_STEP, ""});
		// No SESSION_STEP row leaves STEP unchanged; several rows leave the last value.
		while (cursor.moveToNext()) {//搜索起始点
			GlobalInfo.STEP = cursor.getInt(0);
			logsb.append("   SESSION_STEP= "+ GlobalInfo.STEP);
			System.out.println("GlobalInfo.STEP="+GlobalInfo.STEP);

		}
		cursor.close();

		getDataCallBack();
		logsb.append("完成拿数据........"+GlobalInfo.getGlobalInfo().getCurrentUser()+"      ====" + CallProcessControl.callProcessModel);

		// Outside the main screen the empty-key session rows are deleted once consumed. On the
		// main screen they are kept, so an unfinished visit found there remains stored.
		if(tmpSession != Standard.SYSTEM_MAIN){
			DBManager.deleteSessionData("");
			System.out.println("   完成拿数据........"+GlobalInfo.getGlobalInfo().getCurrentUser()+"====" + CallProcessControl.callProcessModel);
		}else{
			if(CallProcessControl.callProcessModel != null){
				logsb.append("  在主页获取到未完成的拜访信息  ");
			}
		}
		logsb.append("时间:");
		logsb.append(time);
		LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
	}

	/**
	 * 子类重写，用于将对应的实体放置到session当中
	 */
	protected void saveDataCallBack(SQLiteDatabase db){

	}

	/**
	 * 子类重写，用于从session中取回对应的实体
	 */
	protected void getDataCallBack(){

	}

}
