package selbeRex.mobile.android.apis.synchronization;

public enum SyncModel {
	/**
	 * 首次同步
	 */
	InitialSync,
	/**
	 * 上传和下载
	 */
	UploadDownload,
	/**
	 * 只下载
	 */
	OnlyDownload,
	/**
	 * 只上传
	 */
	OnlyUpload,
}
