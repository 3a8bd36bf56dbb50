/*
 * Shows a swipeable gallery of photos from the SD card for one of two photo sets, chosen by the
 * "itemId" extra, with two-finger zoom on the selected picture. On every resume, init reads each
 * row's URI, server modify date and local create date. If any row is out of date it starts a
 * background download; otherwise it calls showImage directly. When the download ends, myHandler
 * writes the modify dates back as local dates and then calls showImage. The isQuit flag is set by
 * onPause and onStop and cleared by onResume, so a late handler message or adapter call builds
 * nothing once the screen is hidden.
 */
package selbeRex.mobile.android.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.util.DownLoadFileUtil;
import selbeRex.mobile.android.apis.util.FileUtil;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.io.File;
import java.util.ArrayList;

public class MainHold extends BaseActivity implements View.OnTouchListener {
	
	/**
	 * True from onPause or onStop until the next onResume; toasts, image building and adapter
	 * views are skipped while it is set.
	 */
	private boolean isQuit = false;
	/**
	 * Read from the intent: 4 loads main hold photos and 5 loads ice display photos.
	 */
	private int itemId;
	
	private Gallery gallery;
	private ArrayList<CustomerImageView> listImageView;
	/**
	 * Parallel lists filled in init, so index i means the same database row in all three: file
	 * URI, server modify date, local create date.
	 */
	private ArrayList<String> listUri,locCreateDate,modifyDate;
			
	/**
	 * Message 10 means DownLoadFileUtil finished. Each row's modify date is stored against its
	 * URI, so the next init sees the dates as equal and skips the download. Display only follows
	 * if the screen is still active.
	 */
	Handler myHandler = new Handler() {     
        public void handleMessage(Message msg) {   
             switch (msg.what) {    
             case 10:         
            //更新数据库
        	 	int len = listUri.size();
        	 	for(int i=0;i<len;i++){
        	 		DBManager.modifyCrcFileCreateDate(modifyDate.get(i),listUri.get(i));
        	 	}
        	 	if(!isQuit){
	            	Toast.makeText(MainHold.this, "下载成功！", Toast.LENGTH_SHORT).show();
	            	showImage();
        	 	}
             }
        }
   };

	// 双指缩放的状态
	float beforeLenght = 0.0f;
	/**
	 * beforeLenght is the finger spacing when the last zoom step was applied; afterLenght is the
	 * spacing in the current move event.
	 */
	float afterLenght = 0.0f;
	boolean isScale = false;
	/**
	 * Cumulative scale that multiplies the 480x854 base size; only onTouch changes it, so it
	 * carries over between gestures and images.
	 */
	float currentScale = 1.0f;//用来记录缩放比
	
	/**
	 * Only binds the layout and reads itemId; data loading happens in onResume so it is rechecked
	 * every time the screen returns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if(IS_QUIT){
			this.finish();
		}else{
			setContentView(R.layout.mainhold);
			gallery = (Gallery) findViewById(R.id.gallery);
			itemId = getIntent().getIntExtra("itemId", 0);
		}
	}
	
	/**
	 * Picks the cursor by itemId, copies its rows into the three parallel lists, then chooses
	 * between downloading and showing directly.
	 */
	private void init() {
		
		SQLiteCursor cursor = null;
		if(itemId==4){//Main Hold Photo
			cursor = DBManager.getMainHoldPhoto();
		}else if(itemId == 5){//Ice Display Photo
			cursor = DBManager.getIceDisplayPhoto();
		}
		
		listUri = new ArrayList<String>();
		locCreateDate = new ArrayList<String>();
		modifyDate = new ArrayList<String>();
		// Column 0 is the URI, column 1 the server modify date, column 2 the local create date.
		while (cursor.moveToNext()) {
			listUri.add(cursor.getString(0));
			modifyDate.add(cursor.getString(1));
			locCreateDate.add(cursor.getString(2));
		}
		
		int nullUriCount = 0 , sameDateCount = 0;
		int len = listUri.size();
		// A row counts as downloaded only when its local date is non-null and equals its modify
		// date as a string.
		for(int i=0;i<len;i++){
			if(listUri.get(i)==null){
				nullUriCount++;
			}
			//如果文件modifydate与本地modifydate一致，则表示已下载  
			if(locCreateDate.get(i)!=null&&modifyDate.get(i).toString()!=null&&modifyDate.get(i).toString().equals(locCreateDate.get(i).toString())){
				sameDateCount++;
			}
		}
		//当查到的图片全部是null时
		if(listUri.size()==nullUriCount){
			// Reached when every URI is null, and also when there are no rows at all, since 0
			// equals 0.
			Toast.makeText(MainHold.this,"无下载数据!",Toast.LENGTH_SHORT).show();
			
		}else{
			
			// One stale row is enough: with 5 rows and 4 matching dates, the full list of 5 URIs
			// and its size are still passed. The downloader reports back through myHandler.
			if(sameDateCount < listUri.size()){
				DownLoadFileUtil dfu = new DownLoadFileUtil(MainHold.this, listUri, listUri.size(), myHandler);
			dfu.setShowDialog(false);
			dfu.startDownload();
			}else{
				// Every date matches, so the files are already on the card.
				showImage();
			}
			cursor.close();
		}
	
	}
	
