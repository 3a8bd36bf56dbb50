/*
 * Holds a search form for the off-line route tab with name, address and telephone fields. When
 * hosted in a parent, onResume shows the parent's shared Next button, wires it to this screen's
 * listener, sets the title and hides save. Pressing Next packs the three field texts into a list
 * and starts VisitLine with isPlan false. The back key is consumed and does nothing.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

public class VisitLineQuery extends BaseActivity{
	
	private static final String TAG = "CustomerQuery";
	
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText telEdit;
		
	private String customerClass = null;
	private String weekDay = null;
	private String customerName;
	private String customerAddress;
	private String customerTel;
	
	private boolean canVisit;
	
	private int index = 0;
	private int index1 = 0;
	
	private ArrayList<String> listCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // When the inherited IS_QUIT flag is set, the screen closes without building its layout.
        if (IS_QUIT)
        {
            finish();
        }
		else
		{
			//取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.visitline_query);
			
			getTitle(getIntent());

			if (getParent() != null)
			{
				getParent().findViewById(R.id.common_save_id).setVisibility(View.GONE);
			}
			
			// The fields are looked up only in the non-quit branch here, and nextShow relies on
			// them being set.
			telEdit = (EditText)findViewById(R.id.query_tel_id);  
			nameEdit = (EditText)findViewById(R.id.query_name_id);  
			addressEdit = (EditText)findViewById(R.id.query_address_id);
		}
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();

        if (IS_QUIT)
        {
            finish();
        }
        else
        {
			Activity parent = this.getParent();
			if (parent != null)
			{
				// 显示出“下一步”按钮
				ImageButton nextButton = (ImageButton)parent.findViewById(R.id.common_next_id);
				// The listener is reattached on every resume because the parent's Next button is
				// shared with other tabs, and VisitLine hides it.
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setOnClickListener(listener);

				// 设置title
				TextView title = (TextView)parent.findViewById(R.id.common_title_id);
				if (title != null)
				{
					title.setText("线外路线查询");
				}
				
				// Repeats the save-button hiding from onCreate, since another tab may have shown
				// it in between.
				getParent().findViewById(R.id.common_save_id).setVisibility(View.GONE);
			}
		}
	}
	
	// 目前不做任何处理
	private void getTitle(Intent parentIntent)
	{
	}
	
	/**
	 * Handle the onActivityResult events.
	 * @param requestCode the request code made this function to get called
	 * @param resultCode result code
	 * @param data the data set by the child
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 22)
		{
			getTitle(data);
		}
	}
    
	private String[] CustomerClass() {
		return new String[0];
	}
    
	/**
	 * 下一步按钮的监听
	 */
	private View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.common_next_id:
            	
            //下一步按鈕
            	nextShow();
            	break;
	        }
	    }
    };
    /**
     * 跳转到路线列表页面
     * 
     */
	private void nextShow() {
		// getText().toString() gives an empty string for an empty field, so all three list entries
		// are non-null.
		customerTel = telEdit.getText().toString();
		customerName = nameEdit.getText().toString();
		customerAddress = addressEdit.getText().toString();

		// Order matters: VisitLine passes entries 0, 1 and 2 to getOutVisitLine as name, address
		// and telephone.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(customerName);
		arrayList.add(customerAddress);
		arrayList.add(customerTel);
		
		// With the extra absent, the default false selects VisitLine as the target.
		boolean customer_list = this.getIntent().getBooleanExtra("customer_list", false);
		
		Intent intent = null;
		if (!customer_list)
		{
			intent = new Intent(this, VisitLine.class);
		}
		intent.putExtra("isPlan", false);
		intent.putStringArrayListExtra("args", arrayList);
		startActivityForResult(intent, 1);
	}

	//屏蔽返回键
	@Override
	public void onBackPressed() {
	}
	
}
