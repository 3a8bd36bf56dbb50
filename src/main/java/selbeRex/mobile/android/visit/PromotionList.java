/*
 * Lists promotion forms read from the database, showing each one's description. Tapping a row
 * opens PromotionOrder with that form's id and description.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionList extends BaseListActivity {
	private ArrayList<HashMap<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
			return;
		}
		this.setContentView(R.layout.promotion_list);
		initList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IS_QUIT) {
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			finish();
			return;
		}
		// The title is set only when this list runs inside a parent activity, in the parent's
		// title view.
		Activity parent = getParent();
		if (parent != null) {
			((TextView) parent.findViewById(R.id.common_title_id)).setText("套餐促销");
		}
	}

	private void initList() {
		dataList = new ArrayList<HashMap<String, String>>();
		// Columns 0, 2 and 3 are read as id, description and limit, and column 1 is not used. The
		// cursor is closed once the rows are copied into dataList, so the adapter works from the
		// copy.
		SQLiteCursor cursor = DBHelper.getPromotionForm();
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String description = cursor.getString(2);
			String limit = cursor.getString(3);
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("ID", id);
			row.put("DESCRIPTION", description);
			row.put("LIMIT", limit);
			dataList.add(row);
		}
		cursor.close();
		SimpleAdapter sa = new SimpleAdapter(this, dataList, R.layout.promotion_from_item, new String[] { "DESCRIPTION" }, new int[] { R.id.promotionDetail });
		getListView().setAdapter(sa);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Both ID and LIMIT are parsed here, so a value that is not numeric throws
		// NumberFormatException before the next screen starts.
		long rid = Long.parseLong(dataList.get(position).get("ID").toString());
		Integer.parseInt(dataList.get(position).get("LIMIT").toString());
		String promotionName = dataList.get(position).get("DESCRIPTION").toString();
		Intent intent = new Intent(this, PromotionOrder.class);
		// PromotionOrder receives the id as a long under "promotion_id" and the description under
		// "promotion_NAME".
		intent.putExtra("promotion_id", rid);
		intent.putExtra("promotion_NAME", promotionName);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
