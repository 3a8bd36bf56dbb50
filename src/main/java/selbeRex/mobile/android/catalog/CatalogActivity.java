/*
 * Tabbed product catalog screen: it builds one tab per entry in ConValue.productCatalogText, each
 * hosting the activity class at the same index of ConValue.productCatalog, and opens on the tab
 * named by the "current" intent extra. The header title is set from that start index, then kept up
 * by a tab-change listener. The back button asks GlobalInfo to close activities, starts
 * ProductManage and finishes this screen. It finishes at once when IS_QUIT is set.
 */
package selbeRex.mobile.android.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.catalog.Constant.ConValue;
import selbeRex.mobile.android.smartPhone.R;

public class CatalogActivity extends BaseTabActivity {
	public final String TAG = "CatalogActivity";

	private TabHost m_tabHost;
	private LayoutInflater mLayoutInflater;
	private TextView txtTitle;

	/**
	 * Start tab index read from the intent; defaults to 0 when the extra is absent.
	 */
	private int current;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// whether exist all the closed activities.
		if (IS_QUIT) {
			this.finish();
			return;
		}

		// initial parameters
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.product_catalog);

		ImageButton imgBack = (ImageButton) findViewById(R.id.common_back_id);
		ImageButton imgNext = (ImageButton) findViewById(R.id.common_next_id);
		txtTitle = (TextView) findViewById(R.id.common_title_id);
		imgNext.setVisibility(View.INVISIBLE);
		imgBack.setOnClickListener(listener);

		Intent intent = this.getIntent();
		current = intent.getIntExtra("current", 0);

		// Indices 0 to 5 map to the six tab titles; any other value leaves the title as the layout
		// set it.
		switch (current) {
		case 0:
			txtTitle.setText(R.string.PRODUCT_CATALOG);
			break;
		case 1:
			txtTitle.setText(R.string.PRODUCT_PRICE);
			break;
		case 2:
			txtTitle.setText(R.string.BUSSINESS_AVAILABLE);
			break;
		case 3:
			txtTitle.setText(R.string.ACCESS_NEED);
			break;
		case 4:
			txtTitle.setText(R.string.MAIN_HOLD);
			break;
		case 5:
			txtTitle.setText(R.string.FRIDGE_DISPLAY);
			break;

		default:
			break;
		}

		// init runs after txtTitle is assigned, since the tab listener writes to it.
		init();

	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			GlobalInfo.getGlobalInfo().closeActivity();
			CatalogActivity.this.finish();
			System.gc();
			Intent intent = new Intent(CatalogActivity.this, ProductManage.class);

			CatalogActivity.this.startActivity(intent);
			CatalogActivity.this.finish();
		}
	};

	private void init() {
		m_tabHost = getTabHost();

		mLayoutInflater = LayoutInflater.from(this);

		int count = ConValue.productCatalogText.length;
		// Example: with current = 2, tab 2 gets the third label and hosts SalesItems with itemId
		// 2, and the header shows BUSSINESS_AVAILABLE.
		for (int i = 0; i < count; i++) {
			TabSpec tabSpec = m_tabHost
					.newTabSpec(ConValue.productCatalogText[i])
					.setIndicator(getTabItemView(i))
					.setContent(getTabItemIntent(i).putExtra("itemId", i));
			m_tabHost.addTab(tabSpec);

			// set listener for the tab page change
			m_tabHost.setOnTabChangedListener(new OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					// Tab tags are the productCatalogText strings, so the title changes only when
					// a tag equals one of these string resources.
					if (tabId.equals(getString(R.string.PRODUCT_CATALOG))) {
						txtTitle.setText(getString(R.string.PRODUCT_CATALOG));
					} else if (tabId.equals(getString(R.string.PRODUCT_PRICE))) {
						txtTitle.setText(getString(R.string.PRODUCT_PRICE));
					} else if (tabId.equals(getString(R.string.BUSSINESS_AVAILABLE))) {
						txtTitle.setText(getString(R.string.BUSSINESS_AVAILABLE));
					} else if (tabId.equals(getString(R.string.ACCESS_NEED))) {
						txtTitle.setText(getString(R.string.ACCESS_NEED));
					} else if (tabId.equals(getString(R.string.MAIN_HOLD))) {
						txtTitle.setText(getString(R.string.MAIN_HOLD));
					} else if (tabId.equals(getString(R.string.FRIDGE_DISPLAY))) {
						txtTitle.setText(getString(R.string.FRIDGE_DISPLAY));
					}

				}
			});
		}
		m_tabHost.setCurrentTab(current);
	}

	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.productminitabs, null);

		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(ConValue.productCatalogText[index]);

		return view;
	}

	private Intent getTabItemIntent(int index) {
		return new Intent(this, ConValue.productCatalog[index]);
	}
}
