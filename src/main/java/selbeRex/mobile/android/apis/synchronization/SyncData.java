/*
 * Keeps one shared, insertion-ordered table of visit upload entries keyed by keyID and feeds their
 * status to a SyncPage. The first getInstance call builds it: each visit ID from
 * SynchLogicManager.getAllUploadVisitData becomes a CALL_UPLOAD SyncInstance and is stored. Any
 * entry not in SUCCESSSYNC state is also marked FAILEDSYNC, reset and re-queued through
 * ManageSyncList, and the photo load task starts afterwards. When an upload or photo entry
 * changes, the matching update method rebuilds the display rows and posts a message to the page's
 * handler.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.Context;
import android.util.Log;

import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.visit.SyncPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncData {

	public static final String TAG = "SyncData";
	public static final String NAME = "Name";
	public static final String TIME = "Time";
	public static final String STATE = "State";
	public static final String TOTAL_COUNT = "totleCount";
	public static final String SUCCESS_COUNT = "successCount";
	public static final String FAIL_COUNT = "failCount";
	
	private static SyncData syncData;
	
	//保存数据的linked,在同步进程中会被更新到界面
	private LinkedHashMap<String, SyncInstance> mLinkedList;
	
	//显示数据的界面,可以更改数据
	private SyncPage syncPage;
	
	private SyncData(Context context) {
		mLinkedList = new LinkedHashMap<String, SyncInstance>();
		ArrayList visitIds = SynchLogicManager.getAllUploadVisitData();
		SyncInstance sync = null;
		for(Object visit_ID : visitIds) {
			sync = new SyncInstance(visit_ID.toString(), SyncProcess.CALL_UPLOAD);
			// Stored before the state check, so finished visits also appear in the display list;
			// an ID already present leaves the stored entry unchanged.
			addSyncInstance(sync);
			// 12: 已完成; 未完成的标记为 13 并重新加入同步队列
			if(sync.syncLog.state != SyncInstance.SUCCESSSYNC) {
				sync.syncLog.state = SyncInstance.FAILEDSYNC;
				sync.reSetStatus();
				Log.v(TAG, "sync.keyID = " + sync.keyID);
				ManageSyncList.addSync(sync);
			}
		}
		//加载照片任务启动
		ManageSyncList.startLoadPhotoTask(context);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance; the context is used only by
	 * that first call and ignored afterwards.
	 */
	public static synchronized SyncData getInstance(Context context) {
		if(syncData == null){
			syncData = new SyncData(context);
		}
		return syncData;
	}
	
	/**
	 * 删除linked中的过期数据
	 */
	public void updateSyncData(){
		SyncInstance sync = null;
		String today = DateUtil.getFormatTime("yyyy-MM-dd 00:00:00");
		String format = "yyyy-MM-dd hh:mm:ss";
		Collection<SyncInstance> syncs = mLinkedList.values();
		Iterator<SyncInstance> iter = syncs.iterator();
		SyncInstance.SyncLog log = null;
		boolean isPass = false;
		while(iter.hasNext()){
			sync = iter.next();
			log = sync.syncLog;
			// An entry is removed only when DateUtil.compareDefferences against today's midnight
			// returns false and its state is SUCCESSSYNC, so failed or pending entries stay
			// whatever their date.
			isPass = DateUtil.compareDefferences(today, 
					log.callTime, format);
			if(!isPass && log.state == SyncInstance.SUCCESSSYNC){
				// Removing through the values iterator also removes the map entry and avoids the
				// ConcurrentModificationException a direct mLinkedList.remove would raise during
				// iteration.
				iter.remove();
			}
		}
	}
	
	public void addSyncInstance(SyncInstance syncInstance){
		// Null is ignored and the first instance for a keyID wins; a later one with the same key
		// does not replace it.
		if(syncInstance != null && !mLinkedList.containsKey(syncInstance.keyID)) {
			mLinkedList.put(syncInstance.keyID, syncInstance);
		}
	}
	
	public void setSyncActivity(SyncPage syncPage) {
		this.syncPage = syncPage;
	}

	/**
	 * Only the argument's keyID is compared; on a match the whole list is rebuilt, not just that
	 * entry, and setList runs before message 2 is posted. With no match or no registered page,
	 * nothing is refreshed.
	 */
	public synchronized void updateSyncStatus(SyncInstance syncInstance) {
		Log.v(TAG, "updateSyncStatus--- list " + mLinkedList.size());
		Collection<SyncInstance> syncs = mLinkedList.values();
		Iterator<SyncInstance> iter = syncs.iterator();
		SyncInstance sync = null;
		while(iter.hasNext()){
			sync = iter.next();
			if(sync.keyID.equals(syncInstance.keyID)) {
				if(syncPage != null) {
					syncPage.setList(getSyncListStates());
					syncPage.mHandler.sendEmptyMessage(2);
				} else {
					Log.v(TAG, "syncPage = null");
				}
				break;
			}
		}
	}
	
	/**
	 * 将数据显示到同步界面上
	 * @return
	 */
	public synchronized List<Map<String, Object>> getSyncListStates() {
		// Rows follow the map's insertion order and carry stateContent, the display text, rather
		// than the numeric state.
		ArrayList<Map<String, Object>> sList = new ArrayList<Map<String,Object>>();
		Log.v(TAG, "list size" + mLinkedList.size());
		Collection<SyncInstance> syncs = mLinkedList.values();
		Iterator<SyncInstance> iter = syncs.iterator();
		SyncInstance sync = null;
		Map<String, Object> sMap = null;
		while(iter.hasNext()) {
			sync = iter.next();
			Log.v(TAG, "name " + sync.syncLog.customerName);
			sMap = new HashMap<String, Object>();
			sMap.put(NAME, sync.syncLog.customerName);
			sMap.put(TIME, sync.syncLog.callTime);
			sMap.put(STATE, sync.syncLog.stateContent);
			sList.add(sMap);
		}
		return sList;
	}
	
	public synchronized List<Map<String, Object>> getPhotoSyncListStates() {
		ArrayList<Map<String, Object>> sList = new ArrayList<Map<String,Object>>();
		Log.v(TAG, "list size" + mLinkedList.size());
		// Rows come from ManageSyncList's photo map and add total, success and fail counts to the
		// three common keys.
		Collection<PhotoSyncInstance> syncs = ManageSyncList.getPhotoLinkedList().values();
		Iterator<PhotoSyncInstance> iter = syncs.iterator();
		PhotoSyncInstance sync = null;
		Map<String, Object> sMap = null;
		while(iter.hasNext()) {
			sync = iter.next();
			sMap = new HashMap<String, Object>();
			sMap.put(NAME, sync.getCustomerName());
			sMap.put(TIME, sync.getVisiDate());
			sMap.put(STATE, sync.getStatus());
			sMap.put(TOTAL_COUNT, sync.getTotalCount());
			sMap.put(SUCCESS_COUNT, sync.getSuccessCount());
			sMap.put(FAIL_COUNT, sync.getFailCount());
			sList.add(sMap);
		}
		return sList;
	}
	
	public LinkedHashMap<String, SyncInstance> getLinkedList() {
		// Returns the live map, so changes made by callers alter this instance's contents.
		return mLinkedList;
	}

	/**
	 * Same flow as updateSyncStatus, matched on getKeyID against the photo map and refreshed
	 * through setPhotoList and message 3.
	 */
	public synchronized void updatePhotoSyncStatus(PhotoSyncInstance syncInstance) {
		Collection<PhotoSyncInstance> syncs = ManageSyncList.getPhotoLinkedList().values();
		Iterator<PhotoSyncInstance> iter = syncs.iterator();
		PhotoSyncInstance sync = null;
		while(iter.hasNext()){
			sync = iter.next();
			if(sync.getKeyID().equals(syncInstance.getKeyID())) {
				if(syncPage != null) {
					syncPage.setPhotoList(getPhotoSyncListStates());
					syncPage.mHandler.sendEmptyMessage(3);
				} else {
					Log.v(TAG, "syncPage = null");
				}
				break;
			}
		}
	}
}
