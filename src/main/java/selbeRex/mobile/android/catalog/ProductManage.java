/*
 * Shows a catalog menu whose buttons each open CatalogActivity with an integer "current" extra
 * that selects a page, from 0 for the detail button to 5 for the ice button. The back button
 * instead calls GlobalInfo's closeActivity, finishes this screen and starts Main. Both onCreate
 * and onResume finish the activity at once when the inherited IS_QUIT flag is set.
 */
package selbeRex.mobile.android.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

public class ProductManage extends BaseActivity{
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When IS_QUIT is already set at creation, the activity finishes without inflating its
		// layout, so none of the view lookups below run.
		if (IS_QUIT) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.product_manage);
			title = (TextView)findViewById(R.id.common_title_id);
			title.setText(R.string.MAIN_CRC);
			ImageButton next = (ImageButton) findViewById(R.id.common_next_id);
			// The shared title bar also has a next button, which this screen hides; only the back
			// button is wired to the listener.
			next.setVisibility(View.INVISIBLE);
			ImageButton Back = (ImageButton) findViewById(R.id.common_back_id);
			// Every button shares one listener, which tells them apart by view id.
			Back.setOnClickListener(listener);
			findViewById(R.id.btnprice).setOnClickListener(listener);
			findViewById(R.id.btndetail).setOnClickListener(listener);
			findViewById(R.id.btndisplay).setOnClickListener(listener);
			findViewById(R.id.btnice).setOnClickListener(listener);
			findViewById(R.id.btnprice).setOnClickListener(listener);
			findViewById(R.id.btnshop).setOnClickListener(listener);
			findViewById(R.id.btnroad).setOnClickListener(listener);
		
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking again on each return to the foreground means a quit flag set while another
		// screen was on top also closes this one.
		if (IS_QUIT) {
			finish();
		} 
	}
	
	
	
	/**
	 * 按钮点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One intent is built before the switch and reused by each catalog case, which differ
			// only in the "current" value; the back case replaces it with an intent for Main.
			Intent intent = new Intent(ProductManage.this,CatalogActivity.class);
			switch (v.getId()) {
					case R.id.btndetail:
						intent.putExtra("current", 0);//商品资料
						ProductManage.this.startActivity(intent);
						break;
					case R.id.btnprice:
						intent.putExtra("current", 1);//商品价格
						ProductManage.this.startActivity(intent);
						break;
					case R.id.btnshop:
						intent.putExtra("current", 2);//销售机种
						ProductManage.this.startActivity(intent);
						break;
					case R.id.btnroad:
						intent.putExtra("current", 3);//推荐机种
						ProductManage.this.startActivity(intent);
						break;
					case R.id.btndisplay:
						intent.putExtra("current", 4);//展示要求
						ProductManage.this.startActivity(intent);
						
						break;
					case R.id.btnice:
						intent.putExtra("current", 5);//冰箱要求
						ProductManage.this.startActivity(intent);
						break;
						
				    case R.id.common_back_id://返回
				    	// Back runs three steps in order: GlobalInfo closes activities, this
				    	// activity finishes, and then Main is started.
				    	GlobalInfo.getGlobalInfo().closeActivity();
						ProductManage.this.finish();
						System.gc();
						//返回主页面
						intent = new Intent(ProductManage.this,	Main.class);
						ProductManage.this.startActivity(intent);
				    	
			}
		}
	};
	
	
	
}
