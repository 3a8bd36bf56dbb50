/*
 * Lets the user filter stored orders by a picked date, an order status and part of a customer
 * name, then lists the matching orders in a table. The search button turns the three controls into
 * a SQL where clause, passes it to DBHelper.getOrderListByCon and fills the table from the
 * returned cursor. The status drop-down and the table rows share the status-name array, because a
 * stored status code minus two indexes it. Tapping a row opens OrderDetails with the order id,
 * which is kept as the last value of that row.
 */
package selbeRex.mobile.android.query;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UIBaseTableView;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;

public class OrderQuery extends BaseActivity {

    private static final String TAG = "OrderQuery";

    // 表格组件
    UITableView mTableView;

    /**
     * Built in initOrderState. It must exist before the status button is tapped, because
     * dropdownListener calls show on it.
     */
    private UIDropDownWindow orderDown;

    /** "订单状态"Static Text */
    private static final String STATIC_STATUS_STR = "订单状态";

    /**
     * Placeholder text of the date button. While the button still shows it, no date filter is
     * added.
     */
    private static final String STATIC_TIME_STR ="时间";

    /** 按钮 */
    private Button btnSelect;

    /** 订单状态 */
    private Button orderStatusBtn;

    /** 客户名称输入框 */
    private EditText name;

    /** 开始时间 */
    private Button startTime;

    /** 订单状态名称 */
    private String[] orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 基类onCreate
        super.onCreate(savedInstanceState);

