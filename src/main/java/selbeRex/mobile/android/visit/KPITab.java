/*
 * Builds the tabbed KPI entry screen for the current visit. iniTabHost reads the KPI pages for the
 * selected measure profile and measure list and encodes each page's measures into its tab tag.
 * createTabContent later turns that tag into a table, choice buttons or a photo gallery page,
 * prefilled from the call process model's buffered KPI answers. On save, saveKpiData visits every
 * tab, turns widget state into four-field rows and strikes answered measures from the required
 * set; saveKPI passes the rows to CallProcessControl only when no required measure and no forced
 * photo is outstanding. A capture broadcast clears forced-photo entries for the visible page, and
 * onStop/onResume keep the selected tab.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.model.TableData;
import selbeRex.mobile.android.apis.gui.InputMethodTableView;
import selbeRex.mobile.android.apis.gui.SyncImageView;
import selbeRex.mobile.android.apis.gui.UICustomerGallery;
import selbeRex.mobile.android.apis.gui.UICustomerGalleryAdapter;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.PageKPI;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * View traget UI
 * 
 */
public class KPITab extends BaseTabActivity implements TabHost.TabContentFactory {

	// Debugging
	private static final String TAG = "KPITab";

	/**
	 * KPI 任务的名称
	 */
	public static final String TASK_TITLE = "taskTitle";

	/**
	 * 指标ID 与该指标所有明细ID的对应
	 */
	private HashMap<String, Set> measureGroup = new HashMap<String, Set>();

	/**
	 * Key is a measure ID joined directly to a detail name, value is that detail's ID; filled by
	 * collectKpiDetails for table pages, e.g. measure "12" with detail "Cola" gives key "12Cola".
	 */
	private HashMap<String, String> measureDeatailIds = new HashMap<String, String>();

	/**
	 * Measure ID to name for required measures still unanswered; saveKpiData refills it from the
	 * copy and then removes each answered measure, so an empty map means every required measure is
	 * filled.
	 */
	private HashMap<String, String> requiredMeasureHashMap = new HashMap<String, String>();

	/**
	 * Full set of required measures taken once at the end of iniTabHost; it is the baseline that
	 * saveKpiData and onStop use to reset requiredMeasureHashMap.
	 */
	private HashMap<String, String> copyRequiredMeasureHashMap = new HashMap<String, String>();
	/**
	 * 需要先拍照采集的KPI
	 */
	private HashMap<String, String> forceCapturingHashMap = new HashMap<String, String>();

	/**
	 * 当前进入的Measure_profile_id
	 */
	private String measure_profile_id;

	/**
	 * 当前进入的 Measure List ID
	 */
	private String selectMeasureListID;

	/**
	 * page key and value map
	 */
	public PageKPI pageKPI = null;

	/**
	 * Created in onCreate only when there are pages to show; the save paths set its message and
	 * show it, then hand it to CallProcessControl.
	 */
	private ProgressDialog progress;

	/**
	 * Rebuilt on each camera button press, so it holds at most one photo type.
	 */
	ArrayList<String> photoTypeIds = new ArrayList<String>();

	private boolean backTip = false;

	/**
	 * Action handled by broadcastReceiver; registered in onCreate and unregistered in onDestroy.
	 */
	public static final String broadcastCaptured = "com.kpi.captured";

	/**
	 * Photo type (field 5) of the first measure on the current tab; "-1" means none, and the
	 * camera button then passes an empty list.
	 */
	private String mPhotoType = null;
	/**
	 * Tab index saved in onStop and reselected in onResume.
	 */
	private int curTab = 0;

	// 切换图片
	private Gallery mGallery;

	// 总的页数
	private int pageNum;

	/**
	 * Set while a save started from the back dialog runs; it makes onTabChanged skip its work
	 * while saveKpiData switches through the tabs, and saveKPI clears it when the save is refused.
	 */
	boolean isQuit = false;

	/**
	 * 收到拍照完成的广播后，移除当前页的前置采集KPI
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (broadcastCaptured.equals(intent.getAction())) {
				// The tag lists the page's measures separated by ∫, each with fields separated by
				// ∷; field 0 is the measure ID, so every measure on the visible page is marked as
				// captured.
				String tabKey = getTabHost().getCurrentTabTag();
				String[] tags = tabKey.split(PRODUCT);
				for (String str : tags) {
					if (str != null && str.length() > 0) {
						String[] strs = str.split(cvsSplitBy);
						forceCapturingHashMap.remove(strs[0]);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalInfo.STEP = Standard.VISIT_KPI;

		super.onCreate(savedInstanceState);
		// IS_QUIT comes from BaseTabActivity; when it is set the screen closes before the receiver
		// is registered, which is why onDestroy tolerates a failed unregister.
		if (IS_QUIT) {
			finish();
		} else {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(R.style.Theme_Default);
			setContentView(R.layout.kpi_tab);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(broadcastCaptured);
			registerReceiver(broadcastReceiver, intentFilter);

			if (CallProcessControl.callProcessModel != null) {
				this.measure_profile_id = CallProcessControl.callProcessModel.selectCustomer.measure_profile_id;
				this.selectMeasureListID = CallProcessControl.callProcessModel.selectMeasureListID;
			} else {
				finish();
			}

			Log.v(TAG, "measure_profile_id = " + measure_profile_id);

			// params must exist before iniTabHost, because the first addTab selects tab 0, which
			// builds its content, and the choice builders lay out their buttons with these params.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// With no measure profile there is nothing to enter, so the flow moves straight on to
			// the order table.
			if (measure_profile_id == null || "".equals(measure_profile_id)) {
				nextPage();
				finish();
			} else {
				iniTabHost();

				String taskTitle = getIntent().getStringExtra(TASK_TITLE);
				TextView tvTitle = (TextView) this.findViewById(R.id.common_title_id);
				tvTitle.setText(taskTitle);

				ImageButton itbBackButton = (ImageButton) this.findViewById(R.id.common_back_id);
				itbBackButton.setOnClickListener(clickListener);

				ImageButton itbMiddleButton = (ImageButton) this.findViewById(R.id.common_photo_id);
				itbMiddleButton.setVisibility(View.VISIBLE);
				itbMiddleButton.setOnClickListener(clickListener);

				progress = new ProgressDialog(this);
				initCreateContent();
			}
		}
	}

	/**
	 * Moves the visit on to OrderTable; each caller finishes this activity right after.
	 */
	public void nextPage() {

		Intent orderTableIntent = new Intent(this, OrderTable.class);
		startActivity(orderTableIntent);

	}

