/*
 * Application subclass that stores itself in a static field during onCreate, so any code can reach
 * shared process state through getGlobalInfo(), which returns null until onCreate has run. Startup
 * registers the crash handler, opens the DataProvider with the app version and builds the per-day
 * log file names. Callers fill in the other state later through setters or lazy getters: the
 * current user, sync config, screen metrics, server time and open activities. closeActivity
 * finishes the tracked screens, and getStep maps a flow number to the screen class to return to.
 */
package selbeRex.mobile.android.apis.common;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import selbeRex.mobile.android.apis.common.db.DataProvider;
import selbeRex.mobile.android.apis.common.model.User;
import selbeRex.mobile.android.apis.crash.CrashHandler;
import selbeRex.mobile.android.apis.synchronization.SyncMonitor;
import selbeRex.mobile.android.apis.synchronization.SynchConfig;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.SystemProperty;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.apis.util.VersionUtil;
import selbeRex.mobile.android.visit.KPITab;
import selbeRex.mobile.android.visit.Login;
import selbeRex.mobile.android.visit.MeasureList;
import selbeRex.mobile.android.visit.OrderManager;
import selbeRex.mobile.android.visit.VisitBack;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用程序的全局变量
 */
public class GlobalInfo extends Application {

	private static GlobalInfo globalInfo = null;
	public static int STEP = 0;
	private User user; // 用户对象
	private DataProvider dataProvider; //数据库连接对象
	/**
	 * Activities are keyed by instance in insertion order, so closeActivity finishes them in the
	 * order they were added; only the keys are read in this class.
	 */
	private LinkedHashMap<Activity, Integer> activityList = new LinkedHashMap<Activity, Integer>(); //已显示的窗口
	private SynchConfig mSynchConfig = null; //同步对象
	private SyncMonitor syncMonitor = null;
	private Context ROOT_CONTEXT = null;
	/**
	 * Set only by getDataProvider(Context) when it creates the provider, or by setVERSION_NUM;
	 * initData does not assign it.
	 */
	private int VERSION_NUM;
	private String serverDateTime;
	private DisplayMetrics DISPLAY_METRICS;
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	
	public boolean isQuitCall = false; //是否退出程序
	
	/**
	 * Both names are built once in initData from the current day in yyyy-MM-dd form, so a process
	 * that keeps running past midnight keeps the earlier day's names.
	 */
	public String SESSION_LOG_FILE_NAME = null;//拜访信息保存日志(按天区别)
	public String LOG_FILE_NAME = null;//业务日志信息日志(按天区别)
	
	public static GlobalInfo getGlobalInfo() {
		return globalInfo;
	}

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The crash handler is registered before any other startup step, ahead of the data
		// provider and the system property read.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		
		// The static reference must be assigned before initData runs, because initData writes the
		// data provider through globalInfo rather than this.
		globalInfo = this;
		globalInfo.ROOT_CONTEXT = this.getApplicationContext();
		
		initData();
		SystemProperty.readSystemProperty();
		
