package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

public class UIRoundedListView extends ListView {
	/**
	 * Kept to build the SimpleAdapter in initComponent.
	 */
	private Context mContext;
	
	public UIRoundedListView(Context context) {
		super(context);

		mContext = context;
	}
	public UIRoundedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public UIRoundedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	/* 初始化
	 * listData     数据集
	 * resource     该项布局文件
	 * from         数据中字段名称
	 * to           布局中对应控件的id
	 */
    public void initComponent(ArrayList<Map<String,String >> listData, int resource, String[] from, int[] to){
    	// SimpleAdapter用法：
    	// (1)new SimpleAdapter(content, listData, resource, from, to);
    	// (2)content 代表当前的程序的抽象环境。
    	//    listData 数据集
    	//    resource 该项布局文件
    	//    from         数据中字段名称
    	//    to         布局中对应控件的id
    	SimpleAdapter adapter = new SimpleAdapter(mContext, listData, resource, from, to);
    	// Replaces any adapter already set. The adapter holds listData itself, so later changes to
    	// it show only after notifyDataSetChanged.
    	this.setAdapter(adapter);
    }
    public void initComponent(SimpleAdapter adapter){
    	this.setAdapter(adapter);
    }
}
