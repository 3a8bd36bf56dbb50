/*
 * Holds the sync server connection settings as a lazily built singleton. Construction reads IP and
 * port from SetupParam and takes the virtual directory from the DEFAULT_SYNC resource when a root
 * context exists, keeping SFASync otherwise. It also turns gzip and SSL off and sets TimeOut to
 * 180000. clear drops the instance, so the next Instance call rereads these values and discards
 * credentials stored by setSynchUser.
 */
package selbeRex.mobile.android.apis.synchronization;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.setup.SetupParam;
import selbeRex.mobile.android.smartPhone.R;

public final class SynchConfig {

	private static SynchConfig config = null;	
	//服务器IP
	public  String ServerIP;
	//服务器端口
	public  String ServerPort;
	//服务器虚拟目录
	public  String ServerVirtualDirectory="SFASync";
	public  int TimeOut;
	//是否启用GZip 
	public  boolean EnableGzip;
	//是否启用SSL加密
	public  boolean UseSSL;
	//代理服务器地址
	public  String ProxyIP;
	//代理服务器端口
	public  int ProxyPort;
	public  static String ConnectionString;
	public  String _SynchUser;
	public  String SynchUserPassword;

	public static SynchConfig Instance()
	{
		if (config == null)
			config = new SynchConfig();
		
		return config;
	}

	public static void clear()
	{
		config = null;
	}
	
	private SynchConfig()
	{

		if (GlobalInfo.getGlobalInfo().getROOT_CONTEXT() != null) {
			ServerVirtualDirectory = GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getString(R.string.DEFAULT_SYNC);
		}

		//初始化配置
		//服务器IP
		ServerIP= SetupParam.IP;

		//服务器端口
		ServerPort= SetupParam.PORT;

		//是否启用GZip
		EnableGzip = false;

		//是否启用SSL加密
		UseSSL = false;

		//同步超时
		TimeOut=180000;

	}	

	
	public void setSynchUser(String synchuser, String passWord)
	{
		_SynchUser = synchuser;
		SynchUserPassword = passWord;
	}
}
