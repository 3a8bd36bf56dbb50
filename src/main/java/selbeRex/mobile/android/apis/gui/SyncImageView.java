/*
 * Image view that shows a file kept under the SD card's ksfyp/data directory. showImage loads it
 * straight from disk when modifyDate equals locCreateDate; otherwise it starts a silent download
 * whose messages arrive at mHandler. Message 10 stores modifyDate as the file's date in the
 * database and loads the image with a success toast. Message 20, sent when decoding fails, clears
 * that stored date. clean() sets isQuit, which stops later messages from loading images, and
 * recycles the bitmap.
 */
package selbeRex.mobile.android.apis.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import selbeRex.mobile.android.apis.util.DownLoadFileUtil;
import selbeRex.mobile.android.apis.util.FileUtil;
import selbeRex.mobile.android.db.DBHelper;

import java.util.ArrayList;

public class SyncImageView extends UICustomerImageView implements View.OnTouchListener{
	private static final String TAG = "SyncImageView";

    Matrix matrix  = new Matrix();
    Matrix savedMatrix = new Matrix();

    static final int NONE = 0;
    static final int DRAG = 1;//拖动
    static final int ZOOM = 2; //缩放

    int mode = NONE;//当前模式

    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist =1f;
    private Activity mContext;
	private Bitmap bitmap;
	private String curFilePath;
	private String modifyDate;
	private String locCreateDate;
	boolean isQuit = false;


	public SyncImageView(Activity context, String filePath, String modifyDate, String locCreateDate){
		super(context,0,0);
		this.curFilePath = filePath;
		this.modifyDate = modifyDate;
		this.locCreateDate = locCreateDate;
		this.mContext = context;
	}

	/**
	 * Created when the view is constructed, so messages are handled on that thread's looper, where
	 * setImageBitmap and Toast can run.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10:
				DBHelper.modifyCrcFileCreateDate(modifyDate,curFilePath);
				if(!isQuit)
					loadImage(true);
				break;
			case 20:
				DBHelper.modifyCrcFileCreateDate("",curFilePath);
				break;
			}
		}
	};

	/**
	 * 显示图片
	 */
	public void showImage(){
		// A null modifyDate always triggers a download.
		if(modifyDate == null || !modifyDate.equals(locCreateDate)){
			ArrayList<String> listUri = new ArrayList<String>();
			listUri.add(curFilePath);
			// The handler is given to the downloader, which reports back through it.
			DownLoadFileUtil dfu = new DownLoadFileUtil(mContext,listUri,1,mHandler);
			dfu.setShowDialog(false);
			dfu.startDownload();
		}else{
			loadImage(false);
		}
	}

	private void loadImage(boolean isLine){
		if(isQuit)
			return;
		String sdPath = FileUtil.getSdPath();
		String imagePath;
		if(sdPath == null){
			return;
		}else{
			// getSdPath's result is joined directly, so it is expected to end with a separator.
			imagePath = sdPath + "ksfyp/data/" + curFilePath;
		}
		bitmap = BitmapFactory.decodeFile(imagePath);
		if(bitmap == null){
			// A missing or undecodable file clears the stored creation date in the database.
			mHandler.sendEmptyMessage(20);
			return;
		}

		// isQuit is checked again because clean() may have run since the first check.
		if(!isQuit){
			if(isLine)
				Toast.makeText(mContext, "下载成功！", Toast.LENGTH_SHORT).show();
			this.setImageBitmap(bitmap);
		}else{
			return;
		}
		System.gc();
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Must be called when the view is discarded: later download messages will then skip loading,
	 * and the bitmap is freed.
	 */
	public void clean(){
		super.clean();
		this.isQuit = true;
		if(bitmap != null)
			bitmap.recycle();
	}
}
