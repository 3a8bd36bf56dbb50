/*
 * Builds the home screen: a three-column grid of feature cells whose labels, target activities and
 * pictures come from three parallel collections kept in the same order (nameClass, bitmaps,
 * image), so grid position n means the n-th entry of each. onCreate fills those collections and
 * reads the unread message count that picks the message cell's layout. When the shared visit state
 * shows an unfinished visit, onCreate offers to resume or discard it through a dialog that cannot
 * be cancelled. Taps start the mapped activity, and the first cell is started for a result that
 * onActivityResult can turn into a warning with a shortcut to the visit-line query. Each lifecycle
 * entry point closes the screen once the inherited IS_QUIT flag is set.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.synchronization.SyncData;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.catalog.ProductManage;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.message.MessageTable;
import selbeRex.mobile.android.query.OrderQuery;
import selbeRex.mobile.android.query.achievement.AchievementManage;
import selbeRex.mobile.android.query.customer.CustomerManagement;
import selbeRex.mobile.android.query.promotion.PromotionManage;
import selbeRex.mobile.android.setup.ChangePwd;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Main extends BaseActivity {
	private static final String TAG = "Main";
	private GridView gridView;
	/**
	 * Height of the desk drawable, recorded by getMainImage.
	 */
	private int squareWidth;
	/**
	 * One decoded icon per grid cell, in nameClass order; its size is the adapter's cell count.
	 */
	private ArrayList<Bitmap> bitmaps;
	/**
	 * Maps label text to target activity. LinkedHashMap keeps insertion order, which both the
	 * adapter and the click handler use to turn a position into an entry. Labels are the keys, so
	 * two resources with equal text would collapse into one entry while bitmaps still grows.
	 */
	private LinkedHashMap<String, Class> nameClass = new LinkedHashMap<String, Class>();
	/**
	 * Request code used only for the first grid cell; onActivityResult reacts only to results
	 * carrying it.
	 */
	private static final int VISITLINE_REQUESTCODE = 1;
	/**
	 * Unread message count, read once in onCreate; the adapter uses it to choose the message
	 * cell's layout when it inflates that cell.
	 */
	private int unReadNum = 0;

	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	Bitmap bitmap4 = null;
	Bitmap bitmap5 = null;
	Bitmap bitmap6 = null;
	Bitmap bitmap7 = null;
	Bitmap bitmap8 = null;
	Bitmap bitmap9 = null;

	/**
	 * Session log line built in onCreate and written by whichever resume dialog button is pressed,
	 * then dropped; when no dialog is shown it is never written.
	 */
	StringBuilder logsb = null;
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the main page so show SYSTEM_MAIN as identification
		GlobalInfo.STEP = Standard.SYSTEM_MAIN;
		super.onCreate(savedInstanceState);
		// When the inherited quit flag is already set, the screen closes without building any
		// views.
		if (IS_QUIT) {
			finish();
		} else {
				// Window features must be requested before setContentView, so this call has to
				// come first.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.desk);				
						
			// getMainImage creates the bitmaps list that initNameClass appends to, so these two
			// calls must stay in this order.
			getMainImage();
			initNameClass();

			// Check if there is any unread messages
			unReadNum = DBManager.getUnreadMessageNum();

			gridView = (GridView) findViewById(R.id.mygrid_id);
			// The adapter reads nameClass, bitmaps and unReadNum, all filled above, so it is
			// attached only after them.
			gridView.setAdapter(new myAdapter());
							
		// Colour 0 is fully transparent, so pressed cells show no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
        gridView.setNumColumns(3);
		gridView.setOnItemClickListener(itemListener);
		
			// make sure the SyncData instance exists
			SyncData.getInstance(this);
			DBManager.clearHistoryPendingData(this);

			// begin to check the left data for session log
			String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");

			// The log prefix records this class, the step and the current time; the outcome of the
			// resume dialog is appended later.
			logsb = new StringBuilder();
			logsb.append(" [").append(getClass().getName()).append("] ");
			logsb.append("面页面拿数据").append(" stepId:").append(GlobalInfo.STEP);
			logsb.append("  时间:").append(time);
			// The resume prompt appears only when STEP no longer equals SYSTEM_MAIN at this point
			// and a visit model is still held in CallProcessControl.
			if (GlobalInfo.STEP != Standard.SYSTEM_MAIN && CallProcessControl.callProcessModel != null)
			{
				logsb.
				append("没有完成拜访的客户名称: customerName:").
				append(CallProcessControl.callProcessModel.selectCustomer.customerName);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle("提示");
			    builder.setMessage("您有未完成的拜访作业,点击确定继续,点击取消放弃!");
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Activity class registered for the step where the visit stopped, or null
						// when none is mapped.
						Class cls = GlobalInfo.getStep(GlobalInfo.STEP);
						Intent intent = null;
						// MeasureList sets hasMeasureList when it builds its rows, so a visit that
						// reached that screen reopens it first.
						if (CallProcessControl.callProcessModel.hasMeasureList) 
						{
							intent = new Intent(Main.this, MeasureList.class);
							startActivity(intent);
							logsb.append("  callProcessModel.hasMeasureList=true    ");
						}
						else if(CallProcessControl.callProcessModel.visitType.length()==2)
						{
							intent = new Intent(Main.this, OrderTable.class);
							startActivity(intent);
							logsb.append("  无工作任务列表拜访    ");
						}
						// A saved step other than MeasureList is started on top of the screen
						// opened above. For example, with hasMeasureList true and a KPI step
						// saved, MeasureList opens and then the KPI page opens above it. The
						// failure toast shows only when nothing was started.
						if (cls != null && cls != MeasureList.class) {
							Intent intent1 = new Intent(Main.this, cls);					
							startActivity(intent1);
							logsb.append("  启动 :").append(cls).append("   页面");
						}
						else if (intent == null)
						{
							Toast.makeText(Main.this, "操作失败!", Toast.LENGTH_SHORT).show();
							logsb.append("  继续上次未完成拜访操作失败     ");
						}
						
						// The shared visit model is cleared and the log written only after the
						// activities have been started.
						CallProcessControl.clear();
						LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
						logsb = null;
					}
				});
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discarding clears the visit model, deletes the session data and resets
						// STEP so that home is the current step again.
						logsb.append("  选择了取消拜访!!!   ");
						CallProcessControl.clear();
						DBManager.deleteSessionData(null);
						GlobalInfo.STEP = Standard.SYSTEM_MAIN;
						LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
						logsb = null;
					}
				});
			    // Back cannot dismiss the dialog, so one of the two buttons always runs and the
			    // log line is always written.
			    builder.setCancelable(false);
			    
			    builder.create();
			    builder.show();			    
			}
		}
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		if (IS_QUIT) {
			finish();
		}
	}
	
	/**
	 * 实现itemListener接口，定义点击项目时自动调用的操作
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("itemListener", "position " + position);
			// The position is turned into a label through nameClass insertion order, which matches
			// the cell order the adapter uses.
			String key = nameClass.keySet().toArray()[position].toString();
			Class c = nameClass.get(key);
			if (c != null) {
				Intent intent = new Intent(Main.this, c);
				// Only the first cell is started for a result, so that onActivityResult can react
				// when it returns.
				if (position == 0) {
					startActivityForResult(intent, VISITLINE_REQUESTCODE);
				} else {
					startActivity(intent);
				}
			} else {
				// Shown for an entry whose activity class is null.
				Toast toast = Toast.makeText(Main.this,
						R.string.GENERAL_CANNOT_USE, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Main.this, MessageTable.class);
			startActivity(intent);
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Reacts only when the first cell's request returns result code 22; any other result is
    	// ignored.
    	if (requestCode == VISITLINE_REQUESTCODE && resultCode == 22) {
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// BUTTON1 is the positive button, so Okay opens the visit-line query with
					// canVisit set to true.
					if (which == DialogInterface.BUTTON1) {
						Intent intent = new Intent(Main.this,VisitLineQuery.class);
						intent.putExtra("canVisit", true);
						startActivity(intent);
					}
					
				}
				
			};
    		alertDialog
				.setTitle(this.getResources().getString(R.string.GENERAL_WARNING))
				.setMessage(this.getResources().getString(R.string.visit_line_nocustomers))
				.setPositiveButton("Okay", listener).show();
    	}
    	
    }

	/**
	 * 获得功能按钮图片资源列表
	 * 
	 */
	private void getMainImage() {
		Bitmap mainBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.desk);
		bitmaps = new ArrayList<Bitmap>();
		// squareWidth takes the desk drawable's height; the decoded desk bitmap itself is not
		// kept.
		squareWidth = mainBitmap.getHeight();

	}

	private void initNameClass() {
		// Each put is paired with an icon add so that nameClass and bitmaps stay index-aligned;
		// the image array below must follow the same order.
		nameClass.put(getString(R.string.MAIN_CRC), ProductManage.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_pm_normal));

		nameClass.put(getString(R.string.MAIN_CUSTOMER), CustomerManagement.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cm_n));

		nameClass.put(getString(R.string.MAIN_SNS), PromotionManage.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cx_n));

		nameClass.put(getString(R.string.MAIN_CALL), VisitManager.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cb_n));

		nameClass.put(getString(R.string.MAIN_ORDER_STATUS), OrderQuery.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_os_n));

		nameClass.put(getString(R.string.MAIN_OBJECTIVE),
				AchievementManage.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_om_n));

		nameClass.put(getString(R.string.MAIN_MESSAGE), MessageTable.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cn_n));

		nameClass.put(getString(R.string.MAIN_SYNC_LOG), SyncPage.class);
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.main_syn_n));
	}

    	@Override
    	public boolean onCreateOptionsMenu(Menu menu) {
    		menu.add(0, 0, 0, getString(R.string.MODIFYPWD));
    		return super.onCreateOptionsMenu(menu);
    	}

    	@Override
    	public boolean onMenuItemSelected(int featureId, MenuItem item) {

    		// Any selected item opens the password change screen. The item id is not checked,
    		// which matches the single entry added in onCreateOptionsMenu.
    		Intent intent = new Intent(this, ChangePwd.class);
    		startActivity(intent);

    		return super.onMenuItemSelected(featureId, item);
    	}

    	@Override
    	protected void onResume() {
    		super.onResume();
    		if (IS_QUIT) {
    			finish();
    		}
    	}

    	/**
    	 * Cell pictures by position, in nameClass order. getView reads image[position], so this
    	 * array needs at least as many entries as bitmaps.
    	 */
    	int[] image = {
    			R.drawable.main_pm, 
    			R.drawable.main_cm,		
    			R.drawable.main_cx, 	
    			R.drawable.main_cb, 	
    			R.drawable.main_os,		
    			R.drawable.main_om,		
    			R.drawable.main_cn,		
    			R.drawable.main_syn
    	};

    	class myAdapter extends BaseAdapter {

    		@Override
    		public int getCount() {
    			// The cell count comes from bitmaps, which holds eight icons as initNameClass is
    			// written.
    			return bitmaps.size();
    		}

    		@Override
    		public Object getItem(int position) {
    			// Returns the decoded bitmap, although the picture actually drawn comes from the
    			// image array.
    			return bitmaps.get(position);
    		}

    		@Override
    		public long getItemId(int position) {
    			return position;
    		}

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    				View currentView = convertView;
    				Log.v("getView position", position+"");
    				// Only a freshly inflated cell chooses between the message layout and the
    				// plain one. A recycled view keeps whichever layout it was inflated with and
    				// is only rebound.
    				if (convertView == null) {
    					String key = nameClass.keySet().toArray()[position]
    							.toString();
    					// The message cell gets the element_msg layout while unread messages
    					// exist.
    					if (getString(R.string.MAIN_MESSAGE).equals(key)
    							&& unReadNum > 0) {
    						currentView = LayoutInflater.from(Main.this).inflate(
    								R.layout.element_msg, null);
    					} else {
    						currentView = LayoutInflater.from(Main.this).inflate(
    								R.layout.element, null);
    					}

    					ImageView imageView = (ImageView) currentView.findViewById(R.id.image_id);
    					imageView.setBackgroundResource(image[position]);
    					
    					TextView textView = (TextView) currentView
    							.findViewById(R.id.text_id);
    					textView.setText(key);
    					textView.setTextColor(Color.BLACK);
    				} else {
    					// Recycled cell: only the picture and the label are rebound for the new
    					// position.
    					String key = nameClass.keySet().toArray()[position]
    							.toString();
    					
    					ImageView imageView = (ImageView) currentView.findViewById(R.id.image_id);
    					imageView.setBackgroundResource(image[position]);
    					
    					TextView textView = (TextView) currentView
    							.findViewById(R.id.text_id);
    					textView.setText(key);
    					textView.setTextColor(Color.BLACK);
    					
    				}
    			
    			return currentView;
    		}
    	}

    @Override
    public void onBackPressed(){
		super.onBackPressed();
    }
}
