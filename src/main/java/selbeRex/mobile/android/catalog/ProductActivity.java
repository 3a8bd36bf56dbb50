/*
 * Builds one tab per product subcategory read from the database. getConvalueText must run before
 * init, because init sizes the tab loop from the static arrays it fills. Each tab launches the
 * activity at the same index in ConValue.product (itemId 0) or ConValue.price (itemId 1), passing
 * the tab index as "code" and forwarding itemId. PriceManage and ProductGridView both read "code"
 * as an index into that same catagroy_code array.
 */
package selbeRex.mobile.android.catalog;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

public class ProductActivity extends BaseTabActivity{

	private TabHost m_tabHost ;
	private LayoutInflater mLayoutInflater;
	private int itemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			this.finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
			setContentView(R.layout.product);
			this.itemId = getIntent().getIntExtra("itemId", 0);
			this.getConvalueText();
			this.init();
			m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				// 如果更换选项卡 这里执行
				@Override
				public void onTabChanged(String tabId) {
					
				}
			});
		}
	}
	
	/**
	 * Replaces the shared static arrays, sized by row count; column 0 is the code and column 1 the
	 * name, paired by index.
	 */
	public void getConvalueText(){
    	// 获得产品小类名称
		SQLiteCursor cursor = DBManager.getProductName();
		int i = 0;
		Constant.ConValue.catagroy_code = new int[cursor.getCount()];
		Constant.ConValue.productText = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
			Constant.ConValue.catagroy_code[i] = cursor.getInt(0);
			Constant.ConValue.productText[i] = cursor.getString(1);
			i++;
		}
		cursor.close();
    }

	
	private void init(){
		m_tabHost = getTabHost();
		mLayoutInflater= LayoutInflater.from(this);

    	int nLen = Constant.ConValue.productText.length;
    	TabHost.TabSpec tabSpec;
    	
    	for (int i = 0; i < nLen; i++) {
    		// The subcategory name doubles as the tab tag.
    		tabSpec = m_tabHost.newTabSpec(Constant.ConValue.productText[i]).setIndicator(getTabItemView(i))
    		.setContent(getTabItemIntent(i).putExtra("code", i).putExtra("itemId", itemId));
    		m_tabHost.addTab(tabSpec);
    	}
	}
	
	    
    private View getTabItemView(int index){
	    View view = mLayoutInflater.inflate(R.layout.productminitab_two,null);
	    TextView textView = (TextView) view.findViewById(R.id.tab_label);
	    textView.getPaint().setFakeBoldText(true);
	    textView.setText(Constant.ConValue.productText[index]);
	    return view;
	}

    private Intent getTabItemIntent(int index){
    	Intent intent = null;
    	// itemId 0 selects product screens and 1 selects price screens.
    	if(itemId == 0){
    		intent = new Intent(this,Constant.ConValue.product[index]);
    	}else if(itemId == 1){
    		intent = new Intent(this,Constant.ConValue.price[index]);
    	}
		return intent;
	}
    
    /**
     * Finishes when the app-wide quit flag was set while this screen was hidden.
     */
    protected void onStart() {
    	super.onStart();
    	if(IS_QUIT){
    		this.finish();
    	}
	}
}
