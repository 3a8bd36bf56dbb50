/*
 * Shows two tabs of achievement figures: the first runs TotalAchievement and the second
 * VipAchievement, each labelled with its string-resource title. initTab builds both tabs,
 * getTabContent picks the activity from the tab tag, and getTabHeader inflates the label view.
 */
package selbeRex.mobile.android.query.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.smartPhone.R;

public class AchievementManage extends BaseTabActivity {

    private static final String TAG = "AchievementManage";
    private byte show_index = 0;
    TabHost tabhost;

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
            setContentView(R.layout.achievement_manage);

            ImageButton backBtn = (ImageButton) findViewById(R.id.common_back_id);
            // 设置标题
            TextView textView = (TextView) findViewById(R.id.common_title_id);
            textView.setText(R.string.achieve_common_title);
            backBtn.setOnClickListener(listener);

            initTab();

        }
    }

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_back_id:
                    // The title-bar back button acts like the device back key.
                    onBackPressed();
                    break;
            }

        }
    };

    /**
     * Each tab uses its title as its tag, so getTabContent can match on it. The totals tab is
     * added first.
     */
    private void initTab() {
        tabhost = getTabHost();
        String totalTabTag = getString(R.string.achieve_total_btn_title);
        TabSpec tabSpec = tabhost.newTabSpec(totalTabTag).setIndicator(getTabHeader(totalTabTag))
                .setContent(getTabContent(totalTabTag));
        tabhost.addTab(tabSpec);

        String vipTabTag = getString(R.string.achieve_vip_btn_title);
        tabSpec = tabhost.newTabSpec(vipTabTag).setIndicator(getTabHeader(vipTabTag))
                .setContent(getTabContent(vipTabTag));
        tabhost.addTab(tabSpec);
    }

    private Intent getTabContent(String tabTag) {
        Intent intent = new Intent();
        // Any tag other than the totals title opens VipAchievement.
        if (tabTag.equals(getString(R.string.achieve_total_btn_title))) {
            intent.setClass(this, TotalAchievement.class);
        } else {
            intent.setClass(this, VipAchievement.class);
        }
        return intent;
    }

    private View getTabHeader(String title) {
        // A new header view is inflated for each tab, with the title placed in txt_name.
        View v = LayoutInflater.from(this).inflate(R.layout.tab_spec, null);
        TextView tv = (TextView) v.findViewById(R.id.txt_name);
        tv.setText(title);
        return v;
    }

}
