/*
 * A lock screen that opens only after the password kept in the "MDM" SharedPreferences file is
 * entered, taken from an on-screen keyboard. On first use a random six-digit password is created
 * and stored, and later reads return that stored value. A correct entry broadcasts
 * "com.lockpage.finish" and finishes the screen. On API level 7 it also launches the locked
 * package's launcher activity, falling back to Login if the package is not installed. On other
 * levels it sets isPasswdOk, which stops onBackPressed from sending the user to the home screen.
 */
package selbeRex.mobile.android.mdm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import selbeRex.mobile.android.apis.gui.DisplayEditText;
import selbeRex.mobile.android.apis.gui.LockKeyBoard;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Login;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * 
 * 每次进入锁定界面，都需要输入密码。
 */
public class LockPage extends Activity {
	private static final String TAG = "LockPage";
	private DisplayEditText displayEditText;
	
	private String passWord;//密码
	/**
	 * The package to reopen after unlocking, taken from the "packageName" extra in onCreate and
	 * again in onNewIntent.
	 */
	private String packageName;
	private int sdkVersion;
	private boolean isPasswdOk = false;/* 密码是否正确 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_page);
		
		packageName = getIntent().getStringExtra("packageName");
		sdkVersion   = Build.VERSION.SDK_INT;
		Log.v(TAG, "onCreate --> packageName:" + packageName);
		
		displayEditText = (DisplayEditText) findViewById(R.id.edit_text_id);
		LockKeyBoard lockKeyBoard = (LockKeyBoard) findViewById(R.id.lock_keyBoard_id);
		// Keys pressed on the lock keyboard are sent to the display field, whose text the unlock
		// button later reads.
		lockKeyBoard.setInputListener(displayEditText.listener);
		
		Button button = (Button) findViewById(R.id.button_id);
		button.setOnClickListener(listener);
		
		initiatePwd();
	}

	
	
	private void initiatePwd() {
		// Loaded only here in onCreate, so a later replaceMdmPassword takes effect for this screen
		// only once it is created again. onNewIntent does not reload it.
		passWord = MdmPasswordProvider.getMdmPassWord(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}



	/**
	 * Reusing an existing lock screen switches it to the new package and clears any digits already
	 * typed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		packageName = intent.getStringExtra("packageName");
		displayEditText.setText("");
		Log.v(TAG, "onNewIntent(): packageName->"+packageName);
		
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String pwd = displayEditText.getText().toString();
			Log.v(TAG, "password entered");
			// The typed text must match the stored password exactly. A wrong entry only shows a
			// short toast and leaves the screen open.
			if (passWord.equals(pwd)) {
				Intent closedIntent = new Intent();
				closedIntent.setAction("com.lockpage.finish");
				sendBroadcast(closedIntent);
				// Only API level 7 reopens the target app directly. Every other level just records
				// that the password was accepted.
				switch (sdkVersion) {
				case 7:
					try {
						openApp(packageName); //每个apk有一个默认启动的Activity
					} catch (NameNotFoundException e) {
						e.printStackTrace();
						Intent di = new Intent(LockPage.this,Login.class);
						startActivity(di);
					}
					break;
				default:
					isPasswdOk = true;
					break;
				}
				finish();
			} else {
				Toast.makeText(LockPage.this, "输入密码错误！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 根据pakage的名称，自动打开程序的(非后台)首页
	 * @param packageName 包名
	 * @throws NameNotFoundException 
	 */
	private void openApp(String packageName) throws NameNotFoundException {
		// A missing package makes getPackageInfo throw NameNotFoundException, which is passed to
		// the click handler so it can open Login instead. Otherwise the first launcher activity
		// found for the package is started through an explicit ComponentName.
		PackageManager pManager = this.getPackageManager();
	    try {
	    	//获得对应packageName的包信息
			PackageInfo pi = pManager.getPackageInfo(packageName, 0);
			//创建一个类别为CATEGORY_LAUNCHER的该包名的Intent,CATEGORY_LAUNCHER是应用程序默认启动的类别。
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    resolveIntent.setPackage(pi.packageName);
		    
		    List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
		    
		    ResolveInfo ri = (ResolveInfo)apps.iterator().next();
		    if (ri != null ) {
		    	String pkgName = ri.activityInfo.packageName;
		        String className = ri.activityInfo.name;
		        
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        
		        ComponentName cn = new ComponentName(pkgName, className);
		        
		        intent.setComponent(cn);
		        startActivity(intent);
		    }
		} catch (NameNotFoundException e) {
			throw e;
		}
	}
	
	// 监听back按钮(按下)
	@Override
	public void onBackPressed() {
		// Before unlocking on levels other than 7, Back first opens the home screen in a new task.
		// The super call below still finishes this activity.
		if (7 != sdkVersion && !isPasswdOk) {
			Log.v(TAG, "进入到Home界面");
			Intent i= new Intent(Intent.ACTION_MAIN);  
			i.addCategory(Intent.CATEGORY_HOME);  
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(i);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onStart () {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	public static class MdmPasswordProvider {
		/**
		 * 从SharedPreferences中获取密码，否则生成一个。
		 * @param context
		 * @return
		 */
		public static String getMdmPassWord(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"MDM", Context.MODE_PRIVATE);
			String passwd;
			if (sharedPreferences.contains("mdmpwd")) {
				String tempPwd = sharedPreferences.getString("mdmpwd", "xxxxxx");
				passwd = decrypt(tempPwd);
				Log.i(TAG, "存在密码");
			} else {
				passwd = generateRandomPwd();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("mdmpwd", encrypt(passwd));
				editor.commit();
			}

			return passwd;
		}

		/**
		 * 替换原来的密码
		 * @param context
		 */
		public final static void replaceMdmPassword(Context context, String newPwd) {
			SharedPreferences.Editor editor = context.getSharedPreferences("MDM", Context.MODE_PRIVATE).edit();
			editor.putString("mdmpwd", encrypt(newPwd));
			editor.commit();
		}


		/**
		 * 生成6位随机数
		 * @return
		 */
		private static String generateRandomPwd() {
			SecureRandom random = new SecureRandom();
			String pwd = String.valueOf(random.nextInt(1000000));
			while (pwd.length() <6) {
				pwd = "0" + pwd;
			}
			return pwd;
		}
		
		/**
		 * 编码成Base64
		 * @param origStr
		 * @return
		 */
		private static String encrypt(String origStr) {
			String result = null;
			try {
				byte[] buffer = origStr.getBytes("utf-8");   //不同的字符集之间转换，会导致信息丢失。
				for (int i=0;i<buffer.length;i++) {
					byte b = (byte) (buffer[i] ^ 0x17);
				}
				result = Base64.encode(buffer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Reverses encrypt by Base64-decoding the value and reading the bytes as UTF-8. It returns
		 * null if that charset is unsupported.
		 */
		private static String decrypt(String origStr) {
			String result = null;
			try {
				byte[] base64Result = Base64.decode(origStr);
				for (int i=0;i<base64Result.length;i++) {
					byte b = (byte) (base64Result[i] ^ 0x17);
				}
				
				result = new String(base64Result, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			return result;
			
		}
		

	}
	
}