	/**
	 * The back key is ignored; leaving goes through the title back button and its save dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 初始化
	 */
	private void initCreateContent() {

		// Tab
		int tabNum = getTabHost().getTabWidget().getChildCount();
		// Selecting each tab once makes TabHost call createTabContent for it, so every page view,
		// measureGroup and measureDeatailIds exist before any save walks the tabs.
		for (int i = 0; i < tabNum; i++)
			getTabHost().setCurrentTab(i);

		focusOnTab();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (IS_QUIT) {
			finish();
		} else {

			// The listener is attached here, after onCreate, so the tab walk in initCreateContent
			// runs without it.
			getTabHost().setOnTabChangedListener(tabChange);
			getTabHost().setCurrentTab(0);
			String[] tags = getTabHost().getCurrentTabTag().split(Producttag);
			if (tags.length > 0) {
				// Field 5 is always present, because iniTabHost writes "-1" for an empty photo
				// type; String.split would otherwise drop a trailing empty field.
				mPhotoType = tags[0].split(cvsSplitBy)[5];
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			finish();
		} else {
			// Returns to the tab that was shown when the activity stopped.
			getTabHost().setCurrentTab(curTab);
		}
	}

	private void focusOnTab() {

	}

	/**
	 * Saves from the options-menu dialog with no required or forced-photo checks: it collects all
	 * pages, then stores the visit, other measure KPI and the KPI rows as pending data.
	 */
	private void backSaveKPI() {
		String savingMessage = getString(R.string.KPI_SAVING_DATA);
		progress.setMessage(savingMessage);
		// saveKpiData runs here, before the post, so the tab walk happens at once and the Runnable
		// only stores results.
		pageKPI = new PageKPI(selectMeasureListID, saveKpiData());

		final Runnable backSave = new Runnable() {
			@Override
			public void run() {
				progress.show();
				CallProcessControl.savePendingVisitData();
				CallProcessControl.savePendingOtherMeasureKPI(pageKPI);
				CallProcessControl.savePendingKpiData(pageKPI.getRowsValue(),
						KPITab.this, progress);
			}
		};
		// The Runnable is queued on the main thread's message queue, so the dialog click returns
		// before the progress dialog appears and the save runs.
		new Handler().post(backSave);
	}

	/**
	 * Rows are collected first because saveKpiData is also what recomputes requiredMeasureHashMap;
	 * the checks read that fresh state. Required measures are tested before forced photos, so at
	 * most one toast shows.
	 */
	private void saveKPI() {
		Vector<String[]> kpiRowResults = saveKpiData();
		if (checkRequiredMeasure()) {
			if (checkForceCapturing()) {

				String savingMessage = getString(R.string.KPI_SAVING_DATA);
				progress.setMessage(savingMessage);
				pageKPI = new PageKPI(selectMeasureListID, kpiRowResults);
				final Runnable save = new Runnable() {
					@Override
					public void run() {
						progress.show();
						CallProcessControl.saveKpiData(pageKPI, KPITab.this,
								progress);
					}
				};
				new Handler().post(save);

			} else {
				// HashMap order is unspecified, so the toast names one arbitrary pending measure,
				// not necessarily the first on screen.
				String strMessage = "";
				for (String str : forceCapturingHashMap.values()) {
					strMessage = str;
					break;
				}
				// The user stays on this screen, so the tab listener works again.
				isQuit = false;
				Toast.makeText(
						KPITab.this,
						getString(R.string.KPI_UNFINISHED_CAPTURING)
								+ strMessage, Toast.LENGTH_LONG).show();
			}
		} else {
			// Same single arbitrary pick as above, taken from the required map.
			String strMessage = "";
			for (String str : requiredMeasureHashMap.values()) {
				strMessage = str;
				break;
			}
			isQuit = false;
			Toast.makeText(
					KPITab.this,
					getString(R.string.KPI_UNFINISHED_REQUIRE) + strMessage,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Entry point for the right button; it saves directly with no extra confirmation.
	 */
	private void confirmSaveKPI() {
		saveKPI();
	}

	/**
	 * <pre>
	 * 获取当前Tab的照片类型
	 * </pre>
	 */
	private ArrayList<String> getCurrentTabPhotoType() {
		// Queries the photo types of every measure on the visible tab; blank values are dropped,
		// while duplicates across measures are kept.
		String tabKey = getTabHost().getCurrentTabTag();
		ArrayList<String> photoType = new ArrayList<String>();
		String[] tags = tabKey.split(PRODUCT);
		for (String str : tags) {
			if (str != null && str.length() > 0) {
				String[] strs = str.split(cvsSplitBy);
				SQLiteCursor photoTypes = DBManager.getMeasurePhotoType(strs[0]);
				while (photoTypes.moveToNext()) {
					String strPhotoType = photoTypes.getString(0);
					if (strPhotoType != null && strPhotoType.trim().length() > 0) {
						photoType.add(strPhotoType.trim());
					}
				}
				// Each measure's cursor is closed before the next measure is queried.
				photoTypes.close();
			}
		}
		return photoType;
	}

	/**
	 * Create KPI tabs
	 */
	private void iniTabHost() {
		// One tab per page row; each page's measures are joined into the tab tag, e.g. two
		// measures give "12∷<type>∷Qty∷0∷M1∷-1∫13∷<type>∷Shelf∷1∷M2∷4", with fields ID, answer
		// type, short name, forced capture, measure code and photo type.
		TabHost tabHost = getTabHost(); // The activity TabHost
		//通过measure_profile_id和measureListID查出所有的KPI页面
		SQLiteCursor kpiSequenceCursor_p = DBManager.getKpiSequenec_p(measure_profile_id,
				selectMeasureListID, GlobalInfo.getGlobalInfo().getCurrentUser().UserID);
		//该查询结果的总记录数,说明有几个页面
		pageNum = kpiSequenceCursor_p.getCount();
		// With no pages the flow moves on to the order table; the loop below then simply does not
		// run.
		if(pageNum == 0 ){
			System.out.println("KPI指标分组记录为0");
			nextPage();
			finish();
		}
		while (kpiSequenceCursor_p.moveToNext()) {
			//通过measureListID,measure_profile_id和userID查出该页面所有的KPI指标
			SQLiteCursor kpiInfoCursor = DBManager.getKpiInfo(measure_profile_id, kpiSequenceCursor_p
					.getString(0), GlobalInfo.getGlobalInfo().getCurrentUser().UserID,selectMeasureListID);
			//保存该页面下所有KPI指标的measure_id,answerType,shortname,forceCapturing,measureCode,photoType的拼装
			StringBuffer buffer = new StringBuffer();
			//页面名称
			String tableName = "";
			boolean require = false;
			// Keyed by each measure's required value, so it only records which values occurred;
			// the page counts as required when any measure had "True".
			HashMap<String, String> requireMap = new HashMap<String, String>();
			while (kpiInfoCursor.moveToNext()) {
				//遍历该页面下所有的KPI指标
				String measure_id = kpiInfoCursor.getString(1);
				String name = kpiInfoCursor.getString(2);
				String acceptype = kpiInfoCursor.getString(3);
				String shortname = kpiInfoCursor.getString(7);
				String required = kpiInfoCursor.getString(8);
				String forceCapturing = kpiInfoCursor.getString(9);
				String measureCode = kpiInfoCursor.getString(10);
				String photoType = kpiInfoCursor.getString(11);
				if (photoType == null || photoType.length() == 0) {
					// The "-1" placeholder keeps field 5 non-empty, so every split of a measure
					// yields six fields.
					photoType = "-1";
				}
				
				
				requireMap.put(required, required);
				Log.v(TAG, "required " + required);
				// Only the exact string "True" marks a measure as required.
				if ("True".equals(required)) {
					requiredMeasureHashMap.put(measure_id, name);
				}
				if ("1".equals(forceCapturing)) {
					forceCapturingHashMap.put(measure_id, name);
				} else {
					// Any value other than "1" is written as "0", so tag field 3 is always "1" or
					// "0".
					forceCapturing = "0";
				}
				buffer.append(measure_id);
				buffer.append(cvsSplitBy);
				buffer.append(acceptype);
				buffer.append(cvsSplitBy);
				buffer.append(shortname);
				buffer.append(cvsSplitBy);
				buffer.append(forceCapturing);
				buffer.append(cvsSplitBy);
				buffer.append(measureCode);
				buffer.append(cvsSplitBy);
				buffer.append(photoType);
				if (kpiInfoCursor.isFirst()) {
					// The tab label is the full name of the page's first measure.
					tableName = name;
				}
				if (!kpiInfoCursor.isLast()) {
					// The ∫ separator goes between measures only, never after the last one.
					buffer.append(PRODUCT);
				}
			}
			if ("True".equals(requireMap.get("True"))) {
				require = true;
			}
			// The tag is both the tab's identity and the only description createTabContent
			// receives of the page.
			addTab(tabHost, buffer.toString(), tableName, require);
			kpiInfoCursor.close();
		}
		kpiSequenceCursor_p.close();

		TabWidget tabWidget = tabHost.getTabWidget();
		int tabCount = tabWidget.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			tabWidget.getChildAt(i).setPadding(1, 4, 1, 0);
		}

		// The snapshot is taken after every page is read, so it holds the required measures of all
		// tabs.
		Set<String> Keys = requiredMeasureHashMap.keySet();
		for (String key : Keys) {
			copyRequiredMeasureHashMap.put(key, requiredMeasureHashMap.get(key));
		}
	}

	/**
	 * tabHost:The activity TabHost <br>
	 * tag:The tab spec Tag<br>
	 * tableName:The tab spec Label<br>
	 * required:Whether the page has required KPIs
	 * 
	 */
	private void addTab(TabHost tabHost, String tag, String tableName,
			boolean required) {

		// The indicator is a custom view showing tableName; the page content is built later
		// through this activity's createTabContent.
		LayoutInflater inflate = LayoutInflater.from(KPITab.this);
		View view = inflate.inflate(R.layout.tab_spec, null);
		TextView txtView = (TextView) view.findViewById(R.id.txt_name);
		txtView.setText(tableName);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(view)
				.setContent(this));

	}

	/**
	 * 指标之间以及指标属性之间的分隔符
	 **/
	private static final String Producttag = "∫";

	/**
	 * Separates the six fields of one measure; Producttag and PRODUCT are the same ∫ character and
	 * are used interchangeably to split measures.
	 */
	private static final String cvsSplitBy = "∷";

	private static final String PRODUCT = "∫";

	/**
	 * Shared layout params for every radio button and checkbox; onTabChanged resizes this same
	 * object when it adds a gallery.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * <pre>
	 * 收集所有页面的KPI数据
	 * </pre>
	 */
	private Vector<String[]> saveKpiData() {
		//有几个指标分组页面
		int tableNum = getTabHost().getTabWidget().getChildCount();
		//获得当前Tab的下标
		int indexTable = getTabHost().getCurrentTab();

		// Row layout: [0] detail ID, [1] choice value "1", "0" or "", [2] text answer, [3] number
		// answer; unused slots stay null.
		Vector<String[]> kpiRowResults = new Vector<String[]>();
		// Every required measure is checked again against the current answers.
		requiredMeasureHashMap.putAll(copyRequiredMeasureHashMap);
		//遍历所有的指标分组
		for (int i = 0; i < tableNum; i++) {
			// Switching tabs makes that page's view current; onTabChanged fires as well unless
			// isQuit is set.
			getTabHost().setCurrentTab(i);
			View view = getTabHost().getCurrentView();
			Log.v(TAG, "view.getId() = " + view.getId());
			//id是99的是表格
			if (view.getId() == Standard.TYPE_TABLE_VIEW) {
				Log.v(TAG, "this is table " + view.getId());
				// The view's tag holds the measure IDs in column order; the inner table (id 100)
				// is tagged with measure ID to input type.
				List<String> measureIdArray = (ArrayList<String>) view.getTag();
				InputMethodTableView myTableView = (InputMethodTableView) view.findViewById(100);
				HashMap<String, Integer> inputTypeTag = (HashMap<String, Integer>) myTableView.getTag();
				myTableView.filterValue();
				TableData.RowValue[] rowValues = myTableView.getRowValues();
				for (TableData.RowValue rowValue : rowValues) {
					String[] values = rowValue.getValues();
					int j = 1; // 每行的第一列是产品名，所以从第二列开始取值
					// Column j follows measureIdArray's order, because createTableView built the
					// columns and this list in the same loop.
					for (Object object : measureIdArray) {
						// values[0] is the product name; a null ID means this measure has no
						// detail for the product (the cell shows "disabled"), so no row is written
						// but j still advances.
						String id = measureDeatailIds.get(object + values[0]);
						if (id != null) {
							String rowResult[] = new String[4];
							rowResult[0] = String.valueOf(id);
							int inputType = inputTypeTag.get(object);
							String valueSingle = rowValue.getValues()[j];
							switch (inputType) {
							case Standard.ANSWER_TYPE_SINGLE:
								// Choice cells: "CHECKED" gives "1" and counts as answered,
								// "UNCHECKED" gives "0", anything else gives "".
								if ("CHECKED".equals(valueSingle)) {
									rowResult[1] = "1";
									removeRequiredMeasure(object.toString());
								} else if ("UNCHECKED".equals(valueSingle)) {
									rowResult[1] = "0";
								} else {
									rowResult[1] = "";
								}
								break;
							case Standard.ANSWER_TYPE_MULTIPLE:
								if ("CHECKED".equals(valueSingle)) {
									rowResult[1] = "1";
									removeRequiredMeasure(object.toString());
								} else if ("UNCHECKED".equals(valueSingle)) {
									rowResult[1] = "0";
								} else {
									rowResult[1] = "";
								}
								break;
							case Standard.ANSWER_TYPE_TEXT:
								// Text and number cells: "disabled" gives "", and any non-empty
								// value counts as answered.
								if ("disabled".equals(valueSingle)) {
									rowResult[2] = "";
								} else {
									rowResult[2] = valueSingle;
									if (valueSingle.length() > 0) {
										removeRequiredMeasure(object.toString());
									}
								}

								break;
							case Standard.ANSWER_TYPE_NUMBER:
								if ("disabled".equals(valueSingle)) {
									rowResult[3] = "";
								} else {
									rowResult[3] = valueSingle;
									if (valueSingle.length() > 0) {
										removeRequiredMeasure(object.toString());
									}
								}
								break;
							default:
								break;
							}
							kpiRowResults.add(rowResult);
						}
						j++;
					}
				}
			} else {
				// Choice and photo pages are tagged with a map of measure ID to answer type
				// instead.
				HashMap<String, Integer> myView = (HashMap<String, Integer>) view
						.getTag();
				if (myView != null) {
					Set<String> measureIdArray = myView.keySet();
					Iterator<String> itKeys = measureIdArray.iterator();
					while (itKeys.hasNext()) {
						String measureID = itKeys.next().toString();
						Integer value = myView.get(measureID);
						// Multiple choice
						if (value == Standard.ANSWER_TYPE_MULTIPLE) {
							saveMultipleChoice(view, kpiRowResults, measureID);
						} else if (value == Standard.ANSWER_TYPE_SINGLE) {// Single
							saveSingleChoice(view, kpiRowResults, measureID);
						}
					}
				}

			}
		}
		// Returns to the tab the user was on before the walk.
		getTabHost().setCurrentTab(indexTable);
		Log.v(TAG, "kpiRowResults.size() = " + kpiRowResults.size());
		return kpiRowResults;
	}

	/**
	 * 检查所有必填的KPI是否都已经填写。
	 */
	private boolean checkRequiredMeasure() {
		// Passes only when the last saveKpiData left no required measure unanswered, so it must
		// run after that call.
		boolean isSuccess = false;
		if (requiredMeasureHashMap.size() == 0) {
			isSuccess = true;
			Log.v(TAG, "requiredMeasureHashMap.size() = "
					+ requiredMeasureHashMap.size());
		}
		return isSuccess;
	}

	/**
	 * Passes when the call results mark this measure list true, or when the capture broadcast has
	 * cleared every forced-photo measure.
	 */
	private boolean checkForceCapturing() {
		boolean isSuccess = false;
		if (CallProcessControl.callProcessModel.measureListCallResults != null
				&& CallProcessControl.callProcessModel.measureListCallResults
						.get(selectMeasureListID)) {
			isSuccess = true;
		}

		if (forceCapturingHashMap.size() == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	private void removeRequiredMeasure(String MeasureID) {
		// Removing an absent ID does nothing, so several answers for one measure are fine.
		if (requiredMeasureHashMap.containsKey(MeasureID)) {
			requiredMeasureHashMap.remove(MeasureID);
		}
	}

	/**
	 * Writes one row per detail of the measure: "1" for a checked radio button and "0" for the
	 * rest; a checked button marks the measure answered.
	 */
	private void saveSingleChoice(View parent, Vector<String[]> kpiRowResults,
			String measureID) {
		Set productId = measureGroup.get(measureID);

		RadioGroup tempRadioGrop = (RadioGroup) parent.findViewWithTag(measureID);
		for (Object object : productId) {
			// Buttons carry their detail ID as tag, set in createSingleChoice.
			RadioButton tempRadio = (RadioButton) parent.findViewWithTag(object);
			// A photo measure's page holds no choice widgets; there is nothing to save.
			if (tempRadio == null)
				continue;
			String[] rowResult = new String[4];
			rowResult[0] = object.toString();
			if (tempRadio.isChecked()) {
				rowResult[1] = "1";
				Log.v(TAG, "checked radio checkedId");
				removeRequiredMeasure(measureID);
			} else {
				Log.v(TAG, "checked radio not checked");
				rowResult[1] = "0";
			}
			kpiRowResults.add(rowResult);
		}
	}

	/**
	 * <pre>
	 * 保存多选指标
	 * </pre>
	 * 
	 * @param parent
	 * @param kpiRowResults
	 * @param measureID
	 */
	private void saveMultipleChoice(View parent, Vector<String[]> kpiRowResults,
			String measureID) {
		// Like saveSingleChoice, but each checkbox is read on its own, so several details of one
		// measure can be "1".
		Set productId = measureGroup.get(measureID);
		Log.v(TAG, "this is multiple");
		for (Object object : productId) {
			// findViewWithTag compares tags with equals, so the detail ID string finds the
			// checkbox tagged with the same key.
			CheckBox tempCheck = (CheckBox) parent.findViewWithTag(object.toString());
			if (tempCheck == null)
				continue;
			String[] rowResult = new String[4];
			rowResult[0] = object.toString();
			if (tempCheck.isChecked()) {
				rowResult[1] = "1";
				Log.v(TAG, "checked checkbox checkedId = " + object);
				removeRequiredMeasure(measureID);
			} else {
				rowResult[1] = "0";
				Log.v(TAG, "checked not checkbox checkedId = " + object);
			}
			kpiRowResults.add(rowResult);
		}
	}

	private TabHost.OnTabChangeListener tabChange = new TabHost.OnTabChangeListener() {
		//touch切换page的效果，会调用
		public void onTabChanged(String tabId) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			LinearLayout view = (LinearLayout) getTabHost().getCurrentView();
			// 标签含多个指标时以 ∫ 分隔，照片类型与指标编码取第一个指标的（与 onStart 一致）
			String[] strings = tabId.split(PRODUCT)[0].split(cvsSplitBy);
			if (!isQuit) {
				mPhotoType = strings[5];
				if (view.getId() == Standard.ANSWER_TYPE_PHOTO) {

					// Only one photo page holds a gallery at a time; the previous one is emptied,
					// and its zero child count makes it rebuild when shown again.
					if (imageCurView == null) {
						imageCurView = view;
					} else {
						imageCurView.removeAllViews();
						imageCurView = view;
					}

					int num = view.getChildCount();
					// length >= 5 ensures field 4, the measure code, exists; a page that already
					// has children keeps its gallery.
					if (num == 0 && strings.length >= 5) {
						ArrayList<ImageView> listImage = new ArrayList();
						String measureCode = strings[4];

						SQLiteCursor cursor = DBHelper
								.getCrcFromByCode(measureCode);

						if (cursor != null) {
							while (cursor.moveToNext()) {
								// Cursor columns are file path, image ID and creation time, in
								// that order.
								String filePath = cursor.getString(0);
								String imgId = cursor.getString(1);
								String imgCreateTime = cursor.getString(2);
								SyncImageView tempImageView = new SyncImageView(
										KPITab.this, filePath, imgId,
										imgCreateTime);
								Gallery.LayoutParams layout = new Gallery.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT);
								tempImageView.setLayoutParams(layout);
								tempImageView.setScaleType(ImageView.ScaleType.MATRIX);
								tempImageView.showImage();
								listImage.add(tempImageView);
							}
							cursor.close();
							UICustomerGallery galleryView = (UICustomerGallery) getLayoutInflater()
									.inflate(R.layout.customer_gallery, null);
							galleryView.setVerticalFadingEdgeEnabled(false);
							galleryView.setHorizontalFadingEdgeEnabled(false);
							galleryView.setAdapter(new UICustomerGalleryAdapter(
									KPITab.this, listImage));

							ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT);
							galleryView.setLayoutParams(layoutParams);
							// params is shared with createSingleChoice and createMultipleChoice,
							// so any buttons laid out after this use fill-parent width and height.
							params.width = ViewGroup.LayoutParams.FILL_PARENT;
							params.height = ViewGroup.LayoutParams.FILL_PARENT;
							view.setLayoutParams(new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
							view.addView(galleryView);
						}
					}
				}

				view.invalidate();
				System.out.println("viewId=" + view.getId());
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Handles the right, middle, back and camera buttons by view id.
		public void onClick(View v) {
			if (v.getId() == R.id.right_id) { // 右按钮事件响应
				confirmSaveKPI();
			} else if (v.getId() == R.id.middle_id) {// 中间按钮事件响应
				return;

			} else if (v.getId() == R.id.common_back_id) {
				new AlertDialog.Builder(KPITab.this)
						.setMessage(R.string.GENERAL_SAVE_BEFORE_BACK)
						.setPositiveButton(R.string.GENERAL_YES,

								measureListBackDialogListener)
						.setNegativeButton(R.string.GENERAL_NO,

								measureListBackDialogListener).show();

			} else if (v.getId() == R.id.common_photo_id) {

				Intent intent = new Intent(KPITab.this, CameraPreView.class);

				photoTypeIds.clear();
				// "-1" marks a measure without a photo type, so the camera then gets an empty
				// list.
				if (!"-1".equals(mPhotoType)) {
					photoTypeIds.add(mPhotoType);
				}
				PhotoType.setToConfigurable(photoTypeIds);
				startActivity(intent);
			}
		}
	};

	private DialogInterface.OnClickListener measureListBackDialogListener = new DialogInterface.OnClickListener() {
		// Yes saves with isQuit set, so the tab walk skips gallery work; No finishes without
		// saving.
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON1 is the positive (Yes) button.
			if (DialogInterface.BUTTON1 == which) {
				isQuit = true;
				saveKPI();
			} else {
				finish();
			}

			// The gallery is dropped only when the screen is left, not after a refused save.
			if (imageCurView != null && (isQuit || DialogInterface.BUTTON1 != which)) {
				imageCurView.removeAllViews();
			}
		}
	};

	private DialogInterface.OnClickListener normalBackDialogListener = new DialogInterface.OnClickListener() {
		// Yes clears the call process state and closes the screen; any other button does nothing.
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON1 == which) {
				CallProcessControl.clear();
				finish();
			}
		}
	};

	private DialogInterface.OnClickListener saveDialogListener = new DialogInterface.OnClickListener() {
		// Yes stores the pages as pending data without checks; No deletes pending data and returns
		// to VisitLine.
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON1 == which) {
				backSaveKPI();
			} else {
				CallProcessControl.callProcessModel.deletePendingData();
				Intent intent = new Intent(KPITab.this, VisitLine.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * TabHost calls this once per tab with its tag; it fills measureGroup and returns the page
	 * view, whose id and tag tell saveKpiData how to read it.
	 */
	public View createTabContent(String tag) {
		String[] contents = tag.split(Producttag);
		boolean table = false;
		// One number or text measure makes the whole page a table, and its choice measures then
		// become table columns too.
		table = isTableView(tag);

		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.scroll_view, null);
		// Widgets go into the inner container, while the outer inflated layout is what gets
		// returned.
		LinearLayout linear = (LinearLayout) view.findViewById(R.id.viewId);

		HashMap<String, HashMap<String, String>> tableKpis = new HashMap<String, HashMap<String, String>>();

		ArrayList<String[]> kpiListIDs = new ArrayList<String[]>();

		HashMap<String, Integer> choiceMeasureIdArray = new HashMap<String, Integer>();

		for (String content : contents) {// 循环所有的指标添加到布局中
			if (content != null && content.length() > 0) {
				String[] parms = content.split(cvsSplitBy);
				// LinkedHashMap keeps the cursor order of details, so buttons and table rows
				// follow the query order.
				HashMap<String, String> productKpis = new LinkedHashMap<String, String>();
				// 通过Measure_ID找到所有的MeasureDetail值
				SQLiteCursor measureDetailCursor = DBManager.getMeasureDetail(parms[0]);
				while (measureDetailCursor.moveToNext()) {

					String id = measureDetailCursor.getString(2);
					String name = measureDetailCursor.getString(1);
					productKpis.put(id, name);
				}
				measureDetailCursor.close();
				Set<String> Keys = productKpis.keySet();
				// The key set is backed by productKpis and gives the save methods this measure's
				// detail IDs.
				measureGroup.put(parms[0], Keys);

				if (table) {
					tableKpis.put(parms[0], productKpis);// 封装到Map中

					kpiListIDs.add(parms);
					if ("1".equals(parms[3])) {
						TextView forceCapturingTextView = new TextView(this);
						forceCapturingTextView
								.setText(R.string.KPI_FORCE_CAPTURING);
						forceCapturingTextView.setTextColor(Color.RED);
						forceCapturingTextView.setTextSize(16);
						linear.addView(forceCapturingTextView);
					}

				} else {// 单选或者多选的View

					LinearLayout tempLinear = new LinearLayout(this);
					tempLinear.setOrientation(LinearLayout.HORIZONTAL);
					// Photo measures get no header row attached to the page.
					if (Byte.valueOf(parms[1]) != Standard.ANSWER_TYPE_PHOTO) {
						linear.addView(tempLinear);
					}

					
					TextView textView = new TextView(this);
					textView.setText(parms[2]);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(16);
					textView.getPaint().setFakeBoldText(true);
					textView.setPadding(0, 0, 0, 10);
					tempLinear.addView(textView);

					if ("1".equals(parms[3])) {
						TextView forceCapturingTextView = new TextView(this);
						forceCapturingTextView
								.setText(R.string.KPI_FORCE_CAPTURING);
						forceCapturingTextView.setTextColor(Color.RED);
						forceCapturingTextView.setTextSize(16);
						tempLinear.addView(forceCapturingTextView);
					}

					// Every non-table measure, photo included, enters this map with its answer
					// type from field 1.
					choiceMeasureIdArray.put(parms[0], Integer.valueOf(parms[1]));

					if (Byte.valueOf(parms[1]) == Standard.ANSWER_TYPE_SINGLE) {// 单选处理

						createSingleChoice(linear, productKpis, parms);

						backTip = true;
					} else if (Byte.valueOf(parms[1]) == Standard.ANSWER_TYPE_MULTIPLE) {// 多选处理

						createMultipleChoice(linear, productKpis, parms);

						backTip = true;// 后退标志

					} else if (Byte.valueOf(parms[1]) == Standard.ANSWER_TYPE_PHOTO) {// 照片处理

						// A photo measure replaces the whole page view with an empty vertical
						// layout of id 5, which the tab listener fills with a gallery later. Views
						// added to the earlier layout are not part of the returned page, and the
						// save skips their answers.
						view = createPhotoView(view, productKpis, parms);


					}

				}

			}
		}
		if (tableKpis.size() > 0 && kpiListIDs.size() > 0) {
			ArrayList kpiIdList = new ArrayList();
			createTableView(kpiListIDs, tableKpis, linear, kpiIdList);// 添加表格

			view.setId(Standard.TYPE_TABLE_VIEW);
			view.setTag(kpiIdList);
		}

		// The map is set on whichever view is returned, including a photo page's replacement
		// layout.
		if (choiceMeasureIdArray.size() > 0 && !table) {
			Log.v(TAG, "this is choice array!!");
			view.setTag(choiceMeasureIdArray);
		}
		return view;
	}

	/**
	 * True if any measure is number or text; field 1 must parse as a byte, or Byte.valueOf throws
	 * NumberFormatException.
	 */
	private boolean isTableView(String tag) {
		String[] contents = tag.split(Producttag);
		boolean table = false;
		for (String content : contents) {
			String[] parms = content.split(cvsSplitBy);
			if (Byte.valueOf(parms[1]) == Standard.ANSWER_TYPE_NUMBER
					|| Byte.valueOf(parms[1]) == Standard.ANSWER_TYPE_TEXT) {// 表格处理
				table = true;
			}
		}
		return table;
	}

	/**
	 * <pre>
	 * 得到表格指标中的所有值
	 * </pre>
	 * 
	 * @param KpisList
	 * @return
	 */
	private ArrayList<String> getAllList(
			HashMap<String, HashMap<String, String>> KpisList) {
		// Collects the distinct detail names across measures; these become the table rows.
		// Example: A {d1 Cola, d2 Tea}, B {d3 Cola} gives Cola and Tea, ordered by HashMap
		// iteration over the measures.
		Set<String> KPIKeys = KpisList.keySet();
		Iterator<String> KPIitKeys = KPIKeys.iterator();
		ArrayList<String> getAllList = new ArrayList<String>();
		while (KPIitKeys.hasNext()) {
			Object oneKPIID = KPIitKeys.next();
			HashMap<String, String> productlist = KpisList.get(oneKPIID);
			Collection<String> tempColl = productlist.values();
			Iterator<String> tempKeys = tempColl.iterator();
			while (tempKeys.hasNext()) {
				Object tempProduct = tempKeys.next();
				if (!getAllList.contains(tempProduct)) {
					getAllList.add(tempProduct.toString());
				}
			}
		}
		return getAllList;
	}

	/**
	 * <pre>
	 * 获得所有指标详细数据的id，其中
	 *        key是kpiID+明细值,value是该明细的detailID
	 * </pre>
	 * 
	 * @param KpisList
	 * @param kpiDetails
	 */
	private void collectKpiDetails(
			HashMap<String, HashMap<String, String>> KpisList,
			HashMap<String, String> kpiDetails) {
		// Writes into the shared map, so entries from earlier pages stay. Example: measure "12"
		// with detail "d1" named "Cola" stores "12Cola" → "d1".
		Set<String> KPIKeys = KpisList.keySet();
		Iterator<String> KPIitKeys = KPIKeys.iterator();
		Log.v(TAG, "collectKpiDetails kpisList.size() = " + KpisList.size());
		while (KPIitKeys.hasNext()) {
			Object oneKPIID = KPIitKeys.next();
			HashMap<String, String> productlist = KpisList.get(oneKPIID);

			Set<String> proKeys = productlist.keySet();
			Iterator<String> tempProductKeys = proKeys.iterator();
			while (tempProductKeys.hasNext()) {
				Object tempProductKey = tempProductKeys.next();
				Object tempProductValue = productlist.get(tempProductKey);
				Log.v(TAG, "kpiId = " + oneKPIID + " detailValue + "
						+ tempProductValue.toString());
				kpiDetails
						.put(oneKPIID + tempProductValue.toString(), tempProductKey.toString());
			}

		}
	}

	/**
	 * <pre>
	 * 创建单选指标的View
	 * </pre>
	 * 
	 * @param linear
	 *            所有指标的View
	 * @param productKpis
	 *            该指标所有内容的Map
	 * @param parms
	 *            该指标的属性,{MeasureID,AnswerType,ShortName,ForceCapturing,MeasureCode,PhotoType}
	 */
	private void createSingleChoice(LinearLayout linear, HashMap productKpis,
			String[] parms) {
		// The container id is overwritten, so the page's last choice measure decides it.
		linear.setId(Standard.ANSWER_TYPE_SINGLE);

		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setTag(parms[0]);
		Set Keys = productKpis.keySet();
		Iterator itKeys = Keys.iterator();
		int suggestCheckedID = 0;
		while (itKeys.hasNext()) {

			RadioButton radioButton = new RadioButton(this);
			Object oneProductID = itKeys.next();
			// Radio IDs come from parseInt of the detail ID, so detail IDs must be integers.
			radioButton.setId(Integer.parseInt(oneProductID.toString()));
			String answer = CallProcessControl.callProcessModel
					.getBufferKPIDetailContent(oneProductID.toString(),
							selectMeasureListID);
			// If several details have a buffered "1", the last one wins; if none do, check
			// receives 0.
			if ("1".equals(answer)) {
				suggestCheckedID = radioButton.getId();
			}
			radioButton.setText(productKpis.get(oneProductID).toString());
			radioButton.setTextColor(Color.BLACK);
			radioButton.setTag(oneProductID);
			radioGroup.addView(radioButton, params);
		}
		Log.v(TAG, "radioID = " + suggestCheckedID);
		radioGroup.check(suggestCheckedID);
		linear.addView(radioGroup);
	}

	/**
	 * <pre>
	 * 创建多选指标的View
	 * </pre>
	 * 
	 * @param linear
	 *            所有指标的View
	 * @param productKpis
	 *            该指标所有内容的Map
	 * @param parms
	 *            该指标的属性,{MeasureID,AnswerType,ShortName,ForceCapturing,MeasureCode,PhotoType}
	 */
	private void createMultipleChoice(LinearLayout linear, HashMap productKpis,
			String[] parms) {

		// Checkboxes are added straight to the container with no group, each prechecked when its
		// buffered answer is "1".
		linear.setId(Standard.ANSWER_TYPE_MULTIPLE);

		Set Keys = productKpis.keySet();
		Iterator itKeys = Keys.iterator();

		int i = 0;
		while (itKeys.hasNext()) {
			CheckBox checkBox = new CheckBox(this);
			Object oneProductID = itKeys.next();

			String answer = CallProcessControl.callProcessModel
					.getBufferKPIDetailContent(oneProductID.toString(),
							selectMeasureListID);
			if ("1".equals(answer)) {
				checkBox.setChecked(true);
			}
			checkBox.setText(productKpis.get(oneProductID).toString());
			checkBox.setTextColor(Color.BLACK);
			checkBox.setTag(oneProductID);

			linear.addView(checkBox, params);
			i++;
		}
	}

	/**
	 * <pre>
	 * 创建照片指标的View
	 * </pre>
	 * 
	 * @param parent
	 * @param productKpis
	 * @param parms
	 * @return
	 */
	private LinearLayout createPhotoView(LinearLayout parent,
			HashMap productKpis, String[] parms) {

		// 总的线性布局
		LinearLayout tempLinear = new LinearLayout(this);
		// A fresh fill-parent vertical layout is returned in place of the parent page view.
		tempLinear.setOrientation(LinearLayout.VERTICAL);
		tempLinear.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		tempLinear.setId(Standard.ANSWER_TYPE_PHOTO);

		return tempLinear;

	}

	/**
	 * The photo page currently holding a gallery; null until the first photo page is shown.
	 */
	private LinearLayout imageCurView;

	/**
	 * <pre>
	 * 创建表格指标的View
	 * </pre>
	 * 
	 * @param kpiListIDs
	 * @param KpisList
	 * @param linear
	 * @param kpiIdList
	 */
	private void createTableView(ArrayList<String[]> kpiListIDs,
			HashMap<String, HashMap<String, String>> KpisList,
			LinearLayout linear, ArrayList kpiIdList) {
		// Builds the product label column, then one column per measure in kpiListIDs order;
		// kpiIdList receives the measure IDs in that same order and becomes the page tag.
		HashMap<String,Integer> inputTypeTag=new HashMap<String,Integer>();
		InputMethodTableView myTableView = new InputMethodTableView(this);
		myTableView.setId(100);
		ArrayList<String> tempArray = getAllList(KpisList);
		// measureDeatailIds must be filled before the cell lookups below.
		collectKpiDetails(KpisList, measureDeatailIds);
		int KPICount = kpiListIDs.size();
		String[] statusStrings = null;
		// One extra column for the product name.
		String[] columnNames = new String[KPICount + 1];
		int[] columnTypes = new int[KPICount + 1];
		// 第一列
		columnNames[0] = getString(R.string.GENERAL_PRD);
		columnTypes[0] = Standard.TYPE_LABEL;
		for (int i = 0; i < KPICount; i++) {
			statusStrings = kpiListIDs.get(i);
			// 列名字
			columnNames[i + 1] = statusStrings[2];
			// 列类型
			columnTypes[i + 1] = Byte.valueOf(statusStrings[1]);
			inputTypeTag.put(statusStrings[0], columnTypes[i + 1]);
			kpiIdList.add(statusStrings[0]);

		}
		TableData.RowValue[] myRowValues = new TableData.RowValue[tempArray.size()];
		for (int j = 0; j < tempArray.size(); j++) {
			// 行值
			String[] productValue = new String[KPICount + 1];
			for (int i = 0; i < kpiIdList.size(); i++) {
				String detailId = measureDeatailIds.get(kpiIdList.get(i)
						+ tempArray.get(j));
				Log.v(TAG, "detailId = " + detailId);
				if (detailId != null) {
					String answer = CallProcessControl.callProcessModel
							.getBufferKPIDetailContent(detailId.toString(),
									selectMeasureListID);
					// A buffered "1" in a choice column is shown as "CHECKED"; other answers are
					// shown as they are, including null when nothing is buffered.
					if ("1".equals(answer)
							&& (columnTypes[i + 1] == Standard.ANSWER_TYPE_SINGLE || columnTypes[i + 1] == Standard.ANSWER_TYPE_MULTIPLE)) {
						answer = "CHECKED";
					}
					productValue[i + 1] = answer;
				} else {
					// A product without a detail for this measure shows "disabled", which
					// saveKpiData later skips.
					productValue[i + 1] = "disabled";
				}

			}
			productValue[0] = tempArray.get(j);
			myRowValues[j] = new TableData.RowValue(j, productValue);
		}

		TableData tableData = new TableData(columnNames);
		tableData.setRowvalues(myRowValues);
		tableData.setInputType(columnTypes);

		myTableView.setTableData(tableData);
		myTableView.setTag(inputTypeTag);
		// Height fits all rows plus the header: rowHeight 40 with 2 products gives round(40 × 3) +
		// 3 = 123.
		ViewGroup.LayoutParams parsms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				Math.round(myTableView.getRowHeight() * (tempArray.size() + 1)) + 3);
		linear.addView(myTableView, parsms);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; the menu only opens.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Group 0, item 1 opens the back warning that drives saveDialogListener.
		if (item.getGroupId() == 0) {
			switch (item.getItemId()) {
			case 1:
				new AlertDialog.Builder(this)
						.setMessage(R.string.GENERAL_BACK_WARNING)
						.setPositiveButton(R.string.GENERAL_YES,
								saveDialogListener)
						.setNegativeButton(R.string.GENERAL_NO,
								saveDialogListener).show();
				break;
			default:
				break;
			}
		}
		return true;
	}

	protected void onStop() {
		super.onStop();
		// Remembers the tab for onResume, then puts back every required measure from the snapshot.
		curTab = getTabHost().getCurrentTab();
		Set<String> Keys = copyRequiredMeasureHashMap.keySet();
		for (String key : Keys) {
			requiredMeasureHashMap
					.put(key, copyRequiredMeasureHashMap.get(key));
		}
		Log.v(TAG, "onStop");
	}

	protected void onDestroy() {
		super.onDestroy();

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, as when onCreate closed early on IS_QUIT.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
