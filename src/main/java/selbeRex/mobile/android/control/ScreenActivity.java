/*
 * An Activity whose onCreate only calls the base implementation and sets no content view.
 */
package selbeRex.mobile.android.control;

import android.app.Activity;
import android.os.Bundle;

public class ScreenActivity extends Activity {
	private CallProcessControl callProcessControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