	/**
	 * Builds one CustomerImageView per decodable file found under the SD root at "ksfyp/data/" +
	 * dir + file name, then installs the gallery adapter.
	 */
	private  void showImage(){
		
	if(!isQuit){
			
		listImageView = new ArrayList<CustomerImageView>();
		String dir = null;
		
		int len = listUri.size();
		for(int i=0;i<len;i++){
			try {
				// If the name does not split into exactly two parts, dir keeps the previous row's
				// value, which is null for the first row.
				String[] tname = FileUtil.getFileNameArray(listUri.get(i));
				if (tname.length == 2) {
					 dir = FileUtil.getFileUrl(listUri.get(i));
				}
				
				// Last segment after the final "/": "a/b/c.jpg" gives "c.jpg".
				String filePath = listUri.get(i).split("/")[listUri.get(i).split("/").length-1];
				
				File file = new File(FileUtil.getSdPath()+"/"+"ksfyp/data/"+dir+filePath);
				
				if(file!=null){
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the width and height, without allocating pixels.
					options.inJustDecodeBounds = true;
					
					BitmapFactory.decodeFile(file.getPath(), options);
					// A missing or undecodable file is skipped; the others are still shown.
					if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
						continue ;
					}
					// Downsamples so the longer side comes out at about 600 pixels or more.
					options.inSampleSize = computeSampleSize(options, 600);
					options.inJustDecodeBounds = false;
					options.inDither = false;
					// ARGB_4444 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					
					Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
					// Stay 0 if the full decode returns null.
					int w = 0,h = 0;
					if(bmp != null) {
						w = bmp.getWidth();
						h= bmp.getHeight();
					}
					
					CustomerImageView img_view = new CustomerImageView(this,w,h);
					img_view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
							Gallery.LayoutParams.FILL_PARENT));
					img_view.setImageBitmap(bmp);
					
					listImageView.add(img_view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}
		// Checked again because decoding every file takes time, and the screen may have left the
		// foreground meanwhile.
		if (!isQuit) {
			gallery.setAdapter(new ImageAdapter(this, listImageView));
			registerForContextMenu(gallery);
			// Two fingers on the gallery zoom the picture (onTouch).
			gallery.setOnTouchListener(this);
		}
		
	}
			
	}
	
	
	/**
	 * Serves the prebuilt views from showImage. getView returns the list's view only when
	 * convertView is null; otherwise it hands back the recycled view unchanged.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<CustomerImageView> listImageView;
		private Context context;

		public ImageAdapter(Context context, ArrayList<CustomerImageView> list) {
			this.context = context;
			listImageView = list;
		}

		public int getCount() {
			return listImageView.size();
		}

		public Object getItem(int position) {
			return listImageView.get(position);

		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (!isQuit) {
				if (v == null) {
					
					CustomerImageView img_view = listImageView.get(position);
					v = img_view;
				} 
			}
			 return v;
		}
	}
	
	/**
	 * Tracks two-finger pinches. A second finger starts a zoom when the fingers are more than 5 px
	 * apart, and lifting one finger ends it.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		float gapLenght = 0.0f;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {      
		case MotionEvent.ACTION_DOWN:      
		break;      
		case MotionEvent.ACTION_POINTER_DOWN:      
			// Second finger down: record the starting spacing.
			beforeLenght = spacing(event); 
			if(beforeLenght>5f){              
				isScale = true;          
			}  
		break;      
		case MotionEvent.ACTION_POINTER_UP:     
		isScale = false;      
		break;      
		case MotionEvent.ACTION_MOVE:      
		if(isScale){              //双指缩放  
	    	afterLenght = spacing(event);  
	    	if(afterLenght<5f)
	    		break;
	    	gapLenght = afterLenght - beforeLenght;  
	    		if(gapLenght==0){                  
	    			break;             
	    		}
	    		// Spacing changes of 5 px or less are ignored. Otherwise scaleRate = gap/854:
	    		// fingers moving 100 px further apart from scale 1.0 give 1.1171, and the selected
	    		// view is laid out at 536x954.
	    		if(Math.abs(gapLenght)>5f){                 
	    			float scaleRate = gapLenght/854f;                  
	    			// Pivot types of 1 (relative to self) with 0.5 centre the scale on the view.
	    			Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale+scaleRate, currentScale, currentScale+scaleRate, 1, 0.5f, 1, 0.5f); 
	    			myAnimation_Scale.setDuration(100);
	    			myAnimation_Scale.setFillAfter(true);
	    			myAnimation_Scale.setFillEnabled(true);

	    			currentScale =currentScale+scaleRate;

	    			gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(480*currentScale),  
	    					(int)(854*currentScale)));  

	    			// Later steps measure from this spacing, so each applied step adds only the
	    			// newest change.
	    			beforeLenght = afterLenght;
	    		}
	    		// Consuming moves while zooming keeps the gallery from treating them as a swipe.
	    		return true;
				}  
			}    
			// Every other event goes to the gallery, so single-finger swiping still works.
			return false;
		}

	/**
	 * Straight-line distance between pointers 0 and 1; it is only called when two fingers are
	 * down.
	 */
	private float spacing(MotionEvent event) {    
		float x = event.getX(0) - event.getX(1);    
		float y = event.getY(0) - event.getY(1);    
		return FloatMath.sqrt(x * x + y * y); 
	}
	
