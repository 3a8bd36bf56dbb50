/*
 * Lists the current user's key products in a table with target and actual boxes, amounts and
 * achievement rates, and shows the user's organization and name above it. initData takes the user
 * id and organization id from GlobalInfo, queries DBHelper.getVipProductInfo and builds one table
 * row per cursor row. getFormatedRate turns each ratio into a percentage cut to precision
 * decimals.
 */
package selbeRex.mobile.android.query.achievement;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.model.Organization;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

public class VipAchievement extends BaseActivity {

    private static final String TAG = "VipAchievement";

    // 表格布局
    UITableView table;

    /**
     * Number of decimals kept in the displayed rates.
     */
    private int precision = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 基类onCreate
        super.onCreate(savedInstanceState);

        // 退出
        if (IS_QUIT) {

            finish();

        } else {

            // 加载内容
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.vip_achieve);

            initData();
        }
    }

    private void initData() {
        table = (UITableView) findViewById(R.id.tableView);

        // 初始化表头标题
        ArrayList<String> tableHead = new ArrayList<String>();
        tableHead.add("重点品项");
        tableHead.add("目标箱");
        tableHead.add("成交箱");
        tableHead.add("箱达成率");
        tableHead.add("成交额");
        tableHead.add("金额达成率");

        UITableData data = new UITableData(tableHead);
        String userCode = GlobalInfo.getGlobalInfo().getCurrentUser().UserID;
        Organization orgInfo = DBHelper.getOrganization(GlobalInfo.getGlobalInfo().getCurrentUser().OrganizationID);
        String orgName = "";
        if (orgInfo != null) {
            orgName = orgInfo.getName();
        }
        SQLiteCursor cursor = DBHelper.getVipProductInfo(userCode);
        // With a null cursor the table is left unset, but the organization and name titles are
        // still filled.
        if (cursor != null) {
            UIRowValue[] rows = new UIRowValue[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {

                String productName = cursor.getString(0);
                int target_num = cursor.getInt(1);
                double target_amount = cursor.getDouble(2);
                int actual_num = cursor.getInt(3);
                double actual_amount = cursor.getDouble(4);
                double num_rate = 0d;
                double amount_rate = 0d;

                // Column 5 becomes the row id, not the row position.
                int id = cursor.getInt(5);
                // A zero target leaves the rate at 0, shown as "0.0%", so no division by zero
                // happens.
                if (target_num > 0) {
                    // Multiplying by 1.0d makes the division floating point; otherwise int
                    // division of 3 by 4 would give 0.
                    num_rate = (actual_num / (target_num * 1.0d));
                }
                if (target_amount > 0) {
                    amount_rate = actual_amount / target_amount;
                }

                num_rate = getFormatedRate(num_rate, precision);
                amount_rate = getFormatedRate(amount_rate, precision);
                UIRowValue row = new UIRowValue(id, new String[] { productName,
                        String.valueOf(target_num), String.valueOf(actual_num),
                        String.valueOf(num_rate) + "%", String.valueOf(actual_amount),
                        String.valueOf(amount_rate) + "%" });
                rows[i++] = row;
            }
            cursor.close();
            data.setRowValues(rows);
            table.getTableView().setTableData(data);
            // 设置表头背景
            table.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
            table.getTableView().setNeedDrawColLine(false);
            table.getTableView().initComponent();
        }

        TextView orgTv = (TextView) findViewById(R.id.title_org_info);
        // The dash is appended even when the organization name is empty.
        orgTv.setText(orgName.concat("—"));
        TextView userNameTv = (TextView) findViewById(R.id.title_user_name);
        userNameTv.setText(GlobalInfo.getGlobalInfo().getCurrentUser().personName);

    }

    /**
     * With decimals 2, product is 10000 and divisor is 100. For data 0.12345, 0.12345*10000 =
     * 1234.5, the int cast gives 1234, and 1234/100 = 12.34. The cast truncates toward zero
     * instead of rounding.
     */
    private double getFormatedRate(double data, int decimals) {

        double product = Math.pow(10, decimals + 2);
        Log.v(TAG, String.valueOf(product));
        double divisor = Math.pow(10, decimals);
        double tempValue = (int) (data * product) / divisor;
        Log.v(TAG, String.valueOf(tempValue));
        return tempValue;
    }

}
