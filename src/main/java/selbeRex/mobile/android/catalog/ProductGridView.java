/*
 * Grid of product photos for one subcategory, chosen by the "code" extra. On resume, getGridData
 * turns each database row into a map of URL, extension, caption and dates. ProductAdapter passes
 * each cell's URLs and both dates to ImageWorker.loadImage. After a successful download, the
 * listener stores the server date as the local date, both in the database and in the row map.
 * onPause empties the rows and detaches the adapter, and onResume rebuilds both, so the grid
 * reflects the database each time the screen returns.
 */
package selbeRex.mobile.android.catalog;

import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.Base64;
import selbeRex.mobile.android.apis.util.FileUtil;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.async.bitmap.DownloadListener;
import ui.async.bitmap.ImageWorker;

public class ProductGridView extends BaseActivity{

	GridView gridView;
	private int code;
	/**
	 * Placeholder decoded from no_record, given to the ImageWorker, and recycled when replaced or
	 * destroyed.
	 */
	Bitmap bitmap;
	
	/**
	 * One map per photo row, keyed by the string constants below.
	 */
	private List<Map<String, Object>> product_photo_info;
	private ArrayList<String> listDescription;
	private ImageWorker mImageWorker;
	
	private static final String URL_FULL_URL = "urlFullURL";
	private static final String URL_PATH = "urlPath";
	private static final String LOC_CREATE_DATE = "locCreateDate";
	private static final String PRODUCT_ID = "productId";
	private static final String CREATE_DATE = "createDate";
	private static final String FILE_EXTENSION = "extension";
	
	private static final String ITEM_NAME = "name";
	private static final String ITEM_SCALE = "scale";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(IS_QUIT){
			this.finish();
		}else{
			setContentView(R.layout.productgrid);
			code = getIntent().getIntExtra("code", 0);
			gridView = (GridView) findViewById(R.id.productgrid);
			mImageWorker = new ImageWorker(this);
		}
	}
	
	/**
	 * Appends to product_photo_info, creating it if needed; onPause empties it, so a resume does
	 * not add duplicates.
	 */
	private void getGridData(){
		SQLiteCursor cursor = DBManager.getProductPhoto(Constant.ConValue.catagroy_code[code]);
		if(product_photo_info == null)
			product_photo_info = new ArrayList<Map<String, Object>>();
		
		if(cursor != null){
			while(cursor.moveToNext()) {
				Map<String, Object> dataItem = new HashMap<String, Object>();
				
				// "~" is removed: "~/img/a.jpg" becomes "/img/a.jpg". The full URL is the current
				// user's crcFile prefix plus this path.
				String urlPath = cursor.getString(1).replace("~", "");
				// Caption, scale and local date default to "" because getView calls toString on
				// these map values.
				String name= cursor.getString(0)==null? "":cursor.getString(0);//图片描述
				String photoScale = cursor.getString(2)==null? "":cursor.getString(2);
				String fileCreateDate = cursor.getString(4);
				String locCreateDate = cursor.getString(5)==null? "":cursor.getString(5);
				String productId = cursor.getString(6);
				
				dataItem.put(URL_FULL_URL, GlobalInfo.getGlobalInfo().getCurrentUser().crcFile+ urlPath);
				dataItem.put(URL_PATH, urlPath);
				// Extension is "." plus the second part of the split file name; an empty path
				// gives "".
				if(urlPath.length() > 0)
					dataItem.put(FILE_EXTENSION, "."+FileUtil.getFileNameArray(urlPath)[1]);
				else
					dataItem.put(FILE_EXTENSION, "");
				
				dataItem.put(ITEM_NAME, name);
				dataItem.put(ITEM_SCALE, photoScale);
				dataItem.put(CREATE_DATE, fileCreateDate);
				dataItem.put(LOC_CREATE_DATE, locCreateDate);
				dataItem.put(PRODUCT_ID, productId);
				product_photo_info.add(dataItem);
				
				System.out.println(locCreateDate+"="+productId);
			}
			cursor.close();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			this.finish();
		} else {
			// Recycles the previous placeholder before decoding a new one, so each resume keeps
			// only one.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_record);
	        mImageWorker.setNoImage(bitmap);
			//获取图片
			this.getGridData();
			// A fresh adapter each resume, over the rows just loaded.
			ProductAdapter adapter = new ProductAdapter(product_photo_info);
			gridView.setAdapter(adapter);

		}
	}
	
	/**
	 * Decodes a Base64 string into a bitmap; null or empty input, or a decode error, gives null.
	 */
	private Bitmap getBitmap(String imgBase64Str) {
		Bitmap tbitmap = null;
		if (imgBase64Str != null && !"".equals(imgBase64Str)) {
			byte[] bitmapArray;
			try {
				bitmapArray = Base64.decode(imgBase64Str, 0);
				tbitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tbitmap = null;
		}

		return tbitmap;
	}
	
	class ProductAdapter extends BaseAdapter{

		private List<Map<String, Object>> data;
		private ArrayList<String> listDes;
		private ArrayList<Bitmap> listBitmap;

		public ProductAdapter(List<Map<String, Object>> data) {
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater lai = LayoutInflater.from(ProductGridView.this);
			
			 ViewHolder vh = null;
			 
			// Inflates only when there is no recycled cell; the child views are cached in the tag
			// so recycled cells skip findViewById.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = lai.inflate(R.layout.picture_item, null);
				 vh.img = (ImageView)convertView.findViewById(R.id.image);
				 vh.txtDes = (TextView)convertView.findViewById(R.id.title);
				 convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			if (position < data.size()) { 
	
				vh.txtDes.setText(data.get(position).get(ITEM_NAME).toString());
				final String fullUrl = data.get(position).get(URL_FULL_URL).toString();
				String urlPath = data.get(position).get(URL_PATH).toString();
				String fileExtension = data.get(position).get(FILE_EXTENSION).toString();
				System.out.println(fullUrl+"====="+urlPath);
				final String createDate = data.get(position).get(CREATE_DATE).toString();
				String locCreateData = data.get(position).get(LOC_CREATE_DATE).toString();
				final String id = data.get(position).get(PRODUCT_ID).toString();
				// Order that loadImage receives: full URL, relative path, extension.
				String[] url= {fullUrl,urlPath,fileExtension};
				// position here is the cell's position, carried into the listener's result
				// callback.
				mImageWorker.loadImage(url, createDate, locCreateData,position, vh.img,new DownloadListener(){
					public void result(boolean isSuccess,int position){
						super.result(isSuccess, position);
						if(isSuccess){
							// Stored by product id, so the next getGridData reads the new date as
							// the local create date.
							DBHelper.modifyProductFileCreateDate(createDate, id);
							// onPause may have emptied the list meanwhile.
							if (position < data.size())
								data.get(position).put(LOC_CREATE_DATE, createDate);
						}
					}
				});
		}
			
			
			return convertView;
		}
	}
	class ViewHolder{
		private ImageView img;
		private TextView txtDes;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the adapter first keeps the grid from reading rows while they are emptied.
		gridView.setAdapter(null);
		if(product_photo_info != null){
			for (Map<String, Object> map : product_photo_info) {
				map.clear();
			}
			product_photo_info.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropped so the next getGridData, if any, starts with a new list.
		product_photo_info = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