	/**
	 * Starts with the larger of w/target and h/target (integer division), or 1 if both are 0. It
	 * then lowers the value once per side that would drop below target. Example, 1300x900 with
	 * target 600: candidate is max(2,1)=2; 1300/2=650 stays; 900/2=450<600 lowers it to 1.
	 */
	static int computeSampleSize(BitmapFactory.Options options,int target) {
			int w = options.outWidth;
			int h = options.outHeight;
			
			int candidateW = w / target;
			int candidateH = h / target;
			int candidate = Math.max(candidateW, candidateH);
			
			if (candidate == 0) {
				return 1;
			}
			if (candidate > 1) {
				if((w > target) && (w / candidate) < target ) {
					candidate -= 1;
				}
				
			}
			if (candidate > 1) {
				if((h > target) && (h / candidate) < target ) {
					candidate -= 1;
				}
				
			}
			return candidate;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			this.finish();
		} else {
			isQuit = false;
			//首先检查所有文件是否已下载,如果下载了则显示图片
			init();
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isQuit = true;
	}
	
	@Override
	protected void onPause() {
		// Clearing the list also empties the adapter, because the adapter holds this same list
		// object.
		super.onPause();
		isQuit = true;
		gallery.clearAnimation();
		gallery.clearDisappearingChildren();
		if (listImageView != null) {
			listImageView.clear();
		}
	}
}