		System.out.println("application onCreate.....");
	}
	
	private void initData(){
		int version = VersionUtil.getVersion(this.getApplicationContext());
		globalInfo.dataProvider = new DataProvider(
				this.getApplicationContext(), version);

		this.SESSION_LOG_FILE_NAME = DateUtil.getFormatTime("yyyy-MM-dd")+"_拜访信息保存日志.log";
		this.LOG_FILE_NAME = DateUtil.getFormatTime("yyyy-MM-dd")+".log";        
	}
	
	/**
	 * Creates the provider lazily with the given context only if none exists yet, and records the
	 * version only in that case; otherwise the context argument is ignored.
	 */
	public DataProvider getDataProvider(Context context) {
		if (dataProvider == null) {
			int version = VersionUtil.getVersion(context);

			globalInfo.dataProvider = new DataProvider(context, version);
			globalInfo.VERSION_NUM = version;
		}
		return dataProvider;
	}

	public boolean checkError() {

		// Returns true when any of the singleton, current user, data provider or activity map is
		// missing; before setUser has been called the user is null, so it reports an error.
		if (globalInfo == null || globalInfo.user == null
				|| globalInfo.dataProvider == null || globalInfo.activityList == null)
			return true;
		return false;
	}

	/**
	 * 关闭所有活动
	 */
	public void closeActivity() {
		if(activityList != null){
			Iterator<Map.Entry<Activity, Integer>> iter = activityList.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry<Activity, Integer> entry = iter.next(); 
				
				if(entry.getKey() instanceof ListActivity){
					ListActivity activity = (ListActivity)entry.getKey();
					System.out.println("关闭list="+activity);
					// Login is skipped by exact class comparison, so a subclass of Login is still
					// finished; the map is cleared afterwards, so a skipped Login is no longer
					// tracked either.
					if (activity != null && activity.getClass().equals(Login.class) == false){
						activity.finish();}
				}else{
					Activity activity = entry.getKey();
					System.out.println("关闭="+activity);
					if (activity != null && activity.getClass().equals(Login.class) == false)
						activity.finish();
				}
				
			}
			activityList.clear();
		}
	}
	
	public void acquireWakeLock(){
	}
	
	public void releaseWakeLock(){
	}
	
	private PowerManager.WakeLock wakeLock = null;
	
	
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	public SynchConfig getSynchConfig() {
		
		// Created once; the user's name and password are copied into the config only on this first
		// call, so a later setUser does not change an existing config unless setSynchConfig
		// replaces it.
		if(mSynchConfig == null){
			System.out.println("mSynchConfig=null 重新获取");
			mSynchConfig = SynchConfig.Instance();
			// When no user is held, it is rebuilt from the saved account preferences, and
			// reloadUser yields a user only when a name and password were saved there.
			if(getGlobalInfo().getCurrentUser() == null){
				getGlobalInfo().setUser(User.reloadUser(ROOT_CONTEXT));
			}
			
			mSynchConfig.setSynchUser(getGlobalInfo().getCurrentUser().userName, getGlobalInfo().getCurrentUser().passWord);
		}
		
		
		return mSynchConfig;
	}

	public SyncMonitor getSyncMonitor() {
		return syncMonitor;
	}

	public Context getROOT_CONTEXT() {
		return ROOT_CONTEXT;
	}

	/**
	 * @return the dISPLAY_METRICS
	 */
	public DisplayMetrics getDISPLAY_METRICS() {
		return DISPLAY_METRICS;
	}

	public LinkedHashMap<Activity, Integer> getActivityList() {
		return activityList;
	}

	/**
	 * @return the vERSION_NUM
	 */
	public int getVERSION_NUM() {
		return VERSION_NUM;
	}

	/**
	 * @param vERSION_NUM
	 *            the vERSION_NUM to set
	 */
	public void setVERSION_NUM(int vERSION_NUM) {
		this.VERSION_NUM = vERSION_NUM;
	}
	
	public String getServerDateTime() {
		return serverDateTime;
	}
	
	/**
	 * Keeps the string here and also passes it to TickTimeUtil, so the tick timer is set from the
	 * same server time value.
	 */
	public void setServerDateTime(String serverDateTime) {
		this.serverDateTime = serverDateTime;
		TickTimeUtil.setTime(serverDateTime);
	}

	public void setSCREEN_WIDTH(int sCREEN_WIDTH) {
		this.SCREEN_WIDTH = sCREEN_WIDTH;
	}

	public void setSCREEN_HEIGHT(int sCREEN_HEIGHT) {
		this.SCREEN_HEIGHT = sCREEN_HEIGHT;
	}

	/**
	 * @param dISPLAY_METRICS the dISPLAY_METRICS to set
	 */
	public void setDISPLAY_METRICS(DisplayMetrics dISPLAY_METRICS) {
		this.DISPLAY_METRICS = dISPLAY_METRICS;
	}

	/**
	 * @return the sCREEN_WIDTH
	 */
	public int getSCREEN_WIDTH() {
		return SCREEN_WIDTH;
	}

	/**
	 * @return the sCREEN_HEIGHT
	 */
	public int getSCREEN_HEIGHT() {
		return SCREEN_HEIGHT;
	}

	/**
	 * @param synchConfig the synchConfig to set
	 */
	public void setSynchConfig(SynchConfig synchConfig) {
		this.mSynchConfig = synchConfig;
	}

	public void setROOT_CONTEXT(Context rOOT_CONTEXT) {
		ROOT_CONTEXT = rOOT_CONTEXT;
	}
	
	/**
	 * 流程返回页面跳转实现
	 * @param step 判断流程
	 * @return 流程对应的class
	 */
	public static Class<?> getStep(int step){
		Class<?> cls = null;
		System.out.println("step="+step);
		// Example: steps 4 and 6 fall through to the step 2 case and give OrderManager; 0 and any
		// number outside 1 to 6 return null.
		switch (step) {
			case 0:
				break;
			case 1:// 返回后进入我的计划
				cls = MeasureList.class;
				break;
			case 2:// 返回后进入我的订单
			case 4:
			case 6:// 返回后进入我的订单
				cls = OrderManager.class;
				break;
			case 3:// 返回后进入kpi执行
				cls = KPITab.class;
				break;
			case 5:// 返回后进入拜访返回
				cls = VisitBack.class;
				break;
			default:
				break;
		}
		return cls;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the TickTimeUtil timing that setServerDateTime feeds, after the base teardown.
		TickTimeUtil.stop(this);
	}
}
