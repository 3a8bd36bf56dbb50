/*
 * Holds one visit's photo counts and the UUIDs of its pending photos, and uploads those photos one
 * by one. For each UUID, startUpload calls uploadWithUuid, which builds XML from the VISIT_PHOTO
 * logic with the visit ID and the UUID as arguments and posts it. A "SUCCESS" reply moves one
 * photo from the fail count to the success count and clears that row's DIRTY flag. SyncData is
 * notified before each attempt, after each success and at the end, so the displayed status and
 * counts refresh.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.net.ConnectionManager;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 拜访图片上传
 */
public class PhotoSyncInstance {

	private final static String TAG = "PhotoSyncInstance"; // log tag

	private String mKeyID = null;
	private String mCustomerName = null;

	private Context mContext = null;

	private String[] mUuid = null; // 上传图片ID
	private int mTotalCount = 0; // 拜访图片总数
	private int mSuccessCount = 0; // 拜访图片上传成功数
	private int mFailCount = 0; // 拜访图片上传失败数
	private String mVisiDate = null; // 拜访日期
	/**
	 * Status text; getStatus reports completion instead whenever the fail count is zero.
	 */
	private String mStatus = "等待上传";
	private SynchConfig mSynchConfig = null;
	private ConnectionManager mConnectionManager = null;

	public PhotoSyncInstance(String visit_ID, String customerName,
			String[] uuid, int totalCount, int successCount, int failCount,
			String visiDate, Context context) {
		mKeyID = visit_ID;
		mCustomerName = customerName;
		this.mContext = context;
		mUuid = uuid;
		mTotalCount = totalCount;
		mSuccessCount = successCount;
		mFailCount = failCount;
		mVisiDate = visiDate;

		// The config and connection manager are fetched once, at construction.
		mSynchConfig = GlobalInfo.getGlobalInfo().getSynchConfig();
		mConnectionManager = ConnectionManager.instance(mSynchConfig);
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getSuccessCount() {
		return mSuccessCount;
	}

	public int getFailCount() {
		return mFailCount;
	}

	public String getCustomerName() {
		return mCustomerName;
	}

	public String getVisiDate() {
		return mVisiDate;
	}

	public String getStatus() {
		if (mFailCount == 0) {
			return "上传完成";
		}
		return mStatus;
	}

	public String getKeyID() {
		return mKeyID;
	}

	public void startUpload() {
		// Every UUID in mUuid is attempted in order, and the in-progress status is reported before
		// each attempt.
		for (int i = 0; i < mUuid.length; i++) {
			mStatus = "正在上传";
			// 点击上传更新数据
			SyncData.getInstance(mContext).updatePhotoSyncStatus(this);
			uploadWithUuid(mUuid[i]);
		}

		// Example: 3 pending, 2 succeed, so the fail count is 1 and the status becomes "1个上传失败";
		// if all 3 succeed, getStatus reports completion.
		if (mFailCount > 0) {
			mStatus = mFailCount + "个上传失败";
		}

		SyncData.getInstance(mContext).updatePhotoSyncStatus(this);
	}

	private void uploadWithUuid(String uuid) {
		SyncProcess syncProcess = new SyncProcess();
		int xmlcount = 0;
		HashMap nameSqlMap = syncProcess
				.getLogic(SyncProcess.VISIT_PHOTO); // 查询数据库
		try {
			String[] args = { mKeyID, uuid };

			ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
			Set keySet = nameSqlMap.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				Object key = it.next();
				// Counts the logic entries that wrote XML into the shared buffer; the request is
				// posted only if at least one did.
				if (SynchLogicManager.GenerateXMLFileWithArgs(xmlBuffer,
						(String) nameSqlMap.get(key), key.toString(), args,
						mContext)) {
					xmlcount++;
				}
			}

			if (xmlcount > 0) {
				// get the xml stream by read xmlBuffer
				Log.v("Synch... ", xmlBuffer.toString());
				String returnValue;

				String visitDateTime = DateUtil
				.getFormatTime("yyyy-MM-dd hh:mm:ss");
				LogUtil.writeLog(" [" + TAG +"]  normalUpload  上传的数据："+ xmlBuffer.toString()
						+ " 正常上传数据:"+ visitDateTime,
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				
				// upload the data
				returnValue = mConnectionManager.PostXMLByWebRequest(xmlBuffer
						.toByteArray());

				Log.v("returnValue", returnValue);
				
				visitDateTime = DateUtil
				.getFormatTime("yyyy-MM-dd hh:mm:ss");
				LogUtil.writeLog(" [" + TAG +"]  上传的数据的返回值："+ returnValue
						+ " 上传数据完毕:"+ visitDateTime,
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				// check the return value
				Bundle bundle = new Bundle();

				String sql = "";
				// Any other reply leaves the counts and DIRTY unchanged, so the photo stays
				// pending.
				if ("SUCCESS".equals(returnValue)) {
					// 更新上传成功和失败的数量
					mFailCount--;
					mSuccessCount++;

					// 图片上传成功
					sql = "UPDATE  CUSTOMER_PHOTO SET DIRTY=0 WHERE UUID='"
							+ uuid + "'";

					// Clearing DIRTY makes a later reload of the photo table count this photo as
					// uploaded.
					SynchLogicManager.updateDirtyStatusWithSql(sql, mContext);

					// 修改UI界面数量值
					SyncData.getInstance(mContext).updatePhotoSyncStatus(this);
				}
			}

		} catch (Exception e) {
			// An exception at any step is only printed, so the photo stays pending with its counts
			// unchanged.
			e.printStackTrace();
		}
	}

}
