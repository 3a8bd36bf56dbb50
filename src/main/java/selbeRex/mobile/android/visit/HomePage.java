/*
 * Shows the home_page layout without a title bar, requesting the window feature before
 * setContentView as Android requires.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import selbeRex.mobile.android.smartPhone.R;

public class HomePage extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示应用的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_page);
    }
}
