/*
 * Runs one synchronisation job on a background thread: a full or incremental download, an upload
 * of one visit's records, or an upload of customer, message or log data, chosen by the type byte
 * given to the constructor. Downloads split the server's table list into batches, and each batch
 * is fetched and then parsed inside a database transaction by a DownloadThread, one batch after
 * another. Results reach the UI thread as numbered messages to the handler, which drives the
 * progress dialog, toasts and the move to Main. Visit uploads build one XML stream, post it, and
 * track progress in syncState and syncResult, which are mirrored into a SyncLog and stored when
 * the job finishes.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.db.SharedPreferenceProvider;
import selbeRex.mobile.android.apis.net.ConnectionManager;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 数据同步实例类,每个上传或下载工作以单独实例启动
 */
public class SyncInstance {

	private static final String TAG = "SyncInstance";

	public SyncLog syncLog;
	public String keyID;

	/**
	 * Status codes 10 to 15 are shared by syncState and syncResult; SyncLog.translateContent turns
	 * them into display text, and FINISHSYNC is only ever set as a state, so it has no text there.
	 */
	public static final byte BEFORESYNC = 10;
	public static final byte PENDINGSYNC = 11;
	public static final byte SUCCESSSYNC = 12;
	public static final byte FAILEDSYNC = 13;
	public static final byte FINISHSYNC = 14;
	public static final byte NODATASYNC = 15;

	// processes
	public SyncProcess process = new SyncProcess();

	/**
	 * 网络操作类
	 */
	private ConnectionManager connectionManager = null;

	/**
	 * 同步参数
	 */
	private SynchConfig synchConfig;

	/**
	 * 同步类型
	 */
	private byte type;

	/**
	 * Context
	 */
	public Context mContext;

	/**
	 * 记录上传阶段
	 */
	public byte syncState = BEFORESYNC;

	/**
	 * 记录上传结果
	 */
	public byte syncResult = BEFORESYNC;

	/**
	 * 调用该类的Activity指针
	 */
	private Activity mActivity;

	/**
	 * 进度显示窗体
	 */
	private ProgressDialog progress;

	private ListenerAction normalListener;

	private String customerName;

	public interface ListenerAction {

		public void successAction();

		public void failedAction();

	}

	/**
	 * Counts batches that finished successfully; handleDownLoadThread compares it with
	 * allDownLoadThreadNum. It is never reset in this class, so one instance counts one download
	 * run.
	 */
	private byte countSuccessfulThreadNum = 0;

