/*
 * Shows a two-tab order screen in which each tab hosts its own activity, built from two parallel
 * arrays indexed by tab position. onCreate hides the title and sets the layout, then initTabs
 * makes one tab per entry, taking the label from getIndicator and the body intent from getContent.
 * The back button reads the shared call-process model. For a visit type ending in "2" it asks for
 * confirmation before clearing that shared state and closing; otherwise it opens the measure list.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.smartPhone.R;

public class OrderManager extends TabActivity{

	


	private LayoutInflater mLayoutInflater;
	/**
	 * Index i here and in ACTIVITY_NAME describe the same tab, so the two arrays must keep the
	 * same length and order; initTabs loops over this array's length and reads the name array by
	 * the same index.
	 */
	private final Class[] ACTIVITY_CLASS = {
			OrderTable.class,// 单/双品促销
			PromotionList.class, // 套餐促销
			
	};

	private final String[] ACTIVITY_NAME = { "单/双品促销",
                                             "套餐促销"
	                                      
	};
	
	/**
	 * Extra key under which each tab's activity receives its tab index, 0 or 1, put there by
	 * getContent.
	 */
	private final String INTENT_TAG = "id";
	private TabHost mTabHost;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.order_manager);
	
		// Must be set before initTabs, since getIndicator inflates each tab header through it.
		mLayoutInflater = getLayoutInflater();
		
		initTabs();
	
		ImageButton back = (ImageButton) findViewById(R.id.common_back_id);
		back.setOnClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/***
	 * 初始化Tab Host
	 */
	private void initTabs() {
		// Tab主体
		mTabHost = this.getTabHost();
		for (int i = 0; i < ACTIVITY_CLASS.length; i++) {
			// The tab tag is the index as text, "0" for the first tab and "1" for the second.
			TabHost.TabSpec tab = mTabHost.newTabSpec(String
					.valueOf(i));
			tab.setIndicator(getIndicator(i));
			tab.setContent(getContent(i));
			mTabHost.addTab(tab);
		}
	}

	/***
	 * 获取TAB头
	 */
	private View getIndicator(int id) {
		View v = mLayoutInflater.inflate(R.layout.tab_spec, null);
		TextView txt = (TextView) v.findViewById(R.id.txt_name);
		txt.setText(ACTIVITY_NAME[id]);
		return v;

	}

	/***
	 * 获取tab body
	 */
	private Intent getContent(int id) {
		Intent mLocalIntent = new Intent(this, ACTIVITY_CLASS[id]);
		mLocalIntent.putExtra(INTENT_TAG, id);
		Bundle bundle = new Bundle();
	
		return mLocalIntent;
	}

	/**
	 * View点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.common_back_id:
				// A visit type such as "12" ends in "2" and gets the confirm dialog; any other
				// value goes straight to the measure list without finishing this screen.
				if(CallProcessControl.callProcessModel.visitType.endsWith("2")){
					new AlertDialog.Builder(OrderManager.this).setMessage(
							R.string.GENERAL_CONFIRM_BACK).setPositiveButton(
									R.string.GENERAL_YES, phoneBackDialogListener)
									.setNegativeButton(R.string.GENERAL_NO, phoneBackDialogListener).show();
				}else {
					Intent i = new Intent(OrderManager.this, MeasureList.class);
					OrderManager.this.startActivity(i);
					
				}
				
				break;
			}	
				
		}
	};
	private DialogInterface.OnClickListener phoneBackDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only "yes" clears the call process state and
			// closes the tabs; "no" dismisses the dialog and changes nothing.
			if (DialogInterface.BUTTON_POSITIVE == which) {
				
				CallProcessControl.clear();	
				OrderManager.this.finish(); 

				}
		}
	};

	private DialogInterface.OnClickListener normalBackDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			// 什么都不干的默认值
	
		}

	};
	
	
}
