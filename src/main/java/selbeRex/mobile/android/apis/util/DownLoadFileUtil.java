/*
 * Downloads a list of relative file paths one after another from a server base URL, which is read
 * from the current user's global info. Each file is saved under the storage root plus
 * Standard.DATA_PATH plus its entry. startDownload can show a modal progress dialog, then hands
 * the first entry to getFileName. getFileName builds the URL-encoded path into decPath and starts
 * a new thread running runDownFile. That thread downloads the file, advances pathIndex and chains
 * to the next entry. When the last entry finishes, handler dismisses the dialog and sends 10 to
 * holderHandler if that download wrote bytes, or 20 otherwise. Dismissing the dialog clears FLAG,
 * which stops both the copy loop and the chain.
 */
package selbeRex.mobile.android.apis.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.URLUtil;

import selbeRex.mobile.android.apis.common.GlobalInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 下载文件工具类
 */
public class DownLoadFileUtil {
	public interface ResultListener{
		public void resultListener(int result);
	}
	
	private Handler holderHandler;
	public Context context;
	public static final String DATA_KEY = "fileName";
	private String decPath = null;
	public static final int SUCCESS = 0;
	private String serverUrl = null;
	private int fileCount;
	/**
	 * Cleared by dismissListener. While it is false, the copy loop stops after its current chunk
	 * and runDownFile neither advances nor chains.
	 */
	private boolean FLAG = true;
	private String dir = null;
	private String fileName = null;
	/**
	 * The index of the entry being fetched. runDownFile advances it only after downloadNewFile
	 * returns, so downloadNewFile's path.get(pathIndex) picks the save path that matches the URL.
	 */
	private int pathIndex = 0;
	private int index = 0;// download file num index
	private boolean isShowDialog = false;// 是否显示下载提示框

	private ArrayList<String> path; // 文件名称集合

	// 显示进度框
	private ProgressDialog progressDialog;

	public static String SDPATH = FileUtil.getSdPath() + "/";

