/*
 * Launch screen for server setup and online login. The server IP and port are kept in the "setup"
 * SharedPreferences, and loadSetup copies them into SetupParam. Saving new values also clears the
 * stored and cached sync configuration. login sends name, password and device id on a
 * ConnectWebSerMdm thread, and loginHandler receives either the worker's result code or a timeout
 * code after LOGIN_TIMEOUT. On success the user is saved and a SyncInstance run starts; any other
 * code clears the current user in GlobalInfo.
 */
package selbeRex.mobile.android.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.model.User;
import selbeRex.mobile.android.apis.net.ConnectWebSerMdm;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.apis.synchronization.SynchConfig;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.VersionUtil;
import selbeRex.mobile.android.setup.SetupParam;
import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;

/**
 * 登录页面(启动页)：服务器设置、在线登录，成功后同步数据并进入主页面
 */
public class Login extends Activity {

	private static final String SETUP_PREF = "setup";
	/**
	 * Milliseconds the login worker may run before it is cancelled and reported as RESULT_TIMEOUT.
	 */
	private static final long LOGIN_TIMEOUT = 30000L;

	private EditText txtLoginName, txtPassword;
	private ProgressDialog progress;
	private ConnectWebSerMdm loginThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The saved server address is loaded first, so a login from this screen uses it.
		loadSetup(this);

