/*
 * Carries login credentials and session data and persists them in the private "accountInfo"
 * preference file. SaveUserInfo writes the fields and reloadUser rebuilds a User from them.
 * checkOnlineVerify compares typed credentials and the configured server address with the saved
 * values to choose between online update, quick sync and password change.
 */
package selbeRex.mobile.android.apis.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import selbeRex.mobile.android.apis.common.db.SharedPreferenceProvider;
import selbeRex.mobile.android.setup.SetupParam;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * 现场用户登录需要信息
	 */
	public static final String USER_NAME_FLAG = "UserCode";

	public static final String PASS_WORD_FLAG = "UserPwd";
	

	public String userName;

	public String passWord;

	public String OrganizationID;
	
	public String UserID;
	
	public String SessionID;

	public String Version;

	public String CabFile;
	
	public String crcFile;
	
	public String customerFlag;
	
	public String ip;
	
	public String port;
	
	public String personName;
	
	/**
	 * OrganizationID defaults to "1" until initUser overwrites it.
	 */
	public User(String userName,String passWord){
		this.OrganizationID = "1";
		this.userName = userName;
		this.passWord = passWord;
	}
	
	public void initUser(String OrganizationID,String UserID,String Version,String CabFile,String crcFile,String customerFlag,String personName){
		this.OrganizationID = OrganizationID;
		this.UserID = UserID;
		this.Version = Version;
		this.CabFile = CabFile;
		this.crcFile = crcFile;
		this.customerFlag = customerFlag;
		this.personName = personName;
	}
	
	/**
	 * 重新构建用户对象
	 * @param context
	 * @return
	 */
	public static User reloadUser(Context context) {
		String sharePrefName = "accountInfo";
		SharedPreferences sp = context.getSharedPreferences(sharePrefName,
				Context.MODE_PRIVATE);
		String userName = sp.getString("userName", null);
		String passWord = sp.getString("passWord", null);
		String OrganizationID = sp.getString("OrganizationID", null);
		String UserID = sp.getString("UserID", null);
		String Version = sp.getString("Version", null);
		String CabFile = sp.getString("CabFile", null);
		String IP = sp.getString("IP",null);
		String PORT = sp.getString("PORT",null);
		String crcFile = sp.getString("CrcFile", null);
		String customerFlag = sp.getString("CustomerFlag", null);
		String personName = sp.getString("personName", null);

		User user = null;
		// A user is built only when both name and password were saved, otherwise null is returned.
		// SessionID is saved by SaveUserInfo but not read back here, so a reloaded user has a null
		// SessionID.
		if (userName != null && passWord != null){
			user = new User(userName,passWord);
			user.initUser(OrganizationID,UserID,Version,CabFile,crcFile,customerFlag,personName);
			user.ip = IP;
			user.port = PORT;
		}
		return user;
	}

	/**
	 * 判断当前登陆人员是否和上次在线登陆记录一致
	 * 实现正常业务流程
	 * 0,触发在线更新
	 * 1,触发快速同步
	 * 2，修改密码
	 * @param context
	 * @param inputUserName
	 * @param inputPwd
	 * @return
	 */
	public static byte checkOnlineVerify(Context context,String inputUserName,String inputPwd){
		String sharePrefName = "accountInfo";
		SharedPreferences sp =
			context.getSharedPreferences(sharePrefName,0);
		String userName_ = sp.getString("userName", null);
		String pwd_ = sp.getString("passWord", null);
		
		String ipDb = sp.getString("IP",null);
		String portDb = sp.getString("PORT",null);
		
		byte result = 0;
		// Result 0 covers both a different server, port or user name and a login with no online
		// update recorded today. Example: same IP, port and name with a wrong password gives 2;
		// the correct password with today's online flag gives 1, and without it 0. SetupParam.IP,
		// inputUserName and inputPwd must be non-null, since equals is called on them.
		if(SetupParam.IP.equals(ipDb)
				&&SetupParam.PORT.equals(portDb)
						&&inputUserName.equals(userName_)){
			if(!inputPwd.equals(pwd_)){
				result = 2;
			}
			else if(!SharedPreferenceProvider.CheckOnlineFlag(context)){
				result = 0;
			}
			else{
				result = 1;
			}
		}
		
		return result;
	}
	
	/**
	 * 保存个人信息
	 * @param context
	 */
	public void SaveUserInfo(Context context){
		//登陆信息保存到share中
		String sharePrefName = "accountInfo";
		SharedPreferences sp =
			context.getSharedPreferences(sharePrefName,0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", this.userName);
		editor.putString("passWord", this.passWord);
		editor.putString("OrganizationID", this.OrganizationID);
		editor.putString("UserID", this.UserID);
		editor.putString("SessionID", this.SessionID);
		editor.putString("Version", this.Version);
		editor.putString("CabFile", CabFile);
		editor.putString("CrcFile",crcFile);
		editor.putString("CustomerFlag", this.customerFlag);
		// The current SetupParam address is stored rather than the ip and port fields, and that
		// saved address is what checkOnlineVerify compares against on the next login.
		editor.putString("IP",SetupParam.IP);
		editor.putString("PORT",SetupParam.PORT);
		editor.putString("personName", this.personName);
		editor.commit();
	}
	
}
