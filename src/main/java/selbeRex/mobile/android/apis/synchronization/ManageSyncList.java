/*
 * Queues visit records by key in insertion order and uploads them, followed by the photos of each
 * visit, on a two-thread pool. start() resets failed entries, then either launches a
 * VisitDataSyncRunable or, when one is already running, raises syncListCount so the worker makes
 * another pass. The worker uploads each pending visit in turn, waits for its thread to end, then
 * uploads the photos of visits that still have pending ones, repeating while syncListCount is
 * positive. startLoadPhotoTask fills mPhotoLinkedList from the photo table with per-visit counts.
 * All state is static and shared between callers and pool threads.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.os.Looper;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.db.DataProvider;
import selbeRex.mobile.android.apis.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManageSyncList {

	private final static String TAG = "ManageSyncList";
	// 有序链表
	private static LinkedHashMap<String, SyncInstance> mLinkedList = new LinkedHashMap<String, SyncInstance>();
	/**
	 * Keyed by visit ID; filled by PhotoTaskLoadRunable and read by the worker and needUploadTask.
	 */
	private static LinkedHashMap<String, PhotoSyncInstance> mPhotoLinkedList = new LinkedHashMap<String, PhotoSyncInstance>();
	// 同步索引
	private static int syncIndex = 0;
	// 最大上传数量
	private static final byte MAX_UPLOAD_NUM = 1;
	// 标志拜访数据同步是否完成
	private static boolean IS_FINISH = true;
	// 拜访数据同步数量标志
	private static int syncListCount = 1;

	/**
	 * Set only by startLoadPhotoTask, so it is null before the first photo load.
	 */
	private static Context mContext = null;

	// 创建一个可重用固定线程数的线程池
	private static ExecutorService mExecutorPool = Executors
			.newFixedThreadPool(2);

	/**
	 * 向链表末尾添加同步实例
	 */
	public static void addSync(SyncInstance syncInstance) {
		if (syncInstance != null) {
			// On a duplicate key the first instance is kept and later ones are ignored, so order
			// reflects the first add.
			if (!mLinkedList.containsKey(syncInstance.keyID))
				mLinkedList.put(syncInstance.keyID, syncInstance);
		}
	}

	/**
	 * 删除同步实例
	 */
	public static void delete(SyncInstance syncInstance) {
		// syncInstance must be non-null because its keyID is read directly.
		if (mLinkedList.get(syncInstance.keyID) != null) {
			mLinkedList.remove(syncInstance.keyID); // 删除当前拜访
		}
	}

	/**
	 * 获取同步实例链表
	 */
	public static LinkedHashMap<String, SyncInstance> getSyncList() {

		return mLinkedList;
	}

	/**
	 * 是否有同步实例
	 */
	public static boolean isExistingSyncInstance() {
		return mLinkedList.size() > 0 ? true : false;
	}

	/**
	 * 重新启动同步失败项
	 */
	public static void reStartFailedSync() {
		Collection<SyncInstance> coll = mLinkedList.values();
		Iterator<SyncInstance> iter = coll.iterator();
		while (iter.hasNext()) {
			SyncInstance instance = iter.next();
			// Entries already at SUCCESSSYNC are left alone; every other entry has both its result
			// and its state reset to BEFORESYNC, which is the state the worker uploads.
			if (instance.getUploadResult() == SyncInstance.SUCCESSSYNC) { // 结果为12的拜访不进行同步
				continue;
			}
			instance.setUploadResult(SyncInstance.BEFORESYNC);
			instance.setUploadState(SyncInstance.BEFORESYNC);
		}
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 开始同步
	 */
	public synchronized static boolean start() {
		System.out.println("开始同步");

		boolean bool = false;
		// 结果为13的同步实例重置为待上传状态
		Collection<SyncInstance> coll = mLinkedList.values();
		Iterator<SyncInstance> iter = coll.iterator();
		while (iter.hasNext()) {
			SyncInstance instance = iter.next();

			// Only FAILEDSYNC entries are reset here, and their fields are written directly
			// instead of through the setters.
			if (instance.getUploadResult() == SyncInstance.FAILEDSYNC) {
				instance.syncResult = SyncInstance.BEFORESYNC;
				instance.syncState = SyncInstance.BEFORESYNC;
			}
		}

		// 同步队列为空且没有待上传的图片时，不做同步
		if (mLinkedList.size() != 0 || needUploadTask()) {
			// Example: the worker has decremented syncListCount from 1 to 0 and is mid-pass; this
			// start() raises it to 1, so the worker loops once more instead of a second worker
			// being queued.
			syncIndex = 0;
			if (!IS_FINISH) {
				syncListCount++;
			} else {
				// Marked running here, so a second start() before the worker begins only asks for
				// another pass.
				IS_FINISH = false;
				startSync();
			}
			// Returns true whenever there was work, whether a worker was launched or only another
			// pass was requested.
			bool = true;
		} else {
			Log.v(TAG, "no data to upload");
		}
		return bool;
	}

	/**
	 * 减少同步数
	 */

	public synchronized static void reduceSyncNum() {
		syncIndex--;
	}

	/**
	 * 清空同步队列
	 */

	public static void cleanAll() {
		// Clears only the visit queue; the photo map is untouched.
		mLinkedList.clear();
	}

	/**
	 * 开始加载本地图片
	 */
	public static void startLoadPhotoTask(Context context) {
		ManageSyncList.mContext = context;

		// The pool is recreated if it is null.
		if (null == mExecutorPool) {
			mExecutorPool = Executors.newFixedThreadPool(2);
		}

		mExecutorPool.execute(new PhotoTaskLoadRunable());
	}

	/**
	 * 开始执行同步
	 */
	public static void startSync() {
		if (null == mExecutorPool) {
			mExecutorPool = Executors.newFixedThreadPool(2);
		}

		mExecutorPool.execute(new VisitDataSyncRunable());
	}

	/**
	 * 根据VisitID查询图片信息
	 */
	private static SQLiteCursor queryPhotoData(Context context, String visitId) {
		// Returns an open cursor over UUID and DIRTY for the visit, with the ID bound as a
		// parameter; the caller closes it.
		GlobalInfo ginfo = GlobalInfo.getGlobalInfo();
		DataProvider dp = ginfo.getDataProvider(context);
		String sql = "SELECT UUID,DIRTY FROM CUSTOMER_PHOTO WHERE VISIT_ID=?";
		String[] selectArgs = { visitId };
		return dp.query(sql, selectArgs);
	}

	public static LinkedHashMap<String, PhotoSyncInstance> getPhotoLinkedList() {
		return mPhotoLinkedList;
	}

	public static boolean needUploadTask() {
		Collection<PhotoSyncInstance> photoCollection = ManageSyncList
				.getPhotoLinkedList().values();
		Iterator<PhotoSyncInstance> photoIterator = photoCollection.iterator();
		boolean result = false;
		while (photoIterator.hasNext()) {
			PhotoSyncInstance instance = photoIterator.next();
			// Returns true as soon as any photo entry has pending photos, and false for an empty
			// map.
			if (instance.getFailCount() > 0) {
				result = true;
				break;
			}
		}

		return result;
	}

	//////////////////////////////////////////////////////////////////////////////
	// === inner class begin ===
	/**
	 * 图片加载线程
	 */
	private static class PhotoTaskLoadRunable implements Runnable {

		@Override
		public void run() {
			// Pool threads are reused, so only the first run on a given thread prepares a Looper;
			// later runs find it already there.
			if (Looper.myLooper() == null) {
				// 当前线程没有Looper时创建一个
				Looper.prepare();
			}

			// Reads visits from SyncData rather than mLinkedList and copies them to an array, so
			// the loop works on a fixed snapshot.
			Collection<SyncInstance> coll = SyncData.getInstance(mContext)
					.getLinkedList().values();
			SyncInstance[] syncs = coll.toArray(new SyncInstance[0]);

			for (int i = 0; i < syncs.length; i++) {
				SyncInstance instance = syncs[i];
				String visitId = instance.keyID;
					// Visits already in the photo map are skipped, so each visit's counts are
					// computed once and a rerun adds only new visits.
					if (null == mPhotoLinkedList
							|| !mPhotoLinkedList.containsKey(visitId)) {
						int totalCount = 0; // 拜访图片总数
						int successCount = 0; // 上传成功的拜访图片数
						int failCount = 0; // 上传失败的拜访图片数
						// 获取拜访对应的图片信息
						ArrayList<String> uuidArray = new ArrayList<String>();
						SQLiteCursor cursor = queryPhotoData(
								instance.mContext, visitId);
						while (cursor.moveToNext()) {
							String uuid = cursor.getString(0);
							int dirty = cursor.getInt(1);
							// 1:未上传; 其他:已上传
							if (1 == dirty) {
								failCount++;
								uuidArray.add(uuid);
							} else {
								successCount++;
							}
							totalCount++;
						}

						cursor.close();

						// Visits with no photo rows get no entry.
						if (totalCount > 0) {
							PhotoSyncInstance psi = new PhotoSyncInstance(
									visitId, instance.syncLog.customerName,
									AndroidUtils.array2Block(uuidArray),
									totalCount, successCount, failCount,
									instance.syncLog.callTime, instance.mContext);
							synchronized (mPhotoLinkedList) {
								mPhotoLinkedList.put(visitId, psi);
							}
						}
					}
			}
		}
	}

	/**
	 * 拜访数据上传
	 */
	private static class VisitDataSyncRunable implements Runnable {

		@Override
		public void run() {
			IS_FINISH = false;

			// Each pass takes a snapshot of the queue and decrements syncListCount under the class
			// lock, the same lock start() holds, before uploading.
			while (syncListCount > 0) {

				Collection<SyncInstance> coll = mLinkedList.values();
				SyncInstance[] syncs = coll.toArray(new SyncInstance[0]);
				synchronized (ManageSyncList.class) {
					syncListCount--;
				}

				// 拜访数据上传
				for (int i = 0; i < syncs.length; i++) {
					SyncInstance instance = syncs[i];
					// 状态为10时才触发上传
					if (instance.getUploadStatus() == SyncInstance.BEFORESYNC) {

						// The upload thread is polled once a second until it terminates, so visits
						// upload strictly one after another.
						Thread th = instance.start();

						// 等待上传线程结束后再处理下一个
						while (true) {
							if (th.getState() == Thread.State.TERMINATED) {
								break;
							} else {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				// 图片上传
				Collection<PhotoSyncInstance> pcoll = mPhotoLinkedList
						.values();
				PhotoSyncInstance[] psyncs;
				synchronized (mPhotoLinkedList) {
					psyncs = pcoll.toArray(new PhotoSyncInstance[0]);
				}

				for (int j = 0; j < psyncs.length; j++) {
					PhotoSyncInstance instance = psyncs[j];
					// 只上传还有未上传图片的拜访
					if (instance.getFailCount() > 0) {
						// Photo uploads run synchronously on this worker thread, after all visits
						// of the pass.
						instance.startUpload();
					}
				}
			}

			System.out.println("同步队列完成。。。。。");
			synchronized (ManageSyncList.class) {
				// A pass asked for by start() just as the loop ended is run now.
				if (syncListCount > 0) {
					// If start() raised the count after the loop condition was last checked, this
					// same runnable is resubmitted and IS_FINISH stays false; otherwise the count
					// goes back to 1 and IS_FINISH becomes true. Both happen under the lock
					// start() uses.
					mExecutorPool.execute(this);
					return;
				}
				syncListCount = 1;
				IS_FINISH = true;
			}
		}
	}
	
	// === inner class end ===
	//////////////////////////////////////////////////////////////////////////////
}