        // 退出
        if (IS_QUIT) {

            finish();

        } else {

            // The no-title feature has to be requested before setContentView, otherwise Android
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 加载内容
            setContentView(R.layout.order_querys);
            // 设置标题
            TextView textView = (TextView) findViewById(R.id.common_title_id);
            textView.setText(R.string.order_query_title);
            this.name = (EditText) findViewById(R.id.editcustomer);

            startTime = (Button) findViewById(R.id.btntime);
            startTime.setOnClickListener(expireTimeOnClickListener);
            btnSelect = (Button) findViewById(R.id.btnselect);
            btnSelect.setOnClickListener(listener);
            // 订单状态
            orderStatusBtn = (Button) findViewById(R.id.orderStatusBtn);
            // 隐藏下一页按钮，并添加监听事件
            orderStatusBtn.setTag(-1);
            orderStatusBtn.setOnClickListener(dropdownListener);
            ImageButton nextBtn = (ImageButton) findViewById(R.id.common_next_id);
            nextBtn.setVisibility(View.INVISIBLE);
            ImageButton buttonBack = (ImageButton) findViewById(R.id.common_back_id);
            mTableView = (UITableView) findViewById(R.id.tableView);
            buttonBack.setOnClickListener(listener);
            // This loads the status-name array. Searching depends on it, because initTableData
            // indexes it for every row.
            initOrderState();

        }

    }

    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {

            // Back closes the activity through GlobalInfo, finishes this screen and starts Main.
            if (v.getId() == R.id.common_back_id) {
                GlobalInfo.getGlobalInfo().closeActivity();
                finish();
                System.gc();
                Intent intent = new Intent(OrderQuery.this, Main.class);
                startActivity(intent);
            } else if (v.getId() == R.id.btnselect) {
                // Each tap queries again with the current control values and rebuilds the table
                // from the new cursor.
                String queryCon = getQueryCondition();
                SQLiteCursor cursor = DBHelper.getOrderListByCon(queryCon);
                initTableData(cursor);
            }

        }
    };
    private OnClickListener dropdownListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            orderDown.show(orderStatusBtn);
        }
    };

    /**
     * The columns read are 0 customer name, 1 amount, 2 box count, 3 date, 4 status code and 5
     * order id. A null cursor leaves the table as it was.
     */
    private void initTableData(SQLiteCursor cursor) {
        if (cursor != null) {
            ArrayList<String> headName = new ArrayList<String>();
            headName.add("客户名称");
            headName.add("订单箱数");
            headName.add("实收金额");
            headName.add("订单日期");
            headName.add("状态");
            // startManagingCursor lets the activity handle the cursor with its own lifecycle, so
            // it is not closed here.
            startManagingCursor(cursor);
            UITableData data = new UITableData(headName);
            // There is one slot per cursor row, and i follows the slot as moveToNext walks the
            // rows from the start.
            UIRowValue[] tabData = new UIRowValue[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                String customerName = cursor.getString(0);
                int quentity = cursor.getInt(2);
                double amount = cursor.getDouble(1);
                String date = cursor.getString(3);
                // Keeps only the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-dd"; a date without a time stays whole. A blank date shows as empty.
                if (date.trim().length() > 0) {
                    date = date.indexOf(" ") > 0 ? date.trim().substring(0, date.indexOf(" ")) : date.trim();
                } else {
                    date = "";
                }
                // Status codes start at 2, matching the drop-down codes i+2. Code 2 maps to
                // orderStatus[0] and code 3 to orderStatus[1].
                int val = cursor.getInt(4) - 2;
                String status = orderStatus[val];
                String id = cursor.getString(5);
                // The order id is a sixth value after the five headed columns, and the row click
                // handler reads it back as the last value.
                tabData[i] = new UIRowValue(i, new String[] { customerName,
                        String.valueOf(quentity), String.valueOf(amount), date, status, id });
                i++;
            }
            data.setRowValues(tabData);
            mTableView.getTableView().setTableData(data);
            mTableView.getTableView().setViewListener(new MyTableFocusChangeListener());
            mTableView.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
            mTableView.getTableView().setNeedDrawColLine(false);
            // initComponent comes last, after the data, listener, header background and line
            // setting are in place.
            mTableView.getTableView().initComponent();
        }
    }

    /**
     * Adds "全部" with code -1 first, then one item per status name with code index+2. If the array
     * is empty, no items are added at all.
     */
    private void initOrderState() {
        orderDown = new UIDropDownWindow(this);
        // 订单状态
        orderStatus = getResources().getStringArray(R.array.order_status);
        if (orderStatus != null && orderStatus.length > 0) {
            DropDownItem ddi = new DropDownItem(null, "全部", String.valueOf(-1),
                    new DropdownItemListener(orderDown));
            orderDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item, R.id.view_icon,
                    R.id.view_title);
            int len = orderStatus.length;
            for (int i = 0; i < len; i++) {
                // 注意：主键ID+2
                DropDownItem ddi1 = new DropDownItem(null, orderStatus[i],
                        String.valueOf(i + 2), new DropdownItemListener(orderDown));
                orderDown.addDropDownItem(ddi1, R.layout.cus_ui_drop_item, R.id.view_icon,
                        R.id.view_title);
            }
        }
    }

    /**
     * Starts with " where 1=1 " so that every optional filter can be appended with " and". For
     * example, a picked date, status code 3 and an empty name give " where 1=1  and
     * date(ORDER_DATE)='yyyy-MM-dd' and oh.status=3".
     */
    protected String getQueryCondition() {
        StringBuffer con = new StringBuffer();
        con.append(" where 1=1 ");
        if (!startTime.getText().toString().trim().equals(STATIC_TIME_STR)) {
            // SQLite date() yields YYYY-MM-DD, the same zero-padded form that dateSetListener
            // writes into the button.
            con.append(" and date(ORDER_DATE)=" + "'" + startTime.getText().toString() + "'");
        }

        String text = orderStatusBtn.getText().toString();
        String tag = orderStatusBtn.getTag().toString();
        // Both checks are needed: the text rules out the untouched button, and the tag rules out
        // the "全部" item.
        if (!text.equals(STATIC_STATUS_STR) && !tag.equals(String.valueOf(-1))) {
            con.append(" and oh.status=" + orderStatusBtn.getTag().toString());
        }

        if (!name.getText().toString().trim().equals("")) {
            // 转义单引号，防止SQL注入
            con.append(" and c.name like '%" + name.getText().toString().trim().replace("'", "''") + "%' ");
        }
        return con.toString();
    }

    /**
     * Opens OrderDetails, passing the row's order id under the key "order_no".
     */
    private void showOrderDetails(String rowId) {
        Intent intent = new Intent(this, OrderDetails.class);
        intent.putExtra("order_no", rowId);
        startActivity(intent);
    }

    class MyTableFocusChangeListener extends UIViewListener {
        @Override
        public void onCellClicked(int inputType, int colIndex, int rowIndex, String cellValue,
                                  UIBaseTableView curTableView) {
            UIRowValue[] rowValues = curTableView.getTableData().getRowValues();
            Log.v(TAG, "row Index=" + rowIndex);
            // A row index outside the data array does nothing.
            if (rowValues != null && rowIndex < rowValues.length) {
                if (rowIndex >= 0) {
                    UIRowValue row = rowValues[rowIndex];
                    String[] str = row.getValues();
                    if (str != null && str.length > 0) {
                        // The last value is the order id that initTableData appended after the
                        // visible columns.
                        String rowId = str[str.length - 1];
                        showOrderDetails(rowId);
                    }
                }
            }
        }

    }

    /**
     * One instance is made per drop-down item. The clicked item is read from the view's tag, not
     * from a field.
     */
    class DropdownItemListener implements OnClickListener {
        private UIDropDownWindow mSender;

        public DropdownItemListener(UIDropDownWindow sender) {
            mSender = sender;
        }

        public void onClick(View v) {
            DropDownItem item = (DropDownItem) v.getTag();

            // The sender is compared by reference, so only items of the status drop-down change
            // the button.
            if (mSender == orderDown) {
                orderStatusBtn.setText(item.getTitle());
                // The tag holds the status code string, which getQueryCondition later reads back.
                orderStatusBtn.setTag(item.getCode());
            }
        }
    }

    public OnClickListener expireTimeOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The picker always opens on the current date in GMT+8, whatever the device time zone
            // is.
            TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
            // 取得系统日期
            Calendar calendar = Calendar.getInstance(timeZone, Locale.CHINESE);
            int mYear = calendar.get(Calendar.YEAR); // 获取当前年份
            int mMonth = calendar.get(Calendar.MONTH);// 获取当前月份
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker month is zero-based like Calendar.MONTH, so it is passed on unchanged.
            new DatePickerDialog(OrderQuery.this, dateSetListener, mYear, mMonth, mDay).show();
        }
    };

    OnDateSetListener dateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            StringBuffer sb = new StringBuffer();
            sb.append(year + "-");
            // monthOfYear is zero-based, so values below 9 are months one to nine and need a
            // leading zero: 8 gives "09" and 9 gives "10".
            if (monthOfYear < 9) {
                sb.append("0");
            }
            sb.append((monthOfYear + 1) + "-");
            if (dayOfMonth < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(dayOfMonth));
            // The yyyy-MM-dd text replaces the placeholder, so the next search adds the date
            // filter.
            startTime.setText(sb.toString());
        }
    };

}
