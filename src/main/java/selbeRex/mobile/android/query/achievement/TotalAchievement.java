/*
 * Reads one row of sales figures from DBHelper.getTotalAchievement and shows it as two label–value
 * tables, one for today and one for the month. Row labels come from two string arrays. initValues
 * pairs each label with a value from a fixed cursor column, inserts a spacer entry before label
 * index groupSize and hands the ordered map to a draw method. drawRow renders the spacer key as an
 * empty row and every other key as a label with its value, below a fixed header.
 */
package selbeRex.mobile.android.query.achievement;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class TotalAchievement extends BaseActivity {

    private static final String TAG = "TotalAchievement";

    /**
     * This is the number of rows before the spacer; with 2, the spacer falls between the second
     * and third labels.
     */
    private int groupSize = 2;

    /**
     * Map key that marks the spacer row. A label equal to this text would also be drawn as a
     * spacer.
     */
    private String empty_key = "empty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 基类onCreate
        super.onCreate(savedInstanceState);

        // 退出
        if (IS_QUIT) {

            finish();

        } else {

            setContentView(R.layout.total_achievement);
            initValues();
        }
    }

    private void initValues() {
        SQLiteCursor cursor = DBHelper.getTotalAchievement();

        String[] today_target = getResources().getStringArray(R.array.total_achieve_row_key_day);

        String[] month_target = getResources().getStringArray(R.array.total_achieve_row_key_month);

        // The value slots run parallel to the labels. The code fills today slots 0–4 and month
        // slots 0–5, so the arrays need at least five and six labels. Slots stay null when the
        // cursor is null or empty.
        String[] today_value = new String[today_target.length];
        String[] month_value = new String[month_target.length];
        Map<String, String> todayValues = new LinkedHashMap<String, String>();
        Map<String, String> monthValues = new LinkedHashMap<String, String>();
        if (cursor != null) {

            // Only the first row of the cursor is read.
            if (cursor.moveToNext()) {
                // 今日实际订单箱数
                today_value[0] = String.valueOf(cursor.getInt(0));
                // 目标订单箱达成率
                today_value[1] = String.valueOf(cursor.getFloat(1));
                // 今日实际启播箱数
                today_value[2] = String.valueOf(cursor.getInt(2));
                // 今日实际收款笔数
                today_value[3] = String.valueOf(cursor.getInt(3));
                // 回款目标达成率
                float sales_receipt_percent = cursor.getFloat(4);

                // "##0.00" keeps two decimals and at least one integer digit, so 7.5 becomes
                // "7.50" and 0.4 becomes "0.40".
                today_value[4] = new DecimalFormat("##0.00").format(sales_receipt_percent) + "%";

                // 当月实际订单箱数
                month_value[0] = String.valueOf(cursor.getInt(5));
                // 当月实际启播目标箱数
                month_value[1] = String.valueOf(cursor.getInt(6));
                // 目标箱达成率
                float salse_receipt_percent = cursor.getFloat(7);
                month_value[2] = new DecimalFormat("##0.00").format(salse_receipt_percent) + "%";

                // 当月实际收款金额
                month_value[3] = String.valueOf(cursor.getFloat(8));
                // 当月启播目标收款金额
                month_value[4] = String.valueOf(cursor.getFloat(9));
                // 回款达成率
                float sales_month_percent = cursor.getFloat(10);
                month_value[5] = new DecimalFormat("##0.00").format(sales_month_percent) + "%";

            }
            cursor.close();

        }
        for (int i = 0; i < today_target.length; i++) {
            // The spacer is put just before label index groupSize, so it separates the two groups.
            if (i == groupSize) {
                todayValues.put(empty_key, "");
            }
            // LinkedHashMap keeps insertion order, so rows are drawn in array order. A repeated
            // label overwrites the earlier value but keeps the earlier position.
            todayValues.put(today_target[i], today_value[i]);
        }

        drawTodayTable(todayValues);

        for (int i = 0; i < month_target.length; i++) {
            if (i == groupSize) {
                monthValues.put(empty_key, "");
            }
            monthValues.put(month_target[i], month_value[i]);
        }

        drawMonthTable(monthValues);
    }

    private void drawMonthTable(Map<String, String> rowValues) {
        LinearLayout todayContainer = (LinearLayout) findViewById(R.id.table_content_month);
        drawHeader(todayContainer);

        // The header is drawn first, then one row per map entry in insertion order.
        for (String key : rowValues.keySet()) {
            String value = rowValues.get(key);
            drawRow(todayContainer, key, value);
        }
    }

    private void drawTodayTable(Map<String, String> rowValues) {
        LinearLayout todayContainer = (LinearLayout) findViewById(R.id.table_content_today);
        drawHeader(todayContainer);
        for (String key : rowValues.keySet()) {
            String value = rowValues.get(key);
            drawRow(todayContainer, key, value);
        }
    }

    private void drawRow(LinearLayout todayContainer, String key, String value) {
        // The spacer entry gets the empty-row layout, and its value is ignored.
        if (key.equals(empty_key)) {
            View empty = LayoutInflater.from(this).inflate(R.layout.table_row_empty, null);

            todayContainer.addView(empty, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            View row = LayoutInflater.from(this).inflate(R.layout.table_row, null);
            TextView keytv = (TextView) row.findViewById(R.id.row_key);
            keytv.setText(key);

            TextView valuetv = (TextView) row.findViewById(R.id.row_value);
            valuetv.setText(value);

            todayContainer.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Adds a header row with fixed column titles to the given container.
     */
    private void drawHeader(LinearLayout todayContainer) {
        View head = LayoutInflater.from(this).inflate(R.layout.table_header_row, null);

        TextView key = (TextView) head.findViewById(R.id.header_key);
        key.setText("业绩指标");
        TextView value = (TextView) head.findViewById(R.id.header_value);
        value.setText("目标与达成");
        todayContainer.addView(head, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
