/*
 * This activity base class checks a shared error flag at each lifecycle step and sends the user
 * back to Login when that check fails. While a visit step is active, it listens for three
 * broadcasts: system-dialog close, screen-off and phone-state change. On the first of these it
 * serializes the visit model, current user and step number into the SQLite SESSION table in one
 * transaction. On creation with a positive step, getData reads those rows back into the static
 * holders. Subclasses hook in through saveDataCallBack, which runs inside the save transaction,
 * and getDataCallBack, which runs after the step is restored.
 */
package selbeRex.mobile.android.apis.baseActivity;

import android.app.ListActivity;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

public class BaseListActivity extends ListActivity {
	/**
	 * 是否需要重新登录标志
	 */
	protected boolean IS_QUIT = false;
	/**会话数据的类型key*/
	protected String SESSION_VISIT = "visit";
	protected String SESSION_USER = "user";
	protected String SESSION_UI = "ui";
	protected String SESSION_STEP = "step";
	/**
	 * Tracks whether mBroadcastReceiver is currently registered, so onStop and onReceive
	 * unregister it at most once between registrations.
	 */
	private boolean isRegister = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restoring runs before super.onCreate, so the static model, user and step are filled
		// before the error check below and before any subclass code after its own super.onCreate
		// call.
		if(GlobalInfo.STEP>0){
			//取数据
			getData();
		}
		// Screen size and metrics are cached in the singleton once, while the stored width is
		// still 0; later activities reuse them.
		if(GlobalInfo.getGlobalInfo().getSCREEN_WIDTH()==0){
			//获取显示参数
			GlobalInfo.getGlobalInfo().setSCREEN_WIDTH(this.getWindow().getWindowManager().getDefaultDisplay().getWidth()); 
			GlobalInfo.getGlobalInfo().setSCREEN_HEIGHT(this.getWindow().getWindowManager().getDefaultDisplay().getHeight()); 
			GlobalInfo.getGlobalInfo().setDISPLAY_METRICS(new DisplayMetrics());
			this.getWindowManager().getDefaultDisplay().getMetrics(GlobalInfo.getGlobalInfo().getDISPLAY_METRICS());
		}
		// The activity joins the activity list only when the check passes; otherwise it goes
		// straight to reLogin.
		IS_QUIT=GlobalInfo.getGlobalInfo().checkError();
		super.onCreate(savedInstanceState);
		if(!IS_QUIT){
			GlobalInfo.getGlobalInfo().getActivityList().put(this,2);
		}else{
			//重新登录
			reLogin();
		}
	}
	@Override
	protected void onStart() {
		//是否重新登录
		IS_QUIT=GlobalInfo.getGlobalInfo().checkError();
		if(IS_QUIT){
			//重新登录
			reLogin();
		}
		super.onStart();
		//注册广播接收者
    	try {
    		// Registration happens only when not already registered and only while a step is
    		// active (STEP > 0), so screens at step 0 never listen.
    		if(!isRegister){
    			if(GlobalInfo.STEP>0){
    				// The same receiver object is registered under three separate filters; a
    				// single unregisterReceiver call later removes all three.
    				registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));// 关闭系统块，如HOME键等  
    				registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));//屏幕锁屏   
    				registerReceiver(mBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));//电话 
    				isRegister=true;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}  
	}
	@Override
	protected void onResume() {
		//每次页面显示都检查一下是否需要重新登录
		IS_QUIT=GlobalInfo.getGlobalInfo().checkError();
		if(IS_QUIT){
			//重新登录
			reLogin();
		}
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the IS_QUIT value from the most recent lifecycle check; no new checkError call is
		// made here.
		if(IS_QUIT){
			//重新登录
			reLogin();
		}
	}
	private void reLogin(){
		Toast.makeText(this, "登录信息丢失,请重新登录!", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this,Login.class);
		// With CLEAR_TOP, if Login is already in the task, the activities above it are finished
		// instead of a new Login being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}
	@Override
	protected void onStop() {
		super.onStop();
		//取消注册广播接收者
		if(isRegister){
			unregisterReceiver(mBroadcastReceiver);
			System.out.println("onStop() unregisterReceiver...........................");
			isRegister=false;
		}
	}
	/** 
     * 广播接收者，接收到关闭系统对话框、锁屏或电话状态广播时保存拜访数据
     */  
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {   
        @Override   
        public void onReceive(Context context, Intent intent) {   
        	String action = intent.getAction();  
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) || action.equals(Intent.ACTION_SCREEN_OFF)) {
				//取消监听
				if(isRegister){
					// The receiver unregisters itself before saving, so only the first of several
					// quick broadcasts triggers a save. The next onStart registers it again.
					unregisterReceiver(this);
					System.out.println(this.getClass().getName()+"unregisterReceiver...........................");
					isRegister=false;
				}
				// Saves only during a step other than the main screen and only with a visit model
				// in memory, because saveData needs that model to write anything.
				if(GlobalInfo.STEP>0&&GlobalInfo.STEP!=Standard.SYSTEM_MAIN&&CallProcessControl.callProcessModel!=null){
					System.out.println("sava data....................................");
					DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
					LogUtil.writeLog(" ["+getClass().getName()+"] onReceive开始保存 stepId:"+GlobalInfo.STEP, GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
					//保存数据
					saveData();
				}
			}
        }   
 
    };
	/**
	 * 保存数据的方法，将必须要保存的参数保存到sqlite数据库中
	 **/
	protected void saveData(){
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuilder logsb=new StringBuilder();
		logsb.append(" [");
		logsb.append(this.getClass().getName());
		logsb.append("] ");
		logsb.append("开始保存");
		logsb.append(" stepId:");
		logsb.append(GlobalInfo.STEP);
		if(CallProcessControl.callProcessModel!=null){
			logsb.append(" visitID:");
			logsb.append(CallProcessControl.callProcessModel.visitID);
			logsb.append(" customerName:");
			logsb.append(CallProcessControl.callProcessModel.selectCustomer.customerName);
		}
		// Old session data is cleared through DBManager before inserting, once by this class name
		// and once with an empty string. The inserts below then start from fresh rows.
		if(CallProcessControl.callProcessModel!=null){
			//清空数据
			DBManager.deleteSessionData(this.getClass().getName());
			DBManager.deleteSessionData("");
			//存储数据
			SQLiteDatabase db=GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
			// The three inserts and the subclass callback share one transaction. If serialization
			// or the callback throws, setTransactionSuccessful is skipped and endTransaction rolls
			// everything back.
			db.beginTransaction();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oop = new ObjectOutputStream(bos);
				oop.writeObject(CallProcessControl.callProcessModel);
				oop.close();
				bos.close();
				byte[] datas = bos.toByteArray(); 
				logsb.append("  callProcessModel序列化完成,大小:");
				logsb.append(datas.length);
				String saveSql = "INSERT INTO SESSION(CONTENT,TYPE,KEY) VALUES(?,?,?)";
				// CONTENT receives the serialized bytes as a blob, TYPE the session key and KEY an
				// empty string. getData queries by that same TYPE/KEY pair.
				db.execSQL(saveSql, new Object[]{datas,SESSION_VISIT,""});
				
				bos = new ByteArrayOutputStream();
				oop = new ObjectOutputStream(bos);
				oop.writeObject(GlobalInfo.getGlobalInfo().getCurrentUser());
				oop.close();
				bos.close();
				datas = bos.toByteArray(); 
				logsb.append("  user序列化完成,大小:");
				logsb.append(datas.length);
				
				db.execSQL(saveSql, new Object[]{datas,SESSION_USER,""});
				
				// The step is stored as text; getData reads it back with getInt, and SQLite
				// converts it to a number.
				db.execSQL(saveSql, new Object[]{String.valueOf(GlobalInfo.STEP),SESSION_STEP,""});
				
				//数据序列化完毕，处理其他业务逻辑
				saveDataCallBack(db);
				//事务处理
				db.setTransactionSuccessful();
				logsb.append("  saveData()事务提交完成  ");
			} catch (Exception e) {
				e.printStackTrace();
				// The stack trace is copied into the log buffer, so the failure reason reaches the
				// session log file, not just the console.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				logsb.append("  保存异常:");
				logsb.append(baos.toString());
				try {
					baos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}ps.close();
			}finally {
				// The finally block runs on success and failure alike, so the log line is always
				// written and the transaction always ends.
				db.endTransaction();
				logsb.append("保存结束        时间:");
				logsb.append(time);
				LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
			}
		}else{
			logsb.append("  保存出错:callProcessModel=null ");
			logsb.append("    保存结束时间:");
			logsb.append(time);
			LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
		}
	}
	/**
	 * 取数据方法
	 */
	private void getData(){
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuilder logsb=new StringBuilder();
		logsb.append(" [");
		logsb.append(this.getClass().getName());
		logsb.append("] ");
		logsb.append("开始拿数据,当前页面");
		logsb.append(" stepId:");
		logsb.append(GlobalInfo.STEP);
		System.out.println("开始拿数据........");
		SQLiteCursor cursor;
		byte[] cookieData = null;
		String sessionSql="SELECT CONTENT FROM SESSION WHERE TYPE=? AND KEY=?";
		// The visit model is read from SQLite only when the static field is empty, for example
		// after the process was recreated. A model still in memory is kept and just logged.
		if(CallProcessControl.callProcessModel==null){
			logsb.append(" callProcessModel=null  ");
			cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sessionSql,new String[]{SESSION_VISIT,""});
			// If several rows match, the loop keeps the blob from the last one; with no rows,
			// cookieData stays null and the else branch logs it.
			while (cursor.moveToNext())
				cookieData = cursor.getBlob(0);
			if(cookieData!=null){
				ByteArrayInputStream mem_in = new ByteArrayInputStream(cookieData);
				ObjectInputStream in;
				try {
					in = new ObjectInputStream(mem_in);
					CallProcessControl.callProcessModel =  (CallProcessModel) in.readObject();
					in.close();
					mem_in.close();
				}catch (Exception e) {e.printStackTrace();logsb.append("   转换callProcessModel对象异常= " + e.getMessage());}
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
		// The user row is skipped when the current step is the main screen.
		if(GlobalInfo.STEP!=Standard.SYSTEM_MAIN){
			logsb.append(" 开始拿 SESSION_USER数据 ");
			cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sessionSql,new String[]{SESSION_USER,""});
			cookieData = null;
			while (cursor.moveToNext())
				cookieData = cursor.getBlob(0);
			if(cookieData!=null){
				ByteArrayInputStream mem_in = new ByteArrayInputStream(cookieData);
				ObjectInputStream in;
				try {
					in = new ObjectInputStream(mem_in);
					GlobalInfo.getGlobalInfo().setUser((User) in.readObject());
					in.close();
					mem_in.close();
				}catch (Exception e) {e.printStackTrace();logsb.append("   转换User对象异常= " + e.getMessage());}
			}else{
				logsb.append("  SESSION_USER为空 ");
			}
			cursor.close();
		}
		// Keeps the step in effect on entry, because the loop below may overwrite GlobalInfo.STEP
		// with the saved value. The cleanup choice further down depends on the entry step.
		int tmpSession=GlobalInfo.STEP;//记录第几步
		//获取保存的步骤
		cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sessionSql,new String[]{SESSION_STEP,""});
		// Each row overwrites STEP, so the last row wins. With no saved row, STEP keeps its entry
		// value.
		while (cursor.moveToNext()){
			GlobalInfo.STEP = cursor.getInt(0);
			logsb.append("   SESSION_STEP= ");
			logsb.append(GlobalInfo.STEP);
			System.out.println("GlobalInfo.STEP="+GlobalInfo.STEP);
		}
		//调取其他需要获取的数据方法
		getDataCallBack();
		logsb.append("完成拿数据........"+GlobalInfo.getGlobalInfo().getCurrentUser()+"      ===="+CallProcessControl.callProcessModel);
		// Away from the main screen, the restored session rows are deleted, so they are not
		// restored a second time. On the main screen they are kept, and a still-present visit
		// model is logged as unfinished.
		if(tmpSession!=Standard.SYSTEM_MAIN){
			//不在主页时清空会话数据
			DBManager.deleteSessionData("");
			System.out.println("   完成拿数据........"+GlobalInfo.getGlobalInfo().getCurrentUser()+"===="+CallProcessControl.callProcessModel);
		}else if(CallProcessControl.callProcessModel!=null){
			logsb.append("  在主页获取到未完成的拜访信息  ");
		}
		logsb.append("时间:");
		logsb.append(time);
		LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
	}
	/**
	 * 数据序列化完毕，处理其他业务逻辑
	 */
	protected void saveDataCallBack(SQLiteDatabase db){}
	/**
	 * 其它数据获取
	 */
	protected void getDataCallBack(){}
	
	/**
	 * 页面承载信息显示函数。
	 * @param str 显示的文字
	 * @param mins Toast.LENGTH_LONG/Toast.LENGTH_SHORT
	 */
	protected void toast(String str,int mins){
		// Shows text for the given duration constant.
		Toast.makeText(this, str, mins).show();
	}
	/**
	 * 页面承载信息显示函数。
	 * @param strId 字符串资源ID
	 * @param mins Toast.LENGTH_LONG/Toast.LENGTH_SHORT
	 */
	protected void toast(int strId,int mins){
		// Same as the text version, but takes a string resource ID.
		Toast.makeText(this, strId, mins).show();
	}
}
