/*
 * Shows the customers of a visit route as a list, either the planned route (the default) or an
 * off-line route found from three search strings passed in the intent. onResume reloads the cursor
 * from DBHelper each time and binds it through a SimpleCursorAdapter with VisitListViewBinder. The
 * title is set with the row count. When hosted inside a tab parent, the screen uses the parent's
 * title bar and shows the parent's map button, which onPause hides again. The map button copies
 * every row into MapOverItem objects and hands them to MapViewActivity through its static field.
 * Tapping a row opens CustomerDetail for that row's id.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.map.MapOverItem;
import selbeRex.mobile.android.apis.map.MapViewActivity;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

public class VisitLine extends BaseListActivity
{
	private TextView title;
	private int count = 0;

	/**
	 * Guards against starting the map screen twice: the first map tap sets it and later taps are
	 * ignored until onResume clears it. Being static, it is shared by every instance of this
	 * screen.
	 */
	private static boolean isStart = false;
	private boolean isPlan;
	private boolean canVisit;

	SQLiteCursor mCursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		GlobalInfo.STEP = 0;

		super.onCreate(savedInstanceState);
		// When the inherited IS_QUIT flag is set, the screen closes without building its layout;
		// onStart and onResume repeat the check.
		if (IS_QUIT)
		{
			finish();
		}
		else
		{
			//取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature above must come before this call, since Android rejects a
			// window feature requested after content is set.
			setContentView(R.layout.visitline_list);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (IS_QUIT)
			finish();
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
			isStart = false;
			Intent intent = this.getIntent();
			// Defaults to true when the extra is absent, so a launcher that passes no isPlan, such
			// as the VisitManager tab, gets the planned route.
			isPlan = intent.getBooleanExtra("isPlan", true);
			if (isPlan)
			{
				mCursor = DBHelper.getVisitLine(null);
			}
			else
			{
				// Expects at least three entries read as name, address and telephone, the order
				// VisitLineQuery.nextShow builds them in.
				ArrayList<String> args = intent.getStringArrayListExtra("args");
				mCursor = DBHelper.getOutVisitLine(args.get(0), args.get(1), args.get(2));
			}
			// Used only for the title, e.g. five rows give the route label followed by "(5)".
			count = mCursor.getCount();
			displayCursor(mCursor);

			Activity parent = getParent();
			// No parent means the screen runs on its own and uses its own title bar and back
			// button.
			if (parent == null)
			{
				title = (TextView) findViewById(R.id.common_title_id);
				ImageButton backButton = (ImageButton) findViewById(R.id.common_back_id);
				backButton.setOnClickListener(listener);
				title.setText(getString(R.string.customer_outline_visit) + "(" + count + ")");
			}
			else
			{
				title = (TextView) parent.findViewById(R.id.common_title_id);
				// Inside a tab parent the own title bar is hidden and the parent's shared buttons
				// are reconfigured: next and save off, map on.
				findViewById(R.id.titleBar).setVisibility(View.GONE);
				parent.findViewById(R.id.common_next_id).setVisibility(View.GONE);
				parent.findViewById(R.id.common_save_id).setVisibility(View.GONE);
				ImageButton mapButton = (ImageButton) parent.findViewById(R.id.common_map_id);
				mapButton.setVisibility(View.VISIBLE);
				mapButton.setOnClickListener(listener);
				title.setText(getString(R.string.visit_line_title) + "(" + count + ")");
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Hides the shared map button so other tabs of the same parent do not show it.
		if (getParent() != null)
		{
			getParent().findViewById(R.id.common_map_id).setVisibility(View.GONE);
		}
	}

	private class VisitListViewBinder implements SimpleCursorAdapter.ViewBinder
	{
		/**
		 * Null column values become an empty string before binding. Returning true for every view
		 * means the adapter never applies its default binding.
		 */
		public boolean setViewValue(View view, Cursor cursor, int columnIndex)
		{
			String str = null;

			if (cursor.getString(columnIndex) == null)
			{
				str = "";
			}
			else
			{
				str = cursor.getString(columnIndex);
			}

			switch (view.getId())
			{
			case R.id.customer_name:
				((TextView)view).setText(str);
				break;
			case R.id.cust_class_code:
				((TextView)view).setText("\u5ba2\u6237\u5f62\u6001:"+str);
				break;
			case R.id.customer_detail:
				((TextView)view).setText("\u5730\u3000\u3000\u5740:"+str);
				break;
			case R.id.telephone:
				((TextView)view).setText("\u7535\u3000\u3000\u8bdd:"+str);
				break;
			case R.id.visit_flag:
				ImageView v = (ImageView)view;
				// The called icon shows only on the planned route and only when VISITED is
				// non-empty; off-line routes always show the uncalled icon.
				if (isPlan && !str.equals(""))
				{
					v.setImageResource(R.drawable.called_flag);
				}
				else
				{
					v.setImageResource(R.drawable.uncall_flag);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			//返回按鈕
			case R.id.common_back_id:
				VisitLine.this.finish();
				break;
			case R.id.common_map_id:

				if (!isStart)
				{
					isStart = true;

					// The adapter reads from this same cursor, so its position is saved here and
					// restored after the scan.
					int pos = mCursor.getPosition();
					ArrayList<MapOverItem> overItemAry = new ArrayList<MapOverItem>();
					String title=null, snippet= null;
					double lat,lon;

					if (mCursor.moveToFirst())
					{
						MapOverItem moi;
						// Columns are read by index in the query's own column order, not the from
						// array: 0 title, 3 snippet, 6 latitude, 5 longitude.
						title = mCursor.getString(0);
						snippet = mCursor.getString(3);
						lat = mCursor.getDouble(6);
						lon = mCursor.getDouble(5);
						moi = new MapOverItem(title,snippet, lat, lon);
						overItemAry.add(moi);
						while (mCursor.moveToNext())
						{
							title = mCursor.getString(0);
							snippet = mCursor.getString(3);
							lat = mCursor.getDouble(6);
							lon = mCursor.getDouble(5);
							moi = new MapOverItem(title,snippet, lat, lon);
							overItemAry.add(moi);
						}

					}
					mCursor.moveToPosition(pos);

					// The list is handed over through a static field, so it must be set before the
					// map activity starts.
					MapViewActivity.overItemAry = overItemAry;

					Intent intent = new Intent(VisitLine.this, MapViewActivity.class);

					startActivity(intent);
				}

				break;
				default:
					break;
			}
		}
	};

	/**
	 * Binds five named cursor columns to five item views by matching position in the from and to
	 * arrays. startManagingCursor ties the cursor to this activity's lifecycle. An adapter is set
	 * only when there is at least one row.
	 */
	private void displayCursor(SQLiteCursor cursor)
	{
		String[] from = new String[] {"NAME", "ADDRESS_LINE", "VISITED", "TELEPHONE","CUST_CLASS_CODE"};
		int[] to = new int[] {R.id.customer_name, R.id.customer_detail, R.id.visit_flag, R.id.telephone, R.id.cust_class_code};
		SimpleCursorAdapter c;

		Log.v("cursor num ", cursor.getCount() + "");
		if (cursor != null)
		{
			startManagingCursor(cursor);

			if (cursor.getCount() > 0)
			{
				c = new SimpleCursorAdapter(VisitLine.this, R.layout.visitline_item, cursor, from, to);
				VisitListViewBinder ClassCodeBinder = new VisitListViewBinder();
				c.setViewBinder(ClassCodeBinder);
				this.setListAdapter(c);
			}
		}
		else
		{
			boolean isPlan = this.getIntent().getBooleanExtra("isPlan", true);
			if(isPlan)
				toast(R.string.visit_line_nocustomers, Toast.LENGTH_SHORT);
			else
			{
				toast(R.string.visit_out_line_nocustomers, Toast.LENGTH_SHORT);
				this.finish();
			}
		}
	}

	/**
	 * Back opens Main and closes this screen instead of returning to whatever was below it.
	 */
	public void onBackPressed()
	{
		Intent intent = new Intent(VisitLine.this, Main.class);
		startActivity(intent);
		VisitLine.this.finish();
	}

	/**
	 * The id is the row's _id column value, which SimpleCursorAdapter requires the cursor to have.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Log.v("TAG", "position = " + position + " id = " + id);
		Intent intent = new Intent(VisitLine.this, CustomerDetail.class);
		intent.putExtra("customer_id", id);
		intent.putExtra("isPlan", isPlan);
		intent.putExtra("canVisit", canVisit);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The null check and reset keep a second close from touching a released cursor.
		if (mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
	}
}
