/*
 * Lets the user pick a type and a note for a photo just taken, then compresses the image, stores
 * it Base64-encoded as a row in CUSTOMER_PHOTO and deletes the file. onCreate reads the file path
 * and an optional uuid from the intent. getPhotoType then loads the types from the database,
 * filterPhotoType narrows them by the static gpsType, and loadPhotoType shows them as radio
 * buttons. Other screens must call the static setters before this activity is created, because
 * filtering happens only in onCreate. The next button runs savePictureData; after a successful
 * save it resets gpsType to NORMAL and empties the configured id list.
 */
package selbeRex.mobile.android.visit;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.FileUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.kobjects.base64.Base64;

/**
 * 
 * 拍摄照片
 */
public class PhotoType extends BaseActivity {

	/** tag */
	private static final String TAG = "PhotoType";
	/**
	 * Intent extra "uuid": when present it becomes the row's key, and when absent the next button
	 * also stops the call process's photo task.
	 */
	private String uuid;
	
	/**
	 * gps Types
	 */
	private static final byte NORMAL = 0;
	private static final byte DEVIATION = 1;
	private static final byte UNUSUAL = 2;
	private static final byte BADGPS = 3;
	private static final byte CONFIGURABLE = 4;
	private static final byte CONFIGURABLE_NAME = 5;

	private RadioGroup radioGroup;

	/** 选择的照片类型id */
	private String selectedPhotoType_ID;

	/** 照片描述 */
	private String description;

	/** 照片类型列表 */
	private HashMap<String, String> photoTypeMap = new HashMap<String, String>();

	/** 图片路径 */
	private String filePath = null;

	/** 压缩质量 */
	private int quality = 60;

	/**
	 * Set by callers outside this class; when true, a successful save reports RESULT_OK and sets
	 * it back to false.
	 */
	public static boolean isObligedPhoto = false;

	private static ArrayList<String> photoTypeIds = new ArrayList<String>();
	private static ArrayList<String> mPhotoTypeName = new ArrayList<String>();