	public DownLoadFileUtil(Activity context, ArrayList<String> path,
			int fileCount, Handler HolderHandler) {
		this.context = context;
		// When this activity is hosted inside a parent, the parent is used, so the dialog is
		// created against the top-level activity.
		if (context.getParent() != null) {
			this.context = context.getParent();
		}
		this.fileCount = fileCount;
		this.path = path;
		this.holderHandler = HolderHandler;
		// 取出文件下载服务器地址
		serverUrl = GlobalInfo.getGlobalInfo().getCurrentUser().crcFile;

	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// The dialog is built only if setShowDialog(true) was called before this, and it is reused
		// on later calls.
		if (isShowDialog && progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在下载更新文件,请稍等...");
			progressDialog.setOnDismissListener(dismissListener);
			progressDialog.setCanceledOnTouchOutside(false);
			// Back is consumed and outside touches don't cancel, so only handler's dismiss closes
			// the dialog during a run.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					boolean result = false;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							result = true;
							break;
						default:
							result = false;
							break;
					}

					return result;
				}

			});
		}
		if (isShowDialog && !progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		getFileName(pathIndex);
	}

	/**
	 * 文件下载
	 * 
	 * @param index
	 */
	public void getFileName(int index) {
		// 文件名
		fileName = FileUtil.getFileNameFromUrl(path.get(index));
		// 文件名称 分割出后缀与名称
		String[] tname = FileUtil.getFileNameArray(path.get(index));
		if (tname.length == 2) {

			// 获取文件路径
			dir = FileUtil.getFileUrl(path.get(index));
			// Only the base name is URL-encoded. For example, "img/a b.jpg" gives "img/a+b.jpg";
			// a name without a dot is encoded whole.
			decPath = dir + (tname[0] == null ? URLEncoder.encode(fileName)
					: URLEncoder.encode(tname[0]) + "." + tname[1]);
		}
		// Each entry gets its own thread, and that thread reads decPath as set just above.
		Thread th = new Thread(runDownFile);
		th.start();
		dir = null;
	}

	/**
	 * Created during construction with no looper argument, so messages run on the constructing
	 * thread's looper rather than on the download threads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (isShowDialog && progressDialog != null) {
					progressDialog.dismiss();
				}

				// 发送下载完成消息
				holderHandler.sendEmptyMessage(10);
				break;
			case 2:
				if (isShowDialog && progressDialog != null) {
					progressDialog.dismiss();
				}
				holderHandler.sendEmptyMessage(20);
				break;
			}
		}

	};

	Runnable runDownFile = new Runnable() {

		public void run() {
			int downedSize;
			// 下载开始
			synchronized (this) {
				// The lock is on the shared runnable. A thread chained below therefore waits until
				// this run returns.
				downedSize = downloadNewFile(serverUrl + decPath);
				System.out.println("downedSize" + downedSize);
				if (FLAG) {
					pathIndex++;
					if (downedSize > 0) {
						// Only the last entry's result picks the message. With fileCount 3, the
						// third download sets pathIndex to 3 and sends 1 if it wrote bytes or 2 if
						// not, and earlier failures aren't reported.
						if (fileCount == pathIndex) {
							handler.sendEmptyMessage(1);
						}
					} else {
						if (fileCount == pathIndex) {
							handler.sendEmptyMessage(2);
						}
					}
					if (pathIndex < fileCount) {
						getFileName(pathIndex);
					}
				}

			}

		}

	};

	// 对话框关闭触发线程关闭事件
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			FLAG = false;
		}
	};

	/**
	 * 下载 指定的网络文件
	 * 
	 * @param urlPath
	 * @return
	 */
	private int downloadNewFile(String urlPath) {

		int downloadSize = 0;
		System.out.println(urlPath);
		if (!URLUtil.isNetworkUrl(urlPath)) {
			System.out.println(urlPath + " is a wrong URL!");
		} else {
			try {
				URL dlURL = new URL(urlPath);
				URLConnection conn = dlURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				} else {
					// 创建文件夹
					String filePath = SDPATH + Standard.DATA_PATH
							+ path.get(pathIndex);
					// An entry such as "../x" that resolves outside the data folder is rejected
					// before any folder or file is created.
					if (!isInDataDir(filePath)) {
						is.close();
						throw new RuntimeException("file path outside data directory");
					}
					// 获得目录路径
					File fileDir = new File(FileUtil.getFileUrl(filePath));
					// 创建目录
					fileDir.mkdirs();
					File dlFile = new File(filePath);
					System.out.println("保存文件的路径="+ dlFile.getAbsolutePath());
					if (dlFile.exists()) {
						dlFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(dlFile);
					byte[] buf = new byte[0x2000]; // download 8K at a time
					int numread;

					while ((numread = is.read(buf)) > 0) {
						downloadSize += numread;
						fos.write(buf, 0, numread);
						// A cleared FLAG leaves a partial file, and its nonzero byte count is
						// returned.
						if (!FLAG) {
							break;
						}
					}

					is.close();
					fos.close();

				}
			} catch (Exception e) {
				// Errors are swallowed, and a broken download counts as failed.
				e.printStackTrace();
				downloadSize = 0;
			}
		}
		return downloadSize;
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symlinks. The appended separator
	 * makes the data folder itself fail, and so does a sibling like "data2".
	 */
	private static boolean isInDataDir(String filePath) throws IOException {
		String base = new File(SDPATH + Standard.DATA_PATH).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * 检查SD卡状态，始终返回true
	 * 
	 * @return
	 */
	private boolean checkSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
		}
		return true;
	}

	/**
	 * @param isShowDialog
	 *            the isShowDialog to set
	 */
	public void setShowDialog(boolean isShowDialog) {
		// Takes effect only at the next startDownload call.
		this.isShowDialog = isShowDialog;
	}

}
