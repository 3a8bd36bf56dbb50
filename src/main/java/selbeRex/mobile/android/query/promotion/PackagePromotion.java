/*
 * Lists package promotions as rows of name, business circle and date range, and opens
 * PackagePromotionDetails for a tapped row. onCreate builds the list once through initList, which
 * turns each cursor row into a map keyed code, name, businessCircle and duration. MyAdapter
 * renders those maps, and onListItemClick reads the same keys back to pass code and name as intent
 * extras.
 */
package selbeRex.mobile.android.query.promotion;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐促销
 */
public class PackagePromotion extends BaseListActivity {

	private final static String TAG = "PackagePromotion";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the inherited IS_QUIT flag is set, the screen closes without building any views.
		if (IS_QUIT) {
			finish();
		} else {
			// requestWindowFeature must come before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.package_promotion);

			initList();
		}

	}

	private void initList() {
		SQLiteCursor cursor = DBHelper.getPackagePromotionList();
		String start_time, end_time;
		// A null cursor leaves the list without an adapter.
		if (cursor != null) {
			List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
			String duration;
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				start_time = cursor.getString(2);
				end_time = cursor.getString(3);
				// One extra DBHelper query per row fetches the business circle name by promotion
				// code.
				String business_name = DBHelper
						.getBusinessCircleNameByPromotionCode(id);
				duration = "";
				if (start_time != null)
					start_time = DateUtil.formatDateStr(start_time);
				if (end_time != null)
					end_time = DateUtil.formatDateStr(end_time);
				// This is checked after formatting. The duration becomes "A-B" only when both ends
				// are present, and otherwise it stays empty.
				if (start_time != null && end_time != null) {
					duration = start_time.concat("-").concat(end_time);
				}
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("code", id);
				item.put("name", name);
				item.put("businessCircle", business_name);
				item.put("duration", duration);
				
				objects.add(item);
			}
			cursor.close();
			
			BaseAdapter adapter = new MyAdapter(objects);
			setListAdapter(adapter);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> map = (Map<String, Object>) (l.getAdapter()
				.getItem(position));
		// Missing map values become empty strings, so the details screen receives non-null extras.
		String code = map.get("code") == null ? "" : map.get("code")
				.toString();
		String name = map.get("name") == null ? "" : map.get("name").toString();

		Intent intent = new Intent(this, PackagePromotionDetails.class);
		intent.putExtra(PackagePromotionDetails.PROMOTION_KEY_CODE, code);
		intent.putExtra(PackagePromotionDetails.PROMOTION_KEY_NAME, name);
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {
	    List<Map<String, Object>> mData;
	    LayoutInflater inflater;
		/**
		 * Holds the list built by initList as given. getItem returns those same maps, which
		 * onListItemClick casts back.
		 */
		public MyAdapter(List<Map<String, Object>> data) {
			this.mData = data;
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, and rows are looked up by index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows skip inflation. Every text field is rewritten below, so no stale text
			// remains.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.package_promotion_list_item,
						null);
			}
			Map<String, Object> objmap = mData.get(position);
			TextView pname = (TextView) convertView
					.findViewById(R.id.package_name);
			TextView bname = (TextView) convertView
					.findViewById(R.id.businessCircle_name);
			TextView durat = (TextView) convertView.findViewById(R.id.duration);

			pname.setText(objmap.get("name") == null ? "" : objmap.get("name")
					.toString());
			bname.setText(objmap.get("businessCircle") == null ? "" : objmap.get(
					"businessCircle").toString());
			durat.setText(objmap.get("duration") == null ? "" : objmap.get(
					"duration").toString());
			
			// Both branches set a colour because convertView is recycled. Even rows are tinted.
			if (position % 2 == 0)
				convertView.setBackgroundColor(Color.parseColor("#f1ffff"));
			else
				convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}

	}
}