	/**
	 * Static, so a setter called from another screen is seen by the next PhotoType created; it
	 * picks the branch in filterPhotoType and is reset to NORMAL after a successful save.
	 */
	private static int gpsType = 0;
	/**
	 * Guards the next button against a second tap once a save has started; onResume clears it.
	 */
	private static boolean isNext = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.photo_type);
			uuid = this.getIntent().getStringExtra("uuid");
			filePath = this.getIntent().getStringExtra("picPath");
			if (filePath == null) {
				String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
				LogUtil.writeLog(
						" [" + "PhotoType" + "] "
								+ "  获取拍照文件路径失败,filePath=null" + "  时间"
								+ time, GlobalInfo.getGlobalInfo()
								.SESSION_LOG_FILE_NAME);
				Toast.makeText(PhotoType.this, "拍照失败，请重新拍照!",
						Toast.LENGTH_SHORT).show();
				this.finish();
			} else {

				// Has to run before loadPhotoType, which builds the radio buttons from the
				// filtered map.
				getPhotoType();

				TextView title = (TextView) findViewById(R.id.common_title_id);
				title.setText(R.string.photo_type_title);

				ImageButton next = (ImageButton) findViewById(R.id.common_next_id);
				next.setVisibility(View.VISIBLE);
				next.setOnClickListener(listener);

				ImageButton back = (ImageButton) findViewById(R.id.common_back_id);
				back.setVisibility(View.INVISIBLE);

				loadPhotoType();
			}

		}
	}

	/**
	 * load view
	 */
	private void loadPhotoType() {
		radioGroup = (RadioGroup) findViewById(R.id.phototpye_group_id);

		// HashMap order, so the buttons do not follow the database order; each button shows the
		// type name and carries the type id as its tag.
		Set<String> keys = photoTypeMap.keySet();

		for (String key : keys) {
			RadioButton radio = new RadioButton(this);
			radio.setText(key);
			radio.setTextColor(Color.BLACK);
			radio.setTag(photoTypeMap.get(key));
			radio.setTextColor(Color.BLACK);
			
			radioGroup.addView(radio);

		}


		RadioButton firstRadio = (RadioButton) radioGroup.getChildAt(0);
		
		// No child means filtering left no types; the screen closes with RESULT_OK and the photo
		// file is not touched.
		if(firstRadio == null) {
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.photo_type_notype, Toast.LENGTH_SHORT).show();
			this.finish();
		}else {
			firstRadio.setChecked(true);
			radioGroup.setSelected(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IS_QUIT) {
			this.finish();
		}
	}

	@Override 
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			this.finish();
		}else{
			isNext = false;
		}
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; the log, toast and clean still run afterwards.
		super.onBackPressed();
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		LogUtil.writeLog(
				" [" + "PhotoType" + "] " + "  拍照返回" + "  时间" + time,
				GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
		Toast.makeText(PhotoType.this, "拍照取消,请重新拍照!", Toast.LENGTH_LONG).show();
		this.finish();
		clean();
	}

	/**
	 * 获取照片类型
	 */
	private void getPhotoType() {
		SQLiteCursor cursor = DBManager.getPhotoType();



		while (cursor.moveToNext()) {
			String photoTypeID = cursor.getString(0);
			String photoTypeName = cursor.getString(1);

			// Column 0 is the id and column 1 the name; the map is keyed by name, so two rows with
			// the same name keep only the later id.
			photoTypeMap.put(photoTypeName, photoTypeID);
		}

		cursor.close();



		filterPhotoType();
	}

	private void filterPhotoType() {
		String devaition = this.getString(R.string.photo_type_devaition);
		String noGps = this.getString(R.string.photo_type_nogps);
		String unusual = this.getString(R.string.photo_type_unusual);

		// NORMAL drops the three special types. DEVIATION, UNUSUAL and BADGPS keep only their
		// matching type and leave the map unchanged if that name is absent. The two configurable
		// cases keep only entries whose id or name appears in the stored list.
		switch (gpsType) {
		case NORMAL:
			if (photoTypeMap.containsKey(devaition)) {
				photoTypeMap.remove(devaition);
			}

			if (photoTypeMap.containsKey(noGps)) {
				photoTypeMap.remove(noGps);
			}

			if (photoTypeMap.containsKey(unusual)) {
				photoTypeMap.remove(unusual);
			}

			break;
		case DEVIATION:
			if (photoTypeMap.containsKey(devaition)) {
				String value = photoTypeMap.get(devaition);
				photoTypeMap.clear();
				photoTypeMap.put(devaition, value);
			}

			break;

		case UNUSUAL:
			if (photoTypeMap.containsKey(unusual)) {
				String value = photoTypeMap.get(unusual);
				photoTypeMap.clear();
				photoTypeMap.put(unusual, value);
			}
			break;

		case BADGPS:
			if (photoTypeMap.containsKey(noGps)) {
				String value = photoTypeMap.get(noGps);
				photoTypeMap.clear();
				photoTypeMap.put(noGps, value);
			}
			break;
		case CONFIGURABLE:
			HashMap<String, String> newHashMap = new HashMap<String, String>();
			Set<String> keys = photoTypeMap.keySet();

			// Keeps entries whose id is listed: with ids ["3","5"] and the map {A=3, B=4, C=5},
			// the result is {A=3, C=5}.
			for (String typeID : photoTypeIds) {
				Log.v(TAG, "typeID " + typeID);

				for (String key : keys) {
					String value = photoTypeMap.get(key);
					if (value.equals(typeID)) {
						newHashMap.put(key, typeID);
					}
				}
			}

			photoTypeMap.clear();
			photoTypeMap = null;
			photoTypeMap = newHashMap;
			break;

		case CONFIGURABLE_NAME:
			HashMap<String, String> photoTypeNameHashMap = new HashMap<String, String>();
			Set<String> keySet = photoTypeMap.keySet();

			// Same filtering as the id case, but matched on the name key, so a listed name with no
			// database row adds nothing.
			for (String typeName : mPhotoTypeName) {
				Log.v(TAG, "typeID " + typeName);

				for (String key : keySet) {
					String value = photoTypeMap.get(key);
					if (key.equals(typeName)) {
						photoTypeNameHashMap.put(key, value);
					}
				}
			}

			photoTypeMap.clear();
			photoTypeMap = null;
			photoTypeMap = photoTypeNameHashMap;
			break;
		default:
			break;

		}
	}

	/**
	 * on click listener
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.common_next_id) {
				if (!isNext) {
					isNext = true;

					int id = radioGroup.getCheckedRadioButtonId();
					Log.v(TAG, "select id " + id);

					// RadioGroup gives an id to children added without one, which is what lets the
					// checked button be found by id here.
					RadioButton radio = (RadioButton) findViewById(id);
					Log.v(TAG, "type id = " + radio.getTag()
							+ " type content = " + radio.getText());

					selectedPhotoType_ID = radio.getTag().toString();

					EditText editText = (EditText) findViewById(R.id.photo_note);
					Log.v(TAG, "text = " + editText.getText().toString());
					description = editText.getText().toString();



					// An exception from the save is logged with its stack trace, the photo file is
					// deleted and the screen is closed, so none of the steps after this try run.
					try {
						// false: the failure was shown and the screen closes, nothing was saved.
						if (!savePictureData())
							return;
					} catch (Exception e) {
						e.printStackTrace();
						String time = DateUtil
								.getFormatTime("yyyy-MM-dd HH:mm:ss");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						PrintStream ps = new PrintStream(baos);
						e.printStackTrace(ps);

						LogUtil.writeLog(
								" [" + "PhotoType" + "] " + "  照片保存异常:"
										+ baos.toString() + "  时间" + time, GlobalInfo
										.getGlobalInfo().SESSION_LOG_FILE_NAME);
						try {
							baos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						ps.close();
						FileUtil.deleteFile(filePath);
						Toast.makeText(PhotoType.this, "拍照失败，请重新拍照!",
								Toast.LENGTH_SHORT).show();
						PhotoType.this.finish();
						return;
					}

					if (isObligedPhoto == true) {
						PhotoType.this.setResult(RESULT_OK);
						Log.v(TAG, "this is result_ok");
						isObligedPhoto = false;
					}
						
					// This check must come before gpsType is reset below.
					if (PhotoType.gpsType == CONFIGURABLE){
						// Tells receivers registered for this action that a photo of a configured
						// type was stored.
						Intent i = new Intent();
						i.setAction("com.kpi.captured");
						PhotoType.this.sendBroadcast(i);
					}
					// Without a uuid the photo belongs to the running call process, whose photo
					// task is stopped here.
					if(uuid == null){
						CallProcessControl.callProcessModel.getTakePhotoInfo().stopPhotoTask(true);
					}
					
					gpsType = NORMAL;

					// clean also finishes the activity.
					clean();
				}
			} else if (v.getId() == R.id.common_back_id) {
				String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
				LogUtil.writeLog(
						" [" + "PhotoType" + "] " + "  拍照返回" + "  时间" + time,
						GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
				Toast.makeText(PhotoType.this, "拍照取消,请重新拍照!",
						Toast.LENGTH_LONG).show();
				PhotoType.this.finish();
				clean();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public static void setToDeviatedType() {
		gpsType = DEVIATION;
	}

	public static void setToClosedType() {
		gpsType = UNUSUAL;
	}

	public static void setToNoSignalType() {
		gpsType = BADGPS;
	}

	public static void setNormalType() {
		gpsType = NORMAL;
	}

	/**
	 * A null or empty list leaves gpsType unchanged. The list is kept by reference, so clean later
	 * empties the caller's list too.
	 */
	public static void setToConfigurable(ArrayList<String> photoTypeIDs) {

		if (photoTypeIDs == null)
			return;

		if (photoTypeIDs.size() > 0) {
			gpsType = CONFIGURABLE;
			PhotoType.photoTypeIds = photoTypeIDs;
		}
	}

	/**
	 * Same rules as setToConfigurable, but clean never empties this list.
	 */
	public static void setToConfigurableName(ArrayList<String> photoTypeName) {

		if (photoTypeName == null)
			return;

		if (photoTypeName.size() > 0) {
			gpsType = CONFIGURABLE_NAME;
			PhotoType.mPhotoTypeName = photoTypeName;
		}
	}

	private boolean savePictureData() throws IOException {
		String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		StringBuilder logsb = new StringBuilder();

		logsb.append(" [");
		logsb.append(TAG);
		logsb.append("] ");
		logsb.append("   文件路径:");
		logsb.append(filePath);

		// 将照片打开然后以byte保存在数据库中
		Bitmap bitmap = convertBitmap(new File(filePath));

		// Each failure branch logs the path, shows a message, finishes and returns false, leaving
		// the photo file in place.
		if (bitmap == null) {
			logsb.append(" bitmap = null ");
			logsb.append(" 时间:");
			logsb.append(time);
			LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo()
					.LOG_FILE_NAME);
			Toast.makeText(PhotoType.this, "拍照失败，请重新拍照!", Toast.LENGTH_SHORT)
					.show();
			finish();
			return false;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] datas = null;

		if (bitmap != null && bos != null) {

			// JPEG at the quality field's value, 60; the bitmap is recycled once its bytes have
			// been taken.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			datas = bos.toByteArray();
			if (bitmap != null) {
				bitmap.recycle();
			}

		} else {
			logsb.append(" bitmap=");
			logsb.append(bitmap);
			logsb.append(" bos=");
			logsb.append(bos);
			logsb.append(" 时间:");
			logsb.append(time);
			LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo()
					.LOG_FILE_NAME);
			Toast.makeText(PhotoType.this, "拍照失败,请从新拍照。", Toast.LENGTH_SHORT)
					.show();
			finish();
			return false;
		}

		if (datas == null) {
			logsb.append(" datas= null");
			logsb.append(" 时间:");
			logsb.append(time);
			LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo()
					.LOG_FILE_NAME);
			Toast.makeText(PhotoType.this, "照片解析失败,请重新拍照!",
					Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		// The file is deleted only once the compressed bytes are in memory, so any failure above
		// leaves it on disk.
		bos.close();
		FileUtil.deleteFile(filePath);
		logsb.append(" 图片压缩完大小  ");
		logsb.append(datas.length);
		logsb.append(" 时间:");
		logsb.append(time);
		LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo()
				.LOG_FILE_NAME);

		System.out.println("图片大小=" + datas.length);

		// Get Server Time
		String photo_date = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
		// A null server time sends the user to the login screen with the activities above it
		// cleared, and no row is written, although the file is already deleted by now.
		if (photo_date == null) {
			TickTimeUtil.stop(PhotoType.this);
			Toast.makeText(PhotoType.this, "时间服务错误,请重新登录!", Toast.LENGTH_SHORT)
					.show();
			Intent i = new Intent(PhotoType.this, Login.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return false;
		}

		// Base64编码
		String photoDataStr = Base64.encode(datas);

		// Save Data
		Object[] objs = null;
		String customer_id; // 客户ID
		String visit_id;

		// With a call in progress the row gets the current customer and visit ids; without one,
		// the ids are "0" and only a caller with a uuid builds the values.
		if (CallProcessControl.callProcessModel != null) {
			customer_id = CallProcessControl.callProcessModel.selectCustomer.customerID;
			visit_id = CallProcessControl.callProcessModel.visitID;
			
			objs = new Object[] { GlobalInfo.getGlobalInfo().getCurrentUser().UserID,
					customer_id, visit_id, selectedPhotoType_ID, description, photoDataStr,
					photo_date };
			insertCustomerPhoto(objs);
		} else {
			if(uuid != null){
				objs = new Object[] { GlobalInfo.getGlobalInfo().getCurrentUser().UserID,
						"0", "0", selectedPhotoType_ID, description, photoDataStr,
						photo_date };
			}
			insertCustomerPhoto(objs);
		}

		return true;
	}

	/*
	 * 保存照片数据，sync_result 为"1"
	 */
	private void insertCustomerPhoto(Object[] objs) {
		// The uuid from the intent, when present, replaces the freshly generated key.
		String guid = StringUtil.getUUID();
		String sql = "INSERT INTO CUSTOMER_PHOTO VALUES(?,?,?,?,?,?,?,1,?,NULL)";
		if(uuid != null){
			guid = uuid;

		}
		// The seven values fill the first seven placeholders in order (user, customer, visit, type
		// id, description, Base64 data, server time), and guid is appended last for the
		// placeholder after the literal 1.
		int count = objs == null ? 0 : objs.length;
		Object[] args = new Object[count + 1];
		if (objs != null) {
			System.arraycopy(objs, 0, args, 0, count);
		}
		args[count] = guid;
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, args);
	}

	private Bitmap convertBitmap(File file) throws IOException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass only reads the dimensions; no pixels are decoded.
		o.inJustDecodeBounds = true;

		FileInputStream boundsStream = new FileInputStream(
				file.getAbsolutePath());

		BitmapFactory.decodeStream(boundsStream, null, o);

		boundsStream.close();

		// Halves both sides while each half stays at least 100 pixels, doubling scale each time: a
		// 1600x1200 photo goes to 800x600, 400x300 and 200x150 with scale 8, then stops because 75
		// is under 100.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true) {
			if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = scale; // 按比例缩小采样
		FileInputStream decodeStream = new FileInputStream(
				file.getAbsolutePath());
		// The second pass decodes with that sample size, giving about 200x150 for the example
		// above.
		Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, op);

		decodeStream.close();
		return bitmap;
	}

	private void clean() {
		photoTypeIds.clear();

		// Drops any "data" extra from the intent that launched this screen.
		this.getIntent().removeExtra("data");

		System.gc();

		this.finish();
	}

	
}
