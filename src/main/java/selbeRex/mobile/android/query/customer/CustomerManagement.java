/*
 * Hosts the customer query screens as tabs, one per entry in Constants.MODULE_NAMES, each opening
 * the activity at the same index in Constants.CLASS_NAMES. The header text follows the selected
 * tab's name. Back closes the activities tracked in GlobalInfo and returns to Main.
 */
package selbeRex.mobile.android.query.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

public class CustomerManagement extends BaseTabActivity
{
	TabHost tabhost;
	TextView headText;
	LayoutInflater inflater;
	int current = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(IS_QUIT )
    		finish();
    	else{
    		
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.customer_management);
    		tabhost = getTabHost();
    		
    		headText = (TextView)findViewById(R.id.common_title_id);
    		inflater 	= LayoutInflater.from(this);
    	
    		initTab();
    		
    		ImageButton back = (ImageButton)findViewById(R.id.common_back_id);
    		ImageButton next = (ImageButton)findViewById(R.id.common_next_id);
    		// Only the back button is active in this header; the next button is hidden but still
    		// takes up its space.
    		next.setVisibility(View.INVISIBLE);
    		if (back != null)
    		{
    			back.setOnClickListener(listener);
    		}
    	}
	}
	
    private void initTab(){
    		
		// CLASS_NAMES must have at least as many entries as MODULE_NAMES. The module name serves
		// as both the tab id and its label, so onTabChanged can show the id directly.
		for(int i=0;i<Constants.MODULE_NAMES.length;i++){
			TabHost.TabSpec tabSpec = tabhost.newTabSpec(Constants.MODULE_NAMES[i]);
			tabSpec.setIndicator(getTabHeaderView(Constants.MODULE_NAMES[i])).setContent(initIntent(Constants.CLASS_NAMES[i]));
			tabhost.addTab(tabSpec);
		}
		tabhost.setOnTabChangedListener(tabChangeListener);
		tabhost.setCurrentTab(current);
		headText.setText(Constants.MODULE_NAMES[current]);
	}
    
    private View getTabHeaderView(String moduleName){
		View view = inflater.inflate(R.layout.customerquerytabitem , null);
		TextView textView = (TextView)view.findViewById(R.id.tab_label);
		textView.setText(moduleName);
		return view;
	}

	private Intent initIntent(Class c){
		return new Intent(this, c);
	}

	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			headText.setText(tabId);
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener()
	{
	     @Override
	     public void onClick(View v) {
	        switch (v.getId())
	        {
	        	case R.id.common_back_id:
	        		onBackPressed();
					break;
					
	        	default:
	        		break;
			}		
	     }
	};
	
	/**
	 * Runs for both the hardware back key and the header back button. It closes the activities
	 * tracked in GlobalInfo, finishes this one and starts Main rather than returning to the
	 * previous screen.
	 */
	@Override
	public void onBackPressed() 
	{
		GlobalInfo.getGlobalInfo().closeActivity();
		finish();
		System.gc();
		Intent intent = new Intent(this, Main.class);
		
		startActivity(intent);
	}
}
