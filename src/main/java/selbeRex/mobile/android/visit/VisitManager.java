/*
 * Builds a tab container that hosts three child activities: the planned route, the off-line route
 * query and new-customer entry. initTabs creates one tab per index, taking its label from
 * ACTIVITY_NAME and its target activity from ACTIVITY_CLASS. The children reach this container's
 * title text and back, next and save buttons through getParent and show or hide them as they need.
 * Only the back button is wired here, and it returns to Main.
 */
package selbeRex.mobile.android.visit;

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
import selbeRex.mobile.android.query.CustomerOperate;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.List;

public class VisitManager extends BaseTabActivity{
	
	/**
	 * Parallel to ACTIVITY_NAME, so adding a tab needs an entry at the same index in both arrays;
	 * getContent's index 2 test also depends on CustomerOperate staying third.
	 */
	private final Class[] ACTIVITY_CLASS = {VisitLine.class, VisitLineQuery.class, CustomerOperate.class};
	private final String[] ACTIVITY_NAME  = {"当日路线","线外路线", "新增客户"};
	private final String INTENT_TAG = "id";
	private final String IS_ADD = "isAdd";
	
	private LayoutInflater mLayoutInflater;
	private TabHost mTabHost;
	
	TextView title;
	/**
	 * Collects the title and the three shared buttons after layout.
	 */
	List<View>view;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);			
		if (IS_QUIT)
		{
			finish();
		}
		else
		{
			// Must precede setContentView, since Android rejects a window feature requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.order_manager); 
			mLayoutInflater = getLayoutInflater();		 
			this.initTabs();
			
			TextView title  = (TextView) findViewById(R.id.common_title_id);
			title.setText(R.string.visit_line_title);
			
			view = new ArrayList<View>();
			view.add(title);
			
			ImageButton back  = (ImageButton) findViewById(R.id.common_back_id);
			view.add(back);
			
			ImageButton next = (ImageButton) findViewById(R.id.common_next_id);
			view.add(next);
			
			ImageButton save = (ImageButton) findViewById(R.id.common_save_id);
			view.add(save);
			
			back.setOnClickListener(listener);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		if (IS_QUIT)
		{
			finish();
		}
	}
	
	private void initTabs() {
		 mTabHost = getTabHost();
		 
		 for(int i  = 0; i < ACTIVITY_CLASS.length; i++) {
			 // Each tab's tag is its index as text, "0", "1" or "2".
			 TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i));
			 tabSpec.setIndicator(getIndicator(i));
			 tabSpec.setContent(getContent(i));
			 
			 mTabHost.addTab(tabSpec);
		 }
	}

	private View getIndicator(int index) {
		//获得每个标签页的样式(view) 内容为txt_name
		View view = mLayoutInflater.inflate(R.layout.tab_spec, null);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_name.setText(this.ACTIVITY_NAME[index]);
		
		return view;
	}

	private Intent getContent(int index) {
		//设置标签所指定的内容 对于每一个标签 都设置了一个intent  用于指向与文件相应的类 
		
		Intent intent = new Intent(this, ACTIVITY_CLASS[index]);
		// Every child gets its tab index under "id"; only index 2, CustomerOperate, also gets
		// isAdd set to true.
		intent.putExtra(INTENT_TAG, index);
		if (index==2){
		  intent.putExtra(IS_ADD, true);
		}
		return intent;
	}
	
	
    private View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
            //返回按鈕。回到主畫面
            case R.id.common_back_id:
            	finish();
            	// finish only marks this activity to end, so the following calls still run and
            	// Main is started afterwards.
            	GlobalInfo.getGlobalInfo().closeActivity();//关闭界面
            	VisitManager.this.finish();
            	System.gc();
            	Intent intent = new Intent(VisitManager.this, Main.class);
    			startActivity(intent);
                break;
	        }
	    }
    };
}
