/*
 * Application subclass whose construction and onCreate only defer to the framework defaults.
 */
package selbeRex.mobile.android.application;

import android.app.Application;

public class App extends Application {
	public App() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}
}
