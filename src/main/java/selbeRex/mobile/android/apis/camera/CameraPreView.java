/*
 * Runs the system camera to take one photo into a fixed file on external storage and, when that
 * file arrives non-empty, hands its path and the received uuid on to PhotoType. onCreate registers
 * the screen at key 0 of the shared photo-task map and opens the camera. takePicture checks
 * storage, deletes any old photo and starts the capture with request code 1. onActivityResult
 * checks the result code and the file. Every failure shows a toast and finishes the screen, and
 * most failures also write a line to the log file.
 */
package selbeRex.mobile.android.apis.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.FileUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.PhotoType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

/**
 * 拍照界面
 *
 */
public class CameraPreView extends BaseActivity {

	private static final String TAG = "CameraPreView";

	/**
	 * Every capture reuses this one file name, so a new photo replaces the last one, and
	 * takePicture deletes the earlier copy before each capture.
	 */
	public static final String FILE_NAME = "ecrcpic.jpg";
	/**
	 * Read once when the class loads. takePicture treats a null value like a missing card, and
	 * paths are formed by appending FILE_NAME directly, so the value must end with a separator.
	 */
	public static final String PICTURE_PATH = FileUtil.getSdPath();
	String uuid;
	/**
	 * Stops repeated taps on the content area from starting the camera twice. It is cleared by the
	 * tap that opens the camera and set again in onResume when the screen comes back.
	 */
	private boolean mCanClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared step counter is reset even when IS_QUIT then closes the screen straight away.
		GlobalInfo.STEP = 0;
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.camera_preview);
			// May be null; it is passed on unchanged to PhotoType after a successful capture.
			uuid = this.getIntent().getStringExtra("uuid");
			// 初始化拍照相关多任务list
			if (CallProcessControl.callProcessModel != null) {
				// The task info is re-initialised and this screen is stored under key 0;
				// ShowImageActivity uses key 1 of the same map.
				CallProcessControl.callProcessModel.initTakePhotoInfo();
				CallProcessControl.callProcessModel.getTakePhotoInfo().mPhotoTaskMap
						.put(0, this);
			}

			((TextView) findViewById(R.id.commontitle_name_id)).setText("拍照");
			ImageButton backs = (ImageButton) findViewById(R.id.common_back_id);
			backs.setOnClickListener(listener);
			LinearLayout lly = (LinearLayout) findViewById(R.id.content_id);
			lly.setOnClickListener(listener);
			// The camera opens straight away on a first create, not when the screen is recreated
			// while the camera is open. Tapping the content area opens it again.
			if (savedInstanceState == null)
				takePicture();

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			finish();
		}else{
			mCanClick = true;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.common_back_id) {
				finish();
			}else if(v.getId() == R.id.content_id){
				if (mCanClick) {
					mCanClick = false;
					takePicture();
				}				
			}

		}
	};

	/**
	 * 开启相机拍照
	 * 
	 */
	public void takePicture() {
		// Either card check passing is enough, but a null PICTURE_PATH still aborts, since every
		// path below is built from it.
		if ((! FileUtil.checkSDCard() && ! FileUtil.checkSDCardEx()) || PICTURE_PATH == null) {
			String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			LogUtil.writeLog(" [" + "CameraPreView" + "]  内存卡或内置存储卡不存在" + "时间:" + time,
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
			Toast.makeText(this, "拍照前请安装SD卡(内存卡)", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// The camera writes only to photopath; iphotopath on internal storage is only deleted
		// below, never written here.
		String photopath = PICTURE_PATH + FILE_NAME;
		String iphotopath = FileUtil.getInternalSDPath() + FILE_NAME;
		// 内存卡空间不足
		if (FileUtil.getFreeSize(PICTURE_PATH) < 10) {
			// Below 10, in whatever unit FileUtil.getFreeSize returns, no capture is attempted and
			// the screen closes without a log line.
			Toast.makeText(this, "" + "内存卡空间不足，请删除部分文件后重新拍照!",
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		LogUtil.writeLog(" [" + "CameraPreView" + "]  开始拍照,照片保存路径:" + photopath
				+ " 时间:" + time, GlobalInfo.getGlobalInfo().LOG_FILE_NAME);

		try {

			// Deleting first means a file found in onActivityResult must come from this capture,
			// not an earlier one.
			FileUtil.deleteFile(photopath);
			// 同时删除内置存储卡上的旧照片
			FileUtil.deleteFile(iphotopath);
			Uri uri = Uri.fromFile(new File(photopath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			// Request code 1 is the only one onActivityResult accepts; any other code closes the
			// screen as a failure.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			// 写入日志 拍照异常
			time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			StringBuffer sb = new StringBuffer();
			sb.append(" [");
			sb.append("CameraPreView");
			sb.append("] ");

			// The stack trace is turned into a string so the same text can go into both the log
			// file and the error table.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			sb.append(" 拍照异常:").append(baos.toString());
			sb.append(" 时间:").append(time);
			LogUtil.writeLog(sb.toString(),
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);

			String time1 = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			// The error row holds a random id, the time and the full log text including the stack
			// trace; insertErrorLog sets Dirty to 1.
			Object[] param = new Object[] { UUID.randomUUID(), time1,
					sb.toString() };
			DBHelper.insertErrorLog(param);

			try {
				baos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			ps.close();
			Toast.makeText(this, "" + "拍照失败，请重新拍照!", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks run in order: wrong request code, cancel, any other non-OK code, missing file,
		// empty file. Each failure ends the screen, and only a present, non-empty file continues
		// to PhotoType. For example, RESULT_OK with a 0-byte file passes the first four checks and
		// then shows the size-0 toast.
		System.out.println("resultCode = "+resultCode);
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		sb.append(" [");
		sb.append("CameraPreView");
		sb.append("] ");
		if (requestCode != 1) {
			sb.append(" requestCode != 1   " + " 实际=" + requestCode);
			sb.append(" 时间:").append(time);
			LogUtil.writeLog(sb.toString(),
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);

			Toast.makeText(this, "拍照失败,请从新拍照。" , Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sb.append(" 拍照取消");
			sb.append(" 时间:").append(time);
			LogUtil.writeLog(sb.toString(),
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
			Toast.makeText(this, "" + "拍照取消", Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (resultCode != Activity.RESULT_OK) {
			sb.append(" resultCode != Activity.RESULT_OK   " + " 实际="
					+ resultCode);
			sb.append(" 时间:").append(time);
			LogUtil.writeLog(sb.toString(),
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);

			Toast.makeText(this, "拍照失败,请从新拍照。" , Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			String photopath = PICTURE_PATH + FILE_NAME;

			// A missing file closes the screen without writing a log line.
			boolean ret = FileUtil.fileExists(photopath);
			if (ret == false) {

				Toast.makeText(this, "" + "照片文件不存在，拍照失败，请重新拍照!",
						Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}

			long photosize = FileUtil.fileSize(photopath);
			if (photosize == 0) {
				sb.append("  照片文件不存在=" + PICTURE_PATH + " 照片大小="
						+ photosize);
				sb.append(" 时间:").append(time);
				LogUtil.writeLog(sb.toString(),
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);

				Toast.makeText(this, "" + "照片大小为0，拍照失败，请重新拍照!",
						Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}else{
				Intent intent = new Intent(this, PhotoType.class);
				// If PhotoType is already in the task, the screens above it are cleared before it
				// is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("picPath", photopath);
				intent.putExtra("uuid", uuid);
				startActivity(intent);
				sb.append(" 拍照成功，时间:").append(time);
				LogUtil.writeLog(sb.toString(),
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				// Finishing here keeps this screen off the back stack, so leaving PhotoType does
				// not return to the camera screen.
				this.finish();
			}
		}
	}
}