		((TextView) findViewById(R.id.versionCode)).setText("V" + VersionUtil.getVersion(this));
		txtLoginName = (EditText) findViewById(R.id.txtLoginName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		// Pre-fills the name of the last saved user, if there is one.
		User last = User.reloadUser(this);
		if (last != null)
			txtLoginName.setText(last.userName);

		findViewById(R.id.setup_id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSetup();
			}
		});
		findViewById(R.id.confirm_id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	/** 读取保存的服务器地址 */
	public static void loadSetup(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETUP_PREF, MODE_PRIVATE);
		// A missing key keeps the value SetupParam already holds.
		SetupParam.IP = sp.getString("IP", SetupParam.IP);
		SetupParam.PORT = sp.getString("PORT", SetupParam.PORT);
	}

	private void showSetup() {
		final View view = getLayoutInflater().inflate(R.layout.setup, null);
		final EditText ip = (EditText) view.findViewById(R.id.ip_id);
		final EditText port = (EditText) view.findViewById(R.id.port_id);
		ip.setText(SetupParam.IP);
		port.setText(SetupParam.PORT);
		new AlertDialog.Builder(this).setTitle(R.string.SETUP_NAME).setView(view)
				.setPositiveButton(R.string.GENERAL_CONFIRM, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// If either field is empty, nothing is saved and a toast asks for both.
						if (ip.getText().length() == 0 || port.getText().length() == 0) {
							Toast.makeText(Login.this, R.string.SETUP_WORNING, Toast.LENGTH_SHORT).show();
							return;
						}
						// Stored trimmed, then read back into SetupParam by loadSetup.
						getSharedPreferences(SETUP_PREF, MODE_PRIVATE).edit()
								.putString("IP", ip.getText().toString().trim())
								.putString("PORT", port.getText().toString().trim()).commit();
						loadSetup(Login.this);
						// Clears the stored sync configuration and the copy cached in GlobalInfo
						// after a server change.
						SynchConfig.clear();
						GlobalInfo.getGlobalInfo().setSynchConfig(null);
					}
				}).setNegativeButton(R.string.CANCEL, null).show();
	}

	private void login() {
		String name = txtLoginName.getText().toString().trim();
		// The name is trimmed but the password is not, so spaces in the password are kept.
		String pwd = txtPassword.getText().toString();
		if (name.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this, R.string.LOGIN_USERNAME_HINT, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(User.USER_NAME_FLAG, name);
		params.put(User.PASS_WORD_FLAG, pwd);
		// The device id is sent with the credentials, or an empty string when it cannot be read.
		params.put("IMEI", getImei());
		// Non-cancelable, so the screen stays blocked until loginHandler dismisses the dialog.
		progress = ProgressDialog.show(this, null, getString(R.string.LOGIN_CHECKING), true, false);
		loginThread = new ConnectWebSerMdm(loginHandler, params);
		loginThread.start();
		// The timeout checks the worker captured for this attempt, not the loginThread field,
		// which a later attempt replaces.
		final ConnectWebSerMdm current = loginThread;
		loginHandler.postDelayed(new Runnable() {
			public void run() {
				if (!current.isFinish()) {
					current.cancel();
					loginHandler.sendEmptyMessage(ConnectWebSerMdm.RESULT_TIMEOUT);
				}
			}
		}, LOGIN_TIMEOUT);
	}

	private String getImei() {
		try {
			// getDeviceId can throw, for example without the phone-state permission. An exception
			// or a null result gives an empty id.
			String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there. It receives both
	 * the worker's results and the timeout code.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, success or failure.
			if (progress != null && progress.isShowing())
				progress.dismiss();
			switch (msg.what) {
			case ConnectWebSerMdm.RESULT_SUCCESS:
				loginSuccess();
				// Returning here skips the user reset below. Every other code, including unknown
				// ones, reaches it.
				return;
			case ConnectWebSerMdm.RESULT_FAILED:
				warn(getString(R.string.LOGIN_WARNING_ERROR));
				break;
			case ConnectWebSerMdm.RESULT_NOUSER:
				warn(getString(R.string.LOGIN_WARNING_NOUSER));
				break;
			case ConnectWebSerMdm.RESULT_TIMEOUT:
				warn(getString(R.string.LOGIN_WARNING_TIMEOUT));
				break;
			case ConnectWebSerMdm.RESULT_UNCORRECT_TIME:
				// Shows the device clock next to the server time held in GlobalInfo so the user
				// can compare them.
				warn(getString(R.string.LOGIN_WRONG_TIME) + "\n" + getString(R.string.LOGIN_LOCAL_TIME)
						+ DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss") + "\n" + getString(R.string.LOGIN_SERVER_TIME)
						+ GlobalInfo.getGlobalInfo().getServerDateTime());
				break;
			case ConnectWebSerMdm.RESULT_IMEI_ERROR:
				warn(getString(R.string.LOGIN_WARNING_IMEI_ERROR));
				break;
			case ConnectWebSerMdm.RESULT_MDM_ERROR:
				warn(getString(R.string.LOGIN_WARNING_MDM_ERROR));
				break;
			case ConnectWebSerMdm.RESULT_SERVER_BUSY:
				warn(getString(R.string.LOGIN_WARNING_SERVER_BUSY));
				break;
			default:
				break;
			}
			// Any attempt that did not succeed clears the current user.
			GlobalInfo.getGlobalInfo().setUser(null);
		}
	};

	private void warn(String text) {
		new AlertDialog.Builder(this).setTitle(R.string.GENERAL_WARNING).setMessage(text)
				.setPositiveButton(R.string.GENERAL_CONFIRM, null).show();
	}

	/** 保存用户；当天首次登录、换用户或换服务器时全部下载(1)，否则更新(2) */
	private void loginSuccess() {
		User user = GlobalInfo.getGlobalInfo().getCurrentUser();
		// Runs before SaveUserInfo stores the new user. A result of 0 selects sync mode 1, and
		// anything else mode 2.
		byte verify = User.checkOnlineVerify(this, user.userName, user.passWord);
		user.SaveUserInfo(this);
		// Clears stored and cached sync settings before the sync starts, so the sync does not
		// reuse the previous configuration.
		SynchConfig.clear();
		GlobalInfo.getGlobalInfo().setSynchConfig(null);
		new SyncInstance(verify == 0 ? (byte) 1 : (byte) 2, this).start();
	}
}
