/*
 * Hosts the promotion module screens as tabs, one per entry in Constant.modules, with each tab
 * running that module's activity through an Intent. The title text starts as the first module name
 * and then follows the selected tab, since each tab's tag is its module name.
 */
package selbeRex.mobile.android.query.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.smartPhone.R;

/**
 * 促销管理
 * 
 */
public class PromotionManage extends BaseTabActivity {

	private final static String TAG = "PromotionManage";
	TabHost tabhost;
	/**
	 * Index of the tab selected after initTab adds the tabs. 0 is the first module, whose name
	 * onCreate already put in the title.
	 */
	int current = 0;
	TextView title;
	LayoutInflater inflater;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_back_id:
				onBackPressed();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (IS_QUIT) {
			finish();
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.promotion_management);
			tabhost = getTabHost();

			title = (TextView) findViewById(R.id.common_title_id);
			ImageButton backBtn = (ImageButton) findViewById(R.id.common_back_id);
			backBtn.setOnClickListener(listener);

			// This reads index 0, so Constant.modules must hold at least one entry before onCreate
			// runs.
			title.setText(Constant.modules.keySet().toArray()[0].toString());
			inflater = LayoutInflater.from(this);

			initTab();
		}

	}

	private void initTab() {
		if (Constant.modules.size() > 0) {
			for (String moduleName : Constant.modules.keySet()) {
				// Map iteration follows insertion order, so tabs appear in the order Constant puts
				// them.
				Intent intent = new Intent(this, Constant.modules.get(moduleName));

				TabHost.TabSpec tab = tabhost.newTabSpec(moduleName).setContent(intent)
						.setIndicator(getTabHeaderView(moduleName));

				tabhost.addTab(tab);

			}
			// Since tags are module names, the title follows the selected tab. The first title is
			// set in onCreate instead.
			tabhost
					.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
						@Override
						public void onTabChanged(String tabtitle) {
							title.setText(tabtitle);
						}
					});

			// 设置默认tab
			tabhost.setCurrentTab(current);
		}
	}

	private View getTabHeaderView(String moduleName) {
		// Each indicator is a fresh tab_spec view holding the module name.
		View v = LayoutInflater.from(this).inflate(R.layout.tab_spec, null);
		TextView tv = (TextView) v.findViewById(R.id.txt_name);
		tv.setText(moduleName);
		return v;
	}

}