	/**
	 * Runs on the thread that created the instance. Worker threads report through what codes: 1
	 * show dialog, 2 download finished, 3 new text, 4 dismiss, 5 and 6 upload result, 7 download
	 * failed, 8 nothing to upload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress.setMessage(mContext
						.getString(R.string.SYNCINSTANCE_SYNCING));
				progress.show();
				break;
			// The dialog is dismissed only while the activity is alive. NEW_TASK is needed because
			// mContext is the root context, not an activity. The calling activity is then
			// finished, so Main replaces it.
			case 2:
				progress.setMessage(mContext
						.getString(R.string.SYNCINSTANCE_FINISH));
				if (mActivity != null && !mActivity.isFinishing()) {
					progress.dismiss();
				}
				Toast supToast = Toast.makeText(
						mContext,
						mContext.getString(R.string.SYNCINSTANCE_ISNEW),
						Toast.LENGTH_SHORT);
				supToast.show();

				Intent intent = new Intent(mContext, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				mActivity.finish();
				break;
			case 3:
				Bundle bundle = msg.getData();
				progress.setMessage(bundle.getString("msg"));
				break;
			case 4:
				progress.setMessage(mContext
						.getString(R.string.SYNCINSTANCE_FINISH));
				// If dismiss throws, progress is set to null, so later messages must not arrive
				// for this dialog.
				try {
					progress.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					progress = null;
				}
				
				break;
			case 5:
				// 上行成功
				progress.setMessage(mContext
						.getString(R.string.SYNCINSTANCE_UPLOAD_SUCCESS));
				progress.dismiss();
				break;
			case 6:
				// 上行失败
				progress.setMessage(mContext
						.getString(R.string.SYNCINSTANCE_UPLOAD_FAIL));
				progress.dismiss();
				break;
			case 7:
				// 下行失败

				if (progress.isShowing()) {
					if (mActivity != null) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								mActivity);
						alertDialog.setTitle(R.string.GENERAL_WARNING);
						alertDialog
								.setMessage(R.string.SYNCINSTANCE_INITIAL_FAIL);
						alertDialog.setPositiveButton(
								R.string.GENERAL_CONFIRM, null);
						alertDialog.show();
					}

					progress.dismiss();
				}

				break;
			// Sent by normalUpload when no table produced XML, because its message starts with
			// this code.
			case 8:
				progress.dismiss();
				Toast.makeText(
						mContext,
						mContext.getString(R.string.SYNCPAGE_NoDataSync),
						Toast.LENGTH_SHORT).show();

			default:
				break;
			}
		}
	};

	/**
	 * Only this constructor creates progress and mContext, which the handler's dialog messages
	 * need. It builds no SyncLog.
	 */
	public SyncInstance(byte type, Activity act) {
		this.type = type;
		this.mActivity = act;
		mContext = GlobalInfo.getGlobalInfo().getROOT_CONTEXT();
		progress = new ProgressDialog(act);
		progress.setCancelable(false);
		synchConfig = GlobalInfo.getGlobalInfo().getSynchConfig();

		connectionManager = ConnectionManager.instance(synchConfig);
	}

	/**
	 * Builds the SyncLog that updateUploadStatus writes to, but no dialog or context. The
	 * CALL_UPLOAD path sends no handler messages.
	 */
	public SyncInstance(String visit_ID, byte type) {
		this.keyID = visit_ID;
		this.type = type;
		synchConfig = GlobalInfo.getGlobalInfo().getSynchConfig();
		syncLog = new SyncLog(visit_ID);
		connectionManager = ConnectionManager.instance(synchConfig);
	}

	/**
	 * 拜访同步
	 * 
	 * @param visit_ID
	 *            :拜访表Forgin key
	 */
	public SyncInstance(String visit_ID, String customerName, byte type) {
		// getUploadResult() already returns BEFORESYNC (10) here, because field initialisers run
		// before the constructor body. The record is saved before SyncLog reads SYNC_STATUS for
		// this visit.
		this.keyID = visit_ID;
		this.type = type;
		this.customerName = customerName;
		synchConfig = GlobalInfo.getGlobalInfo().getSynchConfig();
		connectionManager = ConnectionManager.instance(synchConfig);

		SynchLogicManager.saveUploadRecordStatus(visit_ID, customerName,
				this.getUploadResult());
		syncLog = new SyncLog(visit_ID);

		Log.v(TAG, "visit_ID = " + visit_ID);
	}

	/**
	 * Sends code 3 so that the dialog text changes on the handler's thread. This lets worker
	 * threads such as the parsing code call it.
	 */
	public synchronized void updateMessage(String str) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", str);
		msg.setData(bundle);
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 * The thread is returned so that the caller can track or join it. A type with no case makes
	 * the thread end at once without doing anything.
	 */
	public Thread start() {
		Thread th = new Thread() {

			public void run() {
				switch (type) {
				case SyncProcess.INIT_DOWNLOAD:

					// An initial download first clears the database and sets up the process logic,
					// then downloads every table.
					handler.sendEmptyMessage(1);
					SynchLogicManager.cleanDataBase();
					SynchLogicManager.initLogic(process, synchConfig);
					download(true);

					break;
				case SyncProcess.DOWNLOAD:

					handler.sendEmptyMessage(1);
					download(false);
					break;
				case SyncProcess.CALL_UPLOAD:
					visitDataUpload();
					break;
				case SyncProcess.CUSTOMER:
				case SyncProcess.SEND_MESSAGE:
				case SyncProcess.LOG:
					handler.sendEmptyMessage(1);
					normalUpload();
					break;

				default:
					break;

				}
			}
		};
		th.start();
		return th;
	}

