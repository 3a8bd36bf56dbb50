/*
 * Shows the progress of data and photo sync jobs on two tabs and starts sync tasks from buttons,
 * the options menu or the launching intent. onCreate registers this activity with the SyncData
 * singleton, reads its two state lists into adapters and attaches them. Sync work then reports
 * back through mHandler: message 1 dismisses the current progress dialog, and messages 2 and 3
 * reattach the data or photo adapter. onDestroy clears the registration. onStart switches off
 * LockService monitoring, and onStop switches it back on unless a progress dialog is still
 * showing.
 */
package selbeRex.mobile.android.visit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.services.LockService;
import selbeRex.mobile.android.apis.synchronization.ManageSyncList;
import selbeRex.mobile.android.apis.synchronization.SyncData;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.smartPhone.R;

import java.util.List;
import java.util.Map;

public class SyncPage extends BaseTabActivity {

	private static final String TAG = "SyncPage";
	private ListView listView;
	private ListView mPhotListView; 
	private ImageButton backButton;
	private ImageButton nextButton;
	
	/**
	 * Rebuilt by every setList call but not attached there; refreshList attaches whichever adapter
	 * is current, so setList must run before refreshList.
	 */
	private SimpleAdapter listAdapter;
	private SimpleAdapter mListAdapter;
	private SimpleAdapter mPhotoListAdapter;
	
	/**
	 * initDownload and updateDownLoad replace this with the running SyncInstance's own dialog, so
	 * message 1 and onStop act on the dialog of the latest download.
	 */
	private ProgressDialog progress;
	
	private TabHost mTabHost;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Parallel to syncPage: index i gives tab i its label and tag here and its content view id
	 * there, so both arrays must keep the same length.
	 */
	private static String[] syncPageContent = new String[] { "数据上传", "照片上传" };
	private static int[] syncPage = new int[] { R.id.dataUplaod_tab, R.id.photoDataUplaod_tab };
	
	// tab内部的textview
	private TextView mTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// When the base class flags a quit, the activity closes without building any UI.
		if(IS_QUIT){
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sync_page);
			
			// Registered before the lists are built so that the sync layer can reach this
			// activity's handler.
			SyncData.getInstance(this).setSyncActivity(this);
			
			((TextView) findViewById(R.id.common_title_id)).setText(R.string.syncpage_title);
			nextButton = (ImageButton) findViewById(R.id.common_next_id);
			nextButton.setVisibility(View.INVISIBLE);
			backButton = (ImageButton) findViewById(R.id.common_back_id);
			backButton.setOnClickListener(clickListener);
			
			Button uploadExpBtn = (Button) findViewById(R.id.left_id);
			Button uploadButton = (Button) findViewById(R.id.right_id);
			Button downloadButton = (Button) findViewById(R.id.middle_id);
			
			uploadExpBtn.setText(R.string.syncpage_upload_excp);
			downloadButton.setText(R.string.syncpage_update);
			uploadButton.setText(R.string.syncpage_upload);
			
			uploadExpBtn.setOnClickListener(clickListener);
			downloadButton.setOnClickListener(clickListener);
			uploadButton.setOnClickListener(clickListener);
			
			progress = new ProgressDialog(this);
			listView = (ListView) findViewById(R.id.syncstatus_list_id);
			mPhotListView = (ListView)findViewById(R.id.photosyncstatus_list_id);
			
				// SyncData state is refreshed first so that both get...ListStates calls read
				// current entries.
				SyncData.getInstance(this).updateSyncData();
				setList(SyncData.getInstance(this).getSyncListStates());
				refreshList();
				setList(SyncData.getInstance(this).getSyncListStates());
				setPhotoList(SyncData.getInstance(this).getPhotoSyncListStates());
				refreshList();
				refreshPhotoList();	
			Intent intent = getIntent();
			
