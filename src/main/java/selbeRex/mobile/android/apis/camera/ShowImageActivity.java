/*
 * Shows JPEG bytes received as the data extra, turned 90 degrees and re-encoded at the quality
 * field's level, and waits for a gesture to keep or drop them. The gesture listener's confirm
 * sends a recompressed copy of the received bytes, with the uuid if there is one, to PhotoType.
 * Cancel discards the image. Both actions go through clean, which releases the bitmap and, when no
 * uuid came in, stops the shared photo task this screen registered at key 1. The back key does
 * nothing, so a gesture is the normal way to leave.
 */
package selbeRex.mobile.android.apis.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import selbeRex.mobile.android.Interface.GestureListener;
import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.PhotoType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 显示拍摄的图片
 *
 */
public class ShowImageActivity extends BaseActivity {

	private byte[] data;
	private ImageView imageView;
	private GestureDetector gestureDetector;
	private GestureListener.GestureListenerAction action;
	private Bitmap bitmap;
	/**
	 * JPEG quality on a 0–100 scale, used both for the on-screen preview and for the bytes sent on
	 * confirm.
	 */
	private int quality = 65;
	private GestureDetector.OnGestureListener gestureListener;
	String uuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.show_image);

			action = new GestureListener.GestureListenerAction() {
				
				@Override
				public void cancel() {
					// Both branches do the same thing: release resources and close without sending
					// anything.
					if (PhotoType.isObligedPhoto) {
						clean();
						finish();
					}else{
						clean();
						finish();
					}
					
				}
				
				@Override
				public void confirm() {
					// Decodes the received bytes, not the rotated preview bitmap, so the copy sent
					// to PhotoType is not rotated by this screen.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					System.out.println("compress befor..."+data.length);
					System.out.println("compress after..."+baos.toByteArray().length);
					Intent intent = new Intent(ShowImageActivity.this, PhotoType.class);
					// When uuid is null it is left out of the intent, so PhotoType gets no uuid
					// extra.
					if (uuid!=null) {
						intent.putExtra("uuid", uuid);
					}
					intent.putExtra("data", baos.toByteArray());
					startActivity(intent);
					finish();
					clean();
				}
			};
			gestureListener = new GestureListener(this, action);
			gestureDetector = new GestureDetector(gestureListener);

			imageView = (ImageView) findViewById(R.id.imageView);
			// 获取拍摄的图片数据
			data = this.getIntent().getByteArrayExtra("data");
			uuid = this.getIntent().getStringExtra("uuid");
			// Only a screen opened without a uuid joins the shared photo-task map, and clean stops
			// that task under the same condition.
			if (uuid==null) {
				if (CallProcessControl.callProcessModel.getTakePhotoInfo().mPhotoTaskMap!=null) {
					CallProcessControl.callProcessModel.getTakePhotoInfo().mPhotoTaskMap.put(1, this);
				}
			}
			String tackPictureFail = getString(R.string.CAMERA_TAKE_PICTURE_FAIL);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					// 旋转图片
					Matrix m = new Matrix();
					m.postRotate(90f);
					// The rotation swaps width and height; for example, a 1600×1200 capture
					// becomes 1200×1600.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
					System.gc();

					//图片压缩质量
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					
					// Decoding the compressed bytes makes the preview show the image at the same
					// JPEG quality that confirm uses.
					bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
					imageView.setImageBitmap(bitmap);
					
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The bytes could not be decoded as an image, so the screen closes with the
					// failure message.
					Toast.makeText(this, tackPictureFail, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this, tackPictureFail, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IS_QUIT) {
			finish();
		}else{
			// Shown on every start, including each return from another screen.
			String info = getString(R.string.CAMERA_TAKE_PICTURE_INFO);
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// clean() drops the detector; touches until the screen closes are ignored.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
		// Back is ignored, leaving the gesture actions as the way to close the screen.
		return;
	}
	
	/**
	 * Stops the shared task only for screens that registered it, then drops the image data, the
	 * view and the gesture objects, and finishes the screen.
	 */
	private void clean() {
		if (uuid==null) {
			if (CallProcessControl.callProcessModel.getTakePhotoInfo().mPhotoTaskMap!=null) {
				CallProcessControl.callProcessModel.getTakePhotoInfo().stopPhotoTask(false);
			}
		}
		data = null;
		imageView.setImageBitmap(null);
		imageView = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		gestureDetector=null;
		gestureListener=null;
		System.gc();
		finish();

	}
}