	/**
	 * Called once per batch, from DownloadThread's finally block or from a timeout. A non-initial
	 * run with a listener reports success per batch, but such a run forms a single batch, so the
	 * listener fires once. The online flag is updated on every call, whether the batch succeeded
	 * or failed.
	 */
	private void handleDownLoadThread(boolean successful, boolean isInit) {

		if (successful) {
			if (isInit || normalListener == null) {
				countSuccessfulThreadNum++;
				if (allDownLoadThreadNum == countSuccessfulThreadNum) {
				
					handler.sendEmptyMessage(2);
					System.gc();
				}

			} else {
				handler.sendEmptyMessage(4);
				normalListener.successAction();
			}

		} else {
			handler.sendEmptyMessage(7);
		}

		if (mContext != null) {
			SharedPreferenceProvider.onlineFlagUpdate(mContext);
		}

	}

	/**
	 * Set by download before any batch starts, so handleDownLoadThread can tell when the last
	 * batch has succeeded.
	 */
	private int allDownLoadThreadNum = 0;

	/**
	 * 分批下载数据表,每批由一个下载线程处理,线程依次执行
	 */
	private boolean download(boolean isInitial) {


		// Example: an initial run over 5 tables gives batches of 2, 2 and 1, so three threads. A
		// non-initial run sets maxSize to the row count, so every table goes into one batch.
		int maxSize = isInitial ? 2 : 30;
		Cursor downloadTable = null;
		HashMap<String, Long> list = new HashMap<String, Long>();
		ArrayList<HashMap<String, Long>> allList = new ArrayList<HashMap<String, Long>>();
		try {

			downloadTable = SynchLogicManager.getDownloadTable(GlobalInfo
					.getGlobalInfo().getVERSION_NUM());

			Log.v(TAG, "count " + downloadTable.getCount());
			if (!isInitial) {
				maxSize = downloadTable.getCount();
			}

			try {
				while (downloadTable.moveToNext()) {
					 // Column 1 is the key and column 0, parsed as a long, is the value; NULL
					 // gives 0. A repeated key overwrites the earlier entry, so a batch holds
					 // distinct keys.
					 list.put(downloadTable.getString(1),
					 !downloadTable
					 .isNull(0) ? Long
					 .valueOf(downloadTable.getString(0)) : 0);
					
					if (list.size() == maxSize) {
						allList.add(list);
						list = new HashMap<String, Long>();
					}
					
				}
			
				// Keeps the last partial batch, for example the single table left over from 5 rows
				// in batches of 2.
				if(list.size()>0){
					allList.add(list);
				}
				
				if (list != null) {
					downloadTable.close();
					downloadTable = null;
				}
				
				allDownLoadThreadNum = allList.size();
				DownloadThread downloadThread = null;
				for(HashMap<String, Long> oneList:allList){
					downloadThread = new DownloadThread(oneList, isInitial, this);
					downloadThread.start();
					// Polls every second until the batch thread ends, so batches never overlap and
					// each transaction completes before the next fetch.
					while (downloadThread.getState() != Thread.State.TERMINATED) {
						try {
							String str = "\u7b49\u5f85\u5f53\u524d\u7ebf\u7a0b\u5b8c\u6210\u4e0b\u8f7d,\u7ebf\u7a0bID:"
								+ Thread.currentThread().getId();
							System.out.println(str);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Failure stops the run and skips the remaining batches. The thread has
					// already sent code 7 through handleDownLoadThread.
					if (!downloadThread.successful) {
						String currentTime = DateUtil
								.getFormatTime("yyyy-MM-dd HH:mm:ss");
						LogUtil.writeLog(
								" [SyncInstance download:" + isInitial
										+ "   \u5f53\u524d\u7ebf\u7a0b\u4e0b\u8f7d\u5931\u8d25\uff0c\u672c\u6b21\u540c\u6b65\u5931\u8d25,\u7ebf\u7a0bID:"
										+ Thread.currentThread().getId()
										+ "   \u65f6\u95f4:" + currentTime,
								GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
						System.out.println("\u5f53\u524d\u7ebf\u7a0b\u4e0b\u8f7d\u5931\u8d25\uff0c\u672c\u6b21\u540c\u6b65\u5931\u8d25,\u7ebf\u7a0bID:"
								+ Thread.currentThread().getId());
						return false;
					}	
				}
				
				String currentTime = DateUtil
				.getFormatTime("yyyy-MM-dd HH:mm:ss");
                LogUtil.writeLog(
						" [SyncInstance download:" + isInitial
						+ "   \u672c\u6b21\u540c\u6b65\u4e0b\u8f7d\u6210\u529f!   \u65f6\u95f4:"
						+ currentTime,
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				System.out.println("\u672c\u6b21\u540c\u6b65\u4e0b\u8f7d\u6210\u529f.......\u7ebf\u7a0b\u4e2a\u6570:"+allDownLoadThreadNum);
				// With no rows at all, no thread starts and none reports back, so the finish
				// message is sent here instead.
				if(allDownLoadThreadNum==0){
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();

				return false;

			}

		} catch (Exception e) {
			e.printStackTrace();

			return false;

		} finally {

			if (downloadTable != null) {
				downloadTable.close();
			}
		}
		
		return true;
	}

	/**
	 * Polls every 500 ms. Once timeOut (170,000 ms, that is 170 s) has passed without success, it
	 * reports the batch as failed and drops its reference, which ends the loop. The constructor
	 * starts the monitor itself.
	 */
	class DownLoadThreadMonitor extends Thread {
		private long timeOut = 170000L;
		private DownloadThread downThread;

		public DownLoadThreadMonitor(DownloadThread downThread) {

			this.downThread = downThread;
			this.start();
		}

		public void run() {

			try {
				long start = System.currentTimeMillis();
				while (downThread != null && !downThread.successful) {
					if (System.currentTimeMillis() - start > timeOut) {
						downThread.timeOutAction();
						downThread = null;
					}
					Thread.sleep(500);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class DownloadThread extends Thread {
		private HashMap<String, Long> downloadList;
		private boolean isInit;
		private SyncInstance syncInstance;
		/**
		 * Read by download and by the monitor from other threads once the batch has run.
		 */
		private boolean successful = false;

		public DownloadThread(HashMap<String, Long> downloadList,
				boolean isInit, SyncInstance syncInstance) {
			this.downloadList = downloadList;
			this.isInit = isInit;
			this.syncInstance = syncInstance;

		}

		@Override
		public void run() {

			try {
				String content = connectionManager
						.GetXMLByWebRequest(downloadList);
				Log.v("DownloadParseData", "content = " + content);

				// The return value is ignored, so an empty reply still marks the batch successful.
				// Any exception, including one from null content, marks it failed.
				syncInstance.downloadParseData(content, isInit);
				successful = true;
			} catch (Exception e) {
				e.printStackTrace();
				successful = false;

			} finally {
				Log.v(TAG, "successful " + successful);
				syncInstance.handleDownLoadThread(successful, isInit);
			}

		}

		/**
		 * Reports failure through the same path as a failed run, so code 7 is sent.
		 */
		public void timeOutAction() {
			successful = false;
			syncInstance.handleDownLoadThread(successful, isInit);

		}
	}

	/**
	 * Download routine got data from Android URL connection handle data with
	 * logic manager
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public boolean downloadParseData(String content, boolean isInitial)
			throws Exception {

		// Empty content returns false without opening a transaction.
		if (content.length() > 0) {

			SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider()
					.getWritableDatabase();

			// All rows from one reply are written in one transaction. If ProcessData throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
			// reaches DownloadThread.
			db.beginTransaction();

			try {
				SynchLogicManager.ProcessData(content, this, isInitial);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				Log.v(TAG, "finish transaction ");
			}

			return true;
		}

		return false;
	}

	/**
	 * When set, a non-initial download reports through code 4 and this listener instead of code 2,
	 * and normalUpload also calls it on success or failure.
	 */
	public void setActionListener(ListenerAction listener) {
		this.normalListener = listener;
	}

	/**
	 * Upload trunk upload logic manager prepared data to server
	 */
	private void normalUpload() {
		int writeCount = 0;

		// The code stays 8 when no table produced XML. Only a post updates it to 5 or 6.
		Message msg = Message.obtain();
		msg.what = 8;

		HashMap<String, String> nameSqlMap = process.getLogic(type);

		ByteArrayOutputStream xmlStream = null;
		try {
			xmlStream = new ByteArrayOutputStream();

			Set<String> nameList = nameSqlMap.keySet();
			Iterator<String> nameIt = nameList.iterator();

			while (nameIt.hasNext()) {

				Object obj = nameIt.next();

				String taskSql = nameSqlMap.get(obj);

				if (type == SyncProcess.CUSTOMER) {

					if (obj.toString().equals("CUSTOMER_PHOTO")) {

						// For CUSTOMER uploads only, the CUSTOMER_PHOTO query text has "0"
						// appended before it runs.
						taskSql = taskSql + "0";
					}

				}

				// Each table appends its rows to the shared stream. It counts only when
				// GenerateXMLFile returns true, and that count decides whether anything is posted.
				if (SynchLogicManager.GenerateXMLFile(xmlStream, taskSql,
						obj.toString())) {
					writeCount++;
				}
			}

			if (writeCount > 0) {

				Log.v("Synch... ", xmlStream.toString());
				String returnValue = connectionManager.PostXMLByWebRequest(
						xmlStream.toByteArray());
				Log.v("returnValue", returnValue);
				Bundle bundle = new Bundle();

				// Only the exact reply "SUCCESS" counts. Any other text is treated as a failure
				// and leaves the dirty flags as they were.
				if ("SUCCESS".equals(returnValue)) {
					// 清除本次上传的脏数据
					SynchLogicManager.updateDirtyStatus(nameSqlMap, 0);

					msg.what = 5;

					if (normalListener != null) {
						normalListener.successAction();
					}

				} else {
					msg.what = 6;

					if (normalListener != null) {
						normalListener.failedAction();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 6;

			if (normalListener != null) {
				normalListener.failedAction();
			}
		} finally {

			// The message is sent in every case, so the dialog is always dismissed, with the toast
			// for code 8.
			handler.sendMessage(msg);

		}

	}

	/**
	 * 上传拜访表
	 * 
	 * @return 1:上传成功, 2:无数据上传, 0:上传失败
	 */
	private byte visitDataUpload() {

		// The return value is 1 on success, 2 when there is no data and 0 otherwise. An exception
		// leaves it at 0.
		byte uploaded = 0;
		int writeCount = 0;

		HashMap<String, String> nameSqlMap = process.getUploadTables(keyID);
		// Both fields start at BEFORESYNC. The result is set first because updateUploadStatus
		// copies syncResult into the SyncLog.
		updateUploadResult(BEFORESYNC);
		updateUploadStatus(BEFORESYNC);

		ByteArrayOutputStream xmlStream = null;
		try {
			xmlStream = new ByteArrayOutputStream();

			Set<String> nameList = nameSqlMap.keySet();
			Iterator<String> nameIt = nameList.iterator();

			while (nameIt.hasNext()) {

				Object obj = nameIt.next();

				String taskSql = nameSqlMap.get(obj);
				// The visit ID is appended to every query except the one for the CUSTOMER key, so
				// those query texts must end where an ID can be concatenated.
				if (!"CUSTOMER".equals(obj)) {

					taskSql = taskSql + keyID;
				}

				if (SynchLogicManager.GenerateXMLFile(xmlStream, taskSql,
						obj.toString())) {
					writeCount++;
				}
			}

			if (writeCount > 0) {

				Log.v("Synch... ", xmlStream.toString());
				byte[] data = xmlStream.toByteArray();
				Log.v("upload data len", data.length + " byte");
				String currentTime = DateUtil
						.getFormatTime("yyyy-MM-dd HH:mm:ss");
				LogUtil.writeLog(" [SyncInstance]  content:" + xmlStream.toString()
						+ " upload data len:" + data.length + " \u6b63\u5728\u4e0a\u4f20\u62dc\u8bbf\u6570\u636e:"
						+ currentTime, GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				// The status changes to pending before the blocking post, so watchers see the
				// upload in progress.
				updateUploadResult(PENDINGSYNC);
				updateUploadStatus(PENDINGSYNC);
				String returnValue = connectionManager.PostXMLByWebRequest(data);
				Log.v("returnValue", returnValue);
				// On success, uploadSuccess clears the dirty flags, empties the call table and
				// removes this job from ManageSyncList.
				if ("SUCCESS".equals(returnValue)) {

					// 上传成功后，清除本次上传的脏数据
					uploadSuccess(nameSqlMap, keyID);
					updateUploadResult(SUCCESSSYNC);
					uploaded = 1;

				} else {
					// 上传失败后，保留本次上传数据的脏标记
					uploadFailed(nameSqlMap, keyID);
					updateUploadResult(FAILEDSYNC);
					uploaded = 0;

				}

			} else {
				// 该拜访没有数据需要上传
				updateUploadResult(NODATASYNC);
				uploaded = 2;

			}

			xmlStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			// 发生异常时保留本次数据的脏标记
			SynchLogicManager.updateDirtyStatus(nameSqlMap, keyID, 1);
			// The result is set before the finally block runs FINISHSYNC, so the finishing step
			// stores FAILEDSYNC.
			updateUploadResult(FAILEDSYNC);

		} finally {
			// This runs on every path, so the sync counter is reduced exactly once per upload.
			updateUploadStatus(FINISHSYNC);
		}

		return uploaded;

	}

	/**
	 * Holds the display view of one visit's upload: customer name, state code, time and localised
	 * state text.
	 */
	class SyncLog {
		public int state;
		public String customerName;
		public String callTime;
		public String stateContent;
		private String visit_id;
		/**
		 * These defaults are kept only when no root context exists to supply localised strings.
		 */
		private String BEFORESYNC = "\u51c6\u5907\u4e0a\u4f20";
		private String PENDINGSYNC = "\u6b63\u5728\u4e0a\u4f20";
		private String FAILEDSYNC = "\u4e0a\u4f20\u5931\u8d25";
		private String SUCCESSSYNC = "\u4e0a\u4f20\u6210\u529f";
		private String NODATASYNC = "\u65e0\u6570\u636e\u4e0a\u4f20";

		public SyncLog(String visit_id) {
			this.visit_id = visit_id;
			langageTranslate();
			readInfo();
		}

		private void langageTranslate() {

			if (GlobalInfo.getGlobalInfo().getROOT_CONTEXT() != null) {
				BEFORESYNC = GlobalInfo.getGlobalInfo().getROOT_CONTEXT()
						.getString(R.string.SYNCPAGE_STATUS_READY);
				PENDINGSYNC = GlobalInfo.getGlobalInfo().getROOT_CONTEXT()
						.getString(R.string.SYNCPAGE_STATUS_UPLOADING);
				FAILEDSYNC = GlobalInfo.getGlobalInfo().getROOT_CONTEXT()
						.getString(R.string.SYNCPAGE_STATUS_FAILED);
				SUCCESSSYNC = GlobalInfo.getGlobalInfo().getROOT_CONTEXT()
						.getString(R.string.SYNCPAGE_STATUS_SUCCESSFUL);
				NODATASYNC = GlobalInfo.getGlobalInfo().getROOT_CONTEXT()
						.getString(R.string.SYNCPAGE_NoDataSync);
			}

		}

		private void readInfo() {
			if (visit_id == null) {
				return;
			}

			String sql = "SELECT CUSTOMERNAME, STATUS, UPLOADTIME FROM SYNC_STATUS WHERE VISIT_ID = ?";

			Cursor dataCursor = GlobalInfo.getGlobalInfo()
					.getDataProvider().getWritableDatabase()
					.rawQuery(sql, new String[] { visit_id });

			// If several rows match, the last one wins. If none match, state keeps 0, which has no
			// text.
			while (dataCursor.moveToNext()) {
				customerName = dataCursor.getString(0);
				state = dataCursor.getInt(1);
				callTime = dataCursor.getString(2);
				Log.v(TAG, "customerName " + customerName);

			}

			dataCursor.close();
			translateContent();
		}

		public void updateStates(int s) {
			state = s;
			translateContent();
		}

		/**
		 * A code outside the five cases leaves stateContent unchanged.
		 */
		public void translateContent() {
			switch (state) {
			case SyncInstance.BEFORESYNC:
				stateContent = BEFORESYNC;
				break;

			case SyncInstance.PENDINGSYNC:
				stateContent = PENDINGSYNC;
				break;

			case SyncInstance.FAILEDSYNC:
				stateContent = FAILEDSYNC;
				break;

			case SyncInstance.SUCCESSSYNC:
				stateContent = SUCCESSSYNC;
				break;

			case SyncInstance.NODATASYNC:
				stateContent = NODATASYNC;
				break;

			default:
				break;

			}
		}

	}

	/**
	 * 传输完成同时，刷新界面所用的
	 * 
	 * @return
	 */
	public ProgressDialog getProgressDialog() {

		return progress;
	}

	/**
	 * 更新传输结果
	 * 
	 * @param result
	 */
	public void updateUploadResult(byte result) {
		this.syncResult = result;
	}

	/**
	 * 更新传输状态
	 * 
	 * @param state
	 */
	public void updateUploadStatus(byte state) {

		// The SyncLog receives syncResult, not the new state, so it always shows the outcome.
		syncState = state;
		syncLog.updateStates(syncResult);

		// Any result other than SUCCESSSYNC, NODATASYNC included, is stored as FAILEDSYNC. Only
		// success starts the next queued job.
		if (syncState == FINISHSYNC) {
			ManageSyncList.reduceSyncNum();

			if (syncResult == SUCCESSSYNC) {
				String currentTime = DateUtil
						.getFormatTime("yyyy-MM-dd HH:mm:ss");
				String logStr = this.toString();
				String content = " \u51c6\u5907\u66f4\u6539\u6570\u636e\u5e93\u540c\u6b65[\u6210\u529f]\u6807\u793aVISITID=:" + keyID;
				LogUtil.writeLog(" [SyncInstance]    \u540c\u6b65\u5bf9\u8c61=" + logStr + content
						+ currentTime, GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				SynchLogicManager.saveUploadRecordStatus(keyID, customerName,
						SUCCESSSYNC);
				ManageSyncList.start();

			} else {
				String currentTime = DateUtil
						.getFormatTime("yyyy-MM-dd HH:mm:ss");
				String logStr = this.toString();
				String content = " \u51c6\u5907\u66f4\u6539\u6570\u636e\u5e93\u540c\u6b65[" + (int) syncResult + "]\u6807\u793aVISITID=:"
						+ keyID;
				LogUtil.writeLog(" [SyncInstance]    \u540c\u6b65\u5bf9\u8c61=" + logStr + content
						+ currentTime, GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				SynchLogicManager.saveUploadRecordStatus(keyID, customerName,
						FAILEDSYNC);

			}
		}

		// update sync data to local
		SyncData.getInstance(mContext).updateSyncStatus(this);

	}

	/**
	 * 获得传输状态
	 * 
	 * @return
	 */
	public byte getUploadStatus() {

		return syncState;
	}

	/**
	 * 获得传输结果
	 * 
	 * @return
	 */
	public byte getUploadResult() {

		return syncResult;
	}

	/**
	 * Unlike updateUploadStatus, this setter and the ones below do not touch SyncLog or the stored
	 * record.
	 */
	public void setUploadState(byte state) {
		syncState = state;
	}

	public void setUploadResult(byte result) {
		syncResult = result;
	}

	/**
	 * 重置传输结果，传输状态
	 */
	public void reSetStatus() {
		syncResult = BEFORESYNC;
		syncState = BEFORESYNC;
	}

	/**
	 * 处理数据上传失败的逻辑,保留脏标记
	 * 
	 * @param nameSqlMap
	 * @param keyID
	 */
	private void uploadFailed(HashMap<String, String> nameSqlMap, String keyID) {
		Log.v(TAG, "\u4e0a\u4f20\u5931\u8d25\uff01");
		SynchLogicManager.updateDirtyStatus(nameSqlMap, keyID, 1);
	}

	/**
	 * 处理数据上传成功的逻辑 1.标示脏数据为0 2.清除Call表 3.从同步队列中移除
	 * 
	 * @param nameSqlMap
	 * @param keyID
	 */
	private void uploadSuccess(HashMap<String, String> nameSqlMap, String keyID) {
		// Dirty flags are cleared before the call table is emptied and the job leaves the queue.
		Log.v(TAG, "\u4e0a\u4f20\u6210\u529f\uff01");
		SynchLogicManager.updateDirtyStatus(nameSqlMap, keyID, 0);

		updateLastTimeCprData(keyID);

		SynchLogicManager.cleanCallTable();
		// 将已经完成的同步对象从队列中剔除
		ManageSyncList.delete(this);

	}

	public void updateLastTimeCprData(String visitID) {

		String selectSQL = "select CUSTOMERID, PRODUCTID, VALUE, DomainID, CPR_Name from CPR_Details where VISIT_ID = "
				+ visitID;

		ArrayList<Object[]> argsList = new ArrayList<Object[]>();

	}

	/**
	 * Removes any previous rows for this customer, then inserts one row per entry, stamped with
	 * the current time.
	 */
	public void insertUpdateCprDetailLastTime(ArrayList<Object[]> argsList,
			String customerID, String visitID) {

		String currentTime = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");

		String selectSQL = "select * from CPR_Details_LastTime where CUSTOMERID = ?";
		String insertSQL = "INSERT INTO CPR_Details_LastTime (CUSTOMERID, PRODUCTID, VALUE, VISIT_ID, DomainID, CPR_Name, Last_Time)"
				+ "VALUES(?,?,?,?, ?, ?, '" + currentTime + "')";
		String deleteSQL = "delete from CPR_Details_LastTime where CUSTOMERID = ?";
		Cursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.getWritableDatabase()
				.rawQuery(selectSQL, new String[] { customerID });
		// The customer's old rows, if any, are replaced by the new ones.
		if (cursor.moveToNext()) {
			cursor.close();
			GlobalInfo.getGlobalInfo().getDataProvider()
					.execute(deleteSQL, new Object[] { customerID });
		} else {
			cursor.close();
		}
		for (Object[] objs : argsList) {
			// Example: a 5-element row (customer, product, value, domain, name) becomes 6
			// elements, with the visit ID placed at index 3 to match the column order in
			// insertSQL. Each row needs at least 3 elements.
			Object[] args = new Object[objs.length + 1];
			System.arraycopy(objs, 0, args, 0, 3);
			args[3] = visitID;
			System.arraycopy(objs, 3, args, 4, objs.length - 3);
			GlobalInfo.getGlobalInfo().getDataProvider()
					.execute(insertSQL, args);
		}

	}

}