			// The launching intent's action can start a sync at once: ACTION_SYNC runs the type 1
			// download and ACTION_SEARCH runs the type 2 download. Any other action only shows the
			// lists.
			if (Intent.ACTION_SYNC.equals(intent.getAction())) {
				initDownload();
			} else if(Intent.ACTION_SEARCH.equals(intent.getAction())){
				updateDownLoad();
			}
			// Tabs are built after setContentView because each tab's content is a view id from
			// that layout.
			init();
			
		}

	}

	public void setList(List<Map<String, Object>> list) {

		listAdapter = new SimpleAdapter(this, list, R.layout.sync_log_row,
				new String[] {"Name", "Time", "State"}, new int[] {R.id.customer_name, R.id.created_time, R.id.status});
		listAdapter.notifyDataSetChanged(); 

		}
	/**
	 * Maps each photo-job field onto a row view, for example totleCount to all_count and failCount
	 * to non_upload_count. The MySimpleAdapter rows alternate their background.
	 */
	public void setPhotoList(List<Map<String, Object>> photoList){
		mPhotoListAdapter = new MySimpleAdapter(this, photoList, R.layout.photoupload_sync_listitem,
				new String[]{"Name","Time","State","totleCount","successCount","failCount"},new int[]{R.id.customer_name,R.id.visitDateTime,R.id.status
					,R.id.all_count,R.id.upload_count,R.id.non_upload_count});
		
		mPhotoListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		if(IS_QUIT){
			finish();
		}else{
			// Lock-screen monitoring stays off while this screen is in front. onStop turns it back
			// on.
			LockService.startMonitor = false;
		}
		
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(IS_QUIT){
			finish();
		}
	}
	/**
	 * The hardware back key is ignored, so the title bar's back button is the only way out, and it
	 * leads to Main.
	 */
	@Override
	public void onBackPressed(){
		
	}
	
	public void refreshList() {
		listView.setAdapter(listAdapter);
	}
	
	public void refreshPhotoList(){
		mPhotListView.setAdapter(mPhotoListAdapter);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Exception upload uses sync type 7 with listenerAction. Its result arrives through
			// the listener, not through the progress field.
			case R.id.left_id: {
				// 上传异常数据
				SyncInstance instance = new SyncInstance(
						(byte) 7, SyncPage.this);
				instance.setActionListener(listenerAction);
				instance.start();

			}
				break;
			case R.id.middle_id:
				updateDownLoad();
				break;
			case R.id.right_id: {
				// A false result from starting the sync queue only shows a short toast.
				boolean hasDataUpload = ManageSyncList.start();
				if (!hasDataUpload) {
					Toast toast = Toast
							.makeText(SyncPage.this,
									R.string.SYNCPAGE_NoDataUpload,
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}
				break;
			case R.id.common_back_id:
				// Closes the tracked activities and this one, then opens Main.
				GlobalInfo.getGlobalInfo().closeActivity();
				SyncPage.this.finish();
				System.gc();
				Intent intent = new Intent(SyncPage.this, Main.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 0, R.string.SYNCPAGE_InitialSync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches the single item added in onCreateOptionsMenu (group 1, id 1).
		if ((item.getGroupId() == 1) && (item.getItemId() == 1)) {
			initDownload();
		}
		return true;
	}

	private void initDownload() {
		SyncInstance instanceInit = new SyncInstance((byte) 1, this);
		// The dialog is captured before start so that message 1 dismisses the dialog of this task.
		progress = instanceInit.getProgressDialog();
		instanceInit.start();
	}

	private void updateDownLoad() {
		SyncInstance instanceDL = new SyncInstance(
				(byte) 2, this);
		progress = instanceDL.getProgressDialog();
		instanceDL.start();

	}

	/**
	 * Message 1 shows the finished text and dismisses the current progress dialog. Message 2
	 * reattaches whatever adapter setList last built, message 3 the one setPhotoList last built.
	 * Other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 同步完成
				progress.setMessage(SyncPage.this
						.getString(R.string.SYNCPAGE_Processing_Finish));
				progress.dismiss();
			}

				break;
			case 2:
				// 同步列表变化
				refreshList();
				break;
			case 3:
				// 照片列表变化
				refreshPhotoList();
				break;
			default:
				break;
			}
		}

	};

	SyncInstance.ListenerAction listenerAction = new SyncInstance.ListenerAction() {

		@Override
		public void successAction() {
			// 由上传线程调用，Toast须在界面线程显示
			runOnUiThread(() -> Toast.makeText(SyncPage.this, "上传成功", 1000).show());
		}

		@Override
		public void failedAction() {
			runOnUiThread(() -> Toast.makeText(SyncPage.this, R.string.SYNCINSTANCE_UPLOAD_FAIL, Toast.LENGTH_SHORT).show());
		}
	};
	@Override
	protected void onStop(){
		super.onStop();
		if(progress != null && progress.isShowing()){
			// 进度框显示时不启动锁屏监控
		} else {
			// The flag is set before the service starts, so the service sees monitoring as
			// enabled.
			LockService.startMonitor = true;
			Intent intent = new Intent(this, LockService.class);
			startService(intent);
			
			Log.v("SyncPage","this is onStop");
		}
		
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Removes the registration made in onCreate, so that SyncData no longer refers to this
		// destroyed activity.
		SyncData.getInstance(this).setSyncActivity(null);
		Log.v("SyncPage","this is onDestroy");
	}
	
	private void init(){
		
		mTabHost = getTabHost();
		
		mLayoutInflater = LayoutInflater.from(this);
			
		// Adds one tab per entry in syncPageContent, in array order.
		for(int i = 0 , count = syncPageContent.length; i < count ; i++){
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(syncPageContent[i])
									.setIndicator(getTabItemView(i))
									.setContent(getTabItemContentId(i));
			mTabHost.addTab(tabSpec);
		}
		
	}
	
	private int getTabItemContentId(int i){

		return syncPage[i];
	}
	
	/**
	 * Inflates a fresh indicator for each tab. mTextView is overwritten on every call, so
	 * afterwards it holds the last tab's label view.
	 */
	private View getTabItemView(int i){
		
		View view = mLayoutInflater.inflate(R.layout.tabitem, null);
		
		mTextView = (TextView)view.findViewById(R.id.txtcontent);
		
		mTextView.setText(syncPageContent[i]);
		
		
		return view;
	}
	
	public class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);  
			
			// 可以在这里对view(行视图) 进行任意的修改  
			if(view != null)
				if(position % 2 == 0){
	  
					view.setBackgroundResource(R.drawable.visit_line_item_bg);
					
				}else{
					view.setBackgroundColor(Color.WHITE);
				}
		    return view;
		}
	}
}
