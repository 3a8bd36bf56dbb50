/*
 * Walks the product catalog. open logs in, clicks the home entry found by its text, presses a
 * ProductManage button and builds CatalogActivity on the expected tab. tab and tabIntent switch
 * tabs and return the intent the app gave each tab; the tests then build that activity by hand.
 * showGrid, showGallery, pick, texts and count check the product grid and its pictures, the price
 * table, the business-circle and must-sell lists, and the display pictures, with local database
 * counts. Stopping the server partway through a test shows that a second view works from what the
 * first one kept.
 */
package selbeRex.mobile.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;

/**
 * Job 25: the product catalog (ProductManage → CatalogActivity's six tabs). Robolectric's TabHost keeps tab
 * contents apart, so each tab's activity is opened from the intent the app gives that tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp") // the screen size Screens draws (the price table fills the display's width)
public class CatalogTest {
	/**
	 * A new server per test method; tearDown stops it.
	 */
	private final Backend backend = new Backend();
	/**
	 * Used to read popup windows and started activities that belong to the whole application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so the app sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void productsByCategoryWithPicturesKeptOnDevice() throws Exception {
		TabActivity catalog = open(R.id.btndetail, 0, "产品目录");
		TabActivity products = (TabActivity) Backend.open(tab(catalog, 0, ProductActivity.class));
		Intent gridIntent = tab(products, 0, ProductGridView.class);
		assertEquals("碳酸饮料", products.getTabHost().getCurrentTabTag());

		assertEquals(List.of("清爽可乐330ml", "清爽可乐500ml", "清爽柠檬500ml"), showGrid(gridIntent));
		// All three products of category 1 must have LOCCREATEDATE equal to REC_TIME_STAMP once
		// their pictures have been shown.
		assertEquals(3, count("select count(*) from PRODUCT where CATEGORY_CODE='1' and LOCCREATEDATE=REC_TIME_STAMP"));

		// a second look reads the kept pictures: with the back office gone they still show
		backend.stop();
		// The check is the wait inside showGrid: if a picture cannot be shown without the server,
		// it times out after 60 s.
		showGrid(gridIntent);
	}

	@Test
	public void pricesPerCategory() throws Exception {
		TabActivity catalog = open(R.id.btnprice, 1, "产品价格");
		TabActivity prices = (TabActivity) Backend.open(tab(catalog, 1, ProductActivity.class));
		PriceManage page = (PriceManage) Backend.open(tab(prices, 1, PriceManage.class));
		UITableView table = (UITableView) page.findViewById(R.id.tableView);
		List<String> rows = new ArrayList<String>();
		for (UIRowValue r : table.getTableView().getTableData().getRowValues())
			rows.add(String.join(" ", r.getValues()));
		// Sorting makes the check independent of the table's row order.
		rows.sort(null);
		assertEquals(List.of("瓶装1.25L 68 70 6 17 19%", "瓶装500ml 41 43 3 9.5 18%"), rows);
		Screens.save(page, "catalog_prices");
	}

	@Test
	public void businessCircleAndMustSellItems() throws Exception {
		TabActivity catalog = open(R.id.btnshop, 2, "商圈可售");
		SalesItems sales = (SalesItems) Backend.open(tab(catalog, 2, SalesItems.class));
		sales.findViewById(R.id.customerClass).performClick(); // no circle chosen yet: nothing to pick
		// No popup opened means the class button had nothing to offer.
		assertEquals(null, shadowOf(app).getLatestPopupWindow());
		// A class is only picked after a circle; the list is read after the second pick.
		pick(sales, R.id.businessCircleBtn, "一级商圈");
		pick(sales, R.id.customerClass, "大型超市");
		assertEquals(List.of("原味", "柠檬味", "绿茶", "红茶"), texts(sales.getListView(), R.id.skuName));
		Screens.save(sales, "catalog_sales");

		// Tab 3 is served by the same SalesItems class; narrowing it by category then leaves one
		// of its two entries.
		SalesItems must = (SalesItems) Backend.open(tab(catalog, 3, SalesItems.class));
		pick(must, R.id.businessCircleBtn, "一级商圈");
		pick(must, R.id.customerClass, "大型超市");
		assertEquals(List.of("清爽可乐 330ml 罐装", "茶园绿茶 500ml 瓶装"), texts(must.getListView(), R.id.skuName));
		pick(must, R.id.categoryBtn, "碳酸饮料");
		assertEquals(List.of("清爽可乐 330ml 罐装"), texts(must.getListView(), R.id.skuName));
		Screens.save(must, "catalog_must_sell");
	}

	@Test
	public void displayStandardPicturesDownloadedOnce() throws Exception {
		TabActivity catalog = open(R.id.btndisplay, 4, "货架陈列");
		Activity shelf = showGallery(tab(catalog, 4, MainHold.class), 2);
		// This toast shows the pictures were fetched from the server on this first view.
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		Screens.save(shelf, "catalog_shelf");
		showGallery(tab(catalog, 5, MainHold.class), 1);
		// After the galleries of tab 4 and tab 5 showed 2 and 1 pictures, three forms must have
		// LOCCREATEDATE equal to MODIFYDATE.
		assertEquals(3, count("select count(*) from CRC_FORM_FORMINFO where LOCCREATEDATE=MODIFYDATE"));

		backend.stop();
		// The toasts are cleared first, so a null latest toast later proves the repeat view gave
		// no download message, while its two pictures must still load.
		ShadowToast.reset();
		// tabIntent is used here because tab 4's class was already checked above.
		showGallery(tabIntent(catalog, 4), 2);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Logs in, opens ProductManage and presses one of its buttons; returns the CatalogActivity it opens on that tab. */
	private TabActivity open(int button, int tab, String title) throws Exception {
		// Each catalog test logs in afresh; the returned activity is Main.
		Activity main = backend.login();
		GridView home = (GridView) main.findViewById(R.id.mygrid_id);
		// The entry is found by its text instead of a fixed position; if several entries matched,
		// each would be clicked.
		for (int i = 0; i < home.getAdapter().getCount(); i++)
			if (hasText(home.getAdapter().getView(i, null, home), "产品目录"))
				home.performItemClick(null, i, i);
		// The activity Main started from that click.
		Activity manage = Backend.open(shadowOf(main).getNextStartedActivity());
		assertTrue(manage instanceof ProductManage);
		Screens.save(manage, "catalog_manage");
		manage.findViewById(button).performClick();
		Intent next = shadowOf(manage).getNextStartedActivity();
		// Built from ProductManage's intent and cast so that getTabHost is reachable.
		TabActivity catalog = (TabActivity) Robolectric.buildActivity(CatalogActivity.class, next).setup().get();
		assertEquals(title, ((TextView) catalog.findViewById(R.id.common_title_id)).getText().toString());
		// The button pressed decides the starting tab, and each caller passes the index it
		// expects.
		assertEquals(tab, catalog.getTabHost().getCurrentTab());
		return catalog;
	}

	/** Selects tab i of a tab screen and returns the intent the app gives it (checked to name cls). */
	private static Intent tab(TabActivity host, int i, Class<? extends Activity> cls) {
		Intent intent = tabIntent(host, i);
		// Fails at once if the tab's content is a different activity than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent tabIntent(TabActivity host, int i) {
		TabHost tabs = host.getTabHost();
		// Switching first makes this tab's spec the current one.
		tabs.setCurrentTab(i);
		// The shadow hands back the intent the spec was given as content, without starting it.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Opens a category's grid, waits until every picture is shown (a downloaded or kept 48x48 image); returns the names. */
	private List<String> showGrid(Intent intent) throws Exception {
		Activity page = Robolectric.buildActivity(ProductGridView.class, intent).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.productgrid);
		Screens.save(page, "catalog_grid"); // lays the grid out: its cells start loading their pictures
		// Loops until every visible cell holds a TransitionDrawable whose second layer is a bitmap
		// 48 pixels wide; an empty grid never counts as ready.
		Backend.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable();
				// Any other drawable means the cell's picture has not arrived yet.
				if (!(d instanceof TransitionDrawable))
					return false;
				// A picture of the wrong size fails at once instead of waiting out the timeout.
				assertEquals(48, ((BitmapDrawable) ((TransitionDrawable) d).getDrawable(1)).getBitmap().getWidth());
			}
			return grid.getChildCount() > 0;
		});
		Screens.save(page, "catalog_grid"); // starts the pictures' fade-in
		// Moves the main looper's clock on 300 ms, so the fade-in has had its time before the last
		// save.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Screens.save(page, "catalog_grid");
		// Names come from the visible children, in order.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return names;
	}

	private Activity showGallery(Intent intent, int pictures) {
		MainHold page = Robolectric.buildActivity(MainHold.class, intent).setup().get();
		Gallery gallery = (Gallery) page.findViewById(R.id.gallery);
		// The adapter is only present after loading, so its appearance ends the wait.
		Backend.waitFor(() -> gallery.getAdapter() != null);
		assertEquals(pictures, gallery.getAdapter().getCount());
		for (int i = 0; i < pictures; i++)
			assertEquals(48, ((BitmapDrawable) ((ImageView) gallery.getAdapter().getItem(i)).getDrawable()).getBitmap().getWidth());
		return page;
	}

	/** Presses a picker button and chooses the entry with the given text in its drop-down. */
	private void pick(Activity page, int button, String entry) {
		page.findViewById(button).performClick();
		// The popup's content holds one group of rows as its first child; each row is searched for
		// a view_title with the wanted text.
		ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView t = (TextView) items.getChildAt(i).findViewById(R.id.view_title);
			if (t != null && entry.equals(t.getText().toString())) {
				items.getChildAt(i).performClick();
				// Afterwards the button must show the chosen text.
				assertEquals(entry, ((TextView) page.findViewById(button)).getText().toString());
				return;
			}
		}
		// Reached only when no row has that text.
		throw new AssertionError("no " + entry);
	}

	/**
	 * A depth-first search for a TextView, including subclasses such as Button, whose text equals
	 * the argument exactly.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView)
			return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static List<String> texts(android.widget.AdapterView<?> list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows not on screen are read too.
			View v = list.getAdapter().getView(i, null, list);
			l.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return l;
	}

	private static int count(String sql) {
		// Reads column 0 of the first row; the query must return a row, as count(*) always does.
		Cursor c = GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
