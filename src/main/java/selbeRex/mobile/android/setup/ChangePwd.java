/*
 * Lets the user change their password. The typed old password is checked against the one stored in
 * the accountInfo preferences, and the new and confirm fields must match. The request then goes to
 * ConnectWebSerCtrlQueryCustPwd together with this activity's handler. The handler receives the
 * result message; on success it stores the new password locally and closes the screen, and on
 * failure it only shows a toast.
 */
package selbeRex.mobile.android.setup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.net.ConnectWebSerCtrlQueryCustPwd;
import selbeRex.mobile.android.apis.net.ConnectWebSerQueryCustPwd;
import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;

public class ChangePwd extends Activity{

	/**
	 * Name of the private preferences file holding the "userName" and "passWord" entries.
	 */
	private String sharedName = "accountInfo";
	private TextView txtOldPwd,txtNewPwd,txtConfirmPwd;
	private Button btnTrue;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pwd);
		
		((TextView)findViewById(R.id.common_title_id)).setText(R.string.CHANGE_PWD_TITLE);
		ImageButton back = (ImageButton)findViewById(R.id.common_back_id);
		back.setOnClickListener(viewClickListener);
		((ImageButton)findViewById(R.id.common_next_id)).setVisibility(View.INVISIBLE);
		btnTrue = (Button)findViewById(R.id.right_id);
		btnTrue.setText(R.string.GENERAL_CONFIRM);
		btnTrue.setOnClickListener(viewClickListener);
		
		txtOldPwd = (TextView)findViewById(R.id.old_pwd_id);
		txtNewPwd = (TextView)findViewById(R.id.new_pwd_id);
		txtConfirmPwd = (TextView)findViewById(R.id.confirm_pwd_id);
	}
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.common_back_id)
			{
				onBackPressed();
			}
			else if(v.getId() == R.id.right_id)
			{
				SharedPreferences preference = getSharedPreferences (sharedName, MODE_PRIVATE ); 
				String lastPassWord = preference.getString("passWord", null);
				String lastUserName = preference.getString("userName", null);
				
				// If no password is stored, lastPassWord is null and equals returns false, so the
				// user sees the wrong-old-password toast.
				if(txtOldPwd.getText().toString().equals(lastPassWord))
				{
					if(txtNewPwd.getText().toString().equals(txtConfirmPwd.getText().toString()))
					{
						// The stored values are sent as the user code and old password. The old
						// password equals the typed one here because of the check above.
						getChangePasswordResult(lastUserName,lastPassWord,txtNewPwd.getText().toString());
					}
					else
					{
						Toast.makeText(ChangePwd.this, R.string.NEWPWD, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(ChangePwd.this, R.string.OLDPWD_WRONG, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper.
	 * handleMessage can therefore touch views and show toasts.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case ConnectWebSerQueryCustPwd.RESULT_SUCCESS:
			{
				Toast.makeText(ChangePwd.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
				
				SharedPreferences preference = getSharedPreferences (sharedName, MODE_PRIVATE ); 
				SharedPreferences.Editor ed = preference.edit();
				// The confirm field's text is saved, which matched the new-password field when the
				// request was sent.
				ed.putString("passWord", txtConfirmPwd.getText().toString());
				ed.commit();
				ChangePwd.this.finish();
				break;
			}
			case ConnectWebSerQueryCustPwd.RESULT_FAILED:
				Toast.makeText(ChangePwd.this, "密码修改失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public void getChangePasswordResult(String usercode,String oldPwd,String newPwd)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserCode", usercode);
		params.put("OldPwd", oldPwd);
		params.put("NewPwd", newPwd);
		// The request carries only the three keys put above. Its outcome arrives later as a
		// message on handler.
		ConnectWebSerCtrlQueryCustPwd.getInstance().startCtrl(ChangePwd.this, handler, params);
	}
}
