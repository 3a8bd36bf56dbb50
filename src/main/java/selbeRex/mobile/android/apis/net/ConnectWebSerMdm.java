/*
 * Runs one login request in its own thread and reports a single result code to a Handler. run()
 * calls CallWebService, which sends the parameter map as a SOAP Login request, reads the reply
 * into the global state from GlobalInfo.getGlobalInfo() (current user and server time), switches
 * the lock service's MDM on or off, and sets connctResult. If CallWebService throws, run() sets
 * RESULT_FAILED. The finally block then sends connctResult to the handler unless cancel() has
 * already set isFinish.
 */
package selbeRex.mobile.android.apis.net;

import android.os.Handler;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.model.User;
import selbeRex.mobile.android.apis.services.LockService;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.mdm.LockPage;
import selbeRex.mobile.android.setup.SetupParam;
import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 向服务器提交登录信息的线程类
 */
public class ConnectWebSerMdm extends Thread {
    /**
     * These are the message what values sent to the handler. connctResult starts at 0, which none
     * of them uses, and 0 is sent when reply parsing fails after the user was found and the time
     * check passes.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NOUSER = 3;
    public static final int RESULT_TIMEOUT = 4;
    public static final int RESULT_UNCORRECT_TIME = 5;
    public static final int RESULT_IMEI_ERROR = 6;
    public static final int RESULT_MDM_ERROR = 7;
    public static final int RESULT_SERVER_BUSY = 8;

    /**
     * These are the values the server puts in IMEIStatus and MDMStatus; STATUS_RESET_PASSWD is
     * acted on only for MDMStatus.
     */
    public static final int STATUS_UNSUCCESSFUL = 0;
    public static final int STATUS_SUCCESSFUL = 1;
    public static final int STATUS_EXCEPTION = 2;
    public static final int STATUS_RESET_PASSWD = 3;
    public static final int STATUS_MDM_DISABLED = 4;

    // 对应WebService的相关参数宏定义
    private String url = "/SFAIMEIService/Service.asmx";
    private String nameSpace = "http://tempuri.org/";
    /**
     * SOAP_ACTION is nameSpace followed by methodName, so both must match the service definition.
     */
    private String methodName = "Login";
    // 传递登录信息使用的参数集
    private HashMap<String, Object> params = null;
    // 用于判断是否返回登录结果
    private boolean isFinish = false;
    // 与服务器的链接结果
    private int connctResult = 0;

    /**
     * 构造函数
     *
     * @param params
     *            用于传递登录信息使用的参数集
     */
    public ConnectWebSerMdm(Handler handler, HashMap<String, Object> params) {
        this.params = params;
        this.handler = handler;
        // URL获取
        if (null != GlobalInfo.getGlobalInfo().getROOT_CONTEXT()) {
            url = GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getString(R.string.DEFAULT_SERVICE);
        }
        url = "http://" + SetupParam.IP + ":" + SetupParam.PORT + url;
    }

    /**
     * Receives at most one empty message, whose what is the result code.
     */
    private Handler handler;

    @Override
    public void run() {
        try {
            // Only exceptions that escape CallWebService become RESULT_FAILED here; failures
            // inside its inner catch blocks do not.
            CallWebService();
        } catch (Exception ex) {
            ex.printStackTrace();
            connctResult = RESULT_FAILED;
        } finally {
            // The isFinish check lets the handler get at most one message, and none after
            // cancel().
            if (!isFinish) {
                // 发送登录结果
                handler.sendEmptyMessage(connctResult);
                // 置位登录结果返回已经调用
                isFinish = true;
            }
        }
    }

    /**
     * 取消登录操作
     */
    public void cancel() {
        // 置位登录结果返回已经调用
        isFinish = true;
        // Only marks the request as finished; the running call still completes and still updates
        // the global user and MDM state.
        connctResult = 0;
    }

    // 利用xml的解析，用于从服务器接收数据
    protected void CallWebService() throws Exception {
        String SOAP_ACTION = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // With dotNet set, ksoap2 writes the envelope in the form an ASP.NET web service expects.
        envelope.dotNet = true;
        // 将用户名和密码封装到envelope中
        if (params != null && !params.isEmpty()) {
            // Each map entry becomes a SOAP property named by its key; HashMap iteration gives no
            // fixed property order.
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                request.addProperty(entry.getKey().toString(), entry.getValue());
            }
        }

        envelope.bodyOut = request;
        final AndroidHttpTransport androidHttpTrandsport = new AndroidHttpTransport(url);
        Log.v("url", url);
        new HttpTransportSE(url);
        // resultCode stays -1 if MDMStatus is never parsed, so the password-reset branch at the
        // end is skipped.
        int resultCode = -1;
        try {
            String  MDM_code = "";
            androidHttpTrandsport.call(SOAP_ACTION, envelope);
            SoapObject temp = (SoapObject) envelope.getResult();
            // The user is cleared before the reply is checked, so a failed login leaves no earlier
            // user behind.
            GlobalInfo.getGlobalInfo().setUser(null);
            // With no reply object or no UserID, the method returns RESULT_NOUSER and skips the
            // time check.
            if (temp == null || temp.getProperty("UserID") == null) {
                connctResult = RESULT_NOUSER;
                return;
            }
            // The user is built from the request's UserCode and UserPwd; if either is missing, the
            // NullPointerException reaches run() and gives RESULT_FAILED.
            GlobalInfo.getGlobalInfo().setUser(new User(params.get("UserCode").toString(), params.get("UserPwd").toString()));
            try {
                // If any of these properties is missing, the exception goes to the catch below,
                // which clears the user again.
                GlobalInfo.getGlobalInfo().getCurrentUser().initUser(temp.getProperty("Organization").toString(),
                            temp.getProperty("UserID").toString(),
                            temp.getProperty("Version").toString(),
                            temp.getProperty("CabFile").toString(),
                            temp.getProperty("CrcFile").toString(),
                            temp.getProperty("CustomerFlag").toString(),
                            temp.getProperty("PersonName").toString());
                System.out.println(temp.getProperty("CrcFile").toString());
                 // checkServerTime reads this stored value after parsing.
                 GlobalInfo.getGlobalInfo().setServerDateTime(temp.getProperty("ServerTime").toString());
                 String IMEI="";
                 // This text stays in place only when IMEIStatus is absent, and it is used only in
                 // the log line.
                 String IMEI_resultCode = "IMEI功能已经关闭";//IMEI_状态
                // A missing IMEI or IMEIStatus, or a non-numeric status, is swallowed here and
                // login goes on to the MDM check.
                try {
                     IMEI = temp.getProperty("IMEI").toString();
                     IMEI_resultCode = temp.getProperty("IMEIStatus").toString();//获取状态
                     int IMEI_resultCod=Integer.parseInt(IMEI_resultCode);
                     // Status 0 gives RESULT_IMEI_ERROR and 2 gives RESULT_SERVER_BUSY; any other
                     // value, such as 1, continues.
                     if(IMEI_resultCod==STATUS_UNSUCCESSFUL){
                         connctResult = RESULT_IMEI_ERROR;
                         return;
                     }else if(STATUS_EXCEPTION==IMEI_resultCod){
                         connctResult = RESULT_SERVER_BUSY;
                         return;
                     }
                } catch (Exception e) {
                     e.printStackTrace();
                }
                //状态MDM
                String MDM_resultCode = temp.getProperty("MDMStatus").toString();//状态
                resultCode=Integer.parseInt(MDM_resultCode);
                // Status 4 disables MDM and never reads the MDM property. Every other status first
                // enables MDM and reads MDM, so MDMStatus "0" still enables it before returning
                // RESULT_MDM_ERROR.
                if(STATUS_MDM_DISABLED==resultCode) {
                    LockService.MdmSwitcherProvider.disableMdm(GlobalInfo.getGlobalInfo().getROOT_CONTEXT());

                }else{
                    MDM_code=temp.getProperty("MDM").toString();//返回mdm
                    LockService.MdmSwitcherProvider.enableMdm(GlobalInfo.getGlobalInfo().getROOT_CONTEXT());

                    if(resultCode==STATUS_UNSUCCESSFUL){
                        connctResult = RESULT_MDM_ERROR;
                        return;
                    }else if(STATUS_EXCEPTION==resultCode){
                        connctResult = RESULT_SERVER_BUSY;
                        return;
                    }
                }

                Log.v("mdm","IMEI_Status:"+IMEI_resultCode+", IMEI:"+IMEI+" == MDM_Status:"+MDM_resultCode+" == oldIMEI:"+params.get("IMEI"));
            } catch (Exception err) {
                // With the user cleared, the success branch below is skipped, so connctResult
                // stays 0 unless the time check sets RESULT_UNCORRECT_TIME.
                GlobalInfo.getGlobalInfo().setUser(null);
                err.printStackTrace();
            }
            // This check runs even after a parsing failure, and it uses whatever server time is
            // stored at that point.
            if (checkServerTime(GlobalInfo.getGlobalInfo().getServerDateTime())) {//服务器时间是否超过10分钟
                connctResult = RESULT_UNCORRECT_TIME;
            } else {
                //将登录的用户的信息存放
                if (null != GlobalInfo.getGlobalInfo().getCurrentUser()) {
                    connctResult = RESULT_SUCCESS;
                    // Only MDMStatus 3 on a successful login replaces the MDM password with the
                    // reply's MDM value.
                    if (STATUS_RESET_PASSWD == resultCode){
                        LockPage.MdmPasswordProvider.replaceMdmPassword(GlobalInfo.getGlobalInfo().getROOT_CONTEXT(),MDM_code);
                    }
                }
            }
            return;
        } catch (Exception e) {
            // Rethrows so that run() maps the failure to RESULT_FAILED.
            throw e;
        }

    }

    /**
     * 检查服务器返回时间和当前时间
     * @param server_time
     * @return
     */
    private boolean checkServerTime(String server_time) {
        // DateUtil's millisecond difference is truncated to whole minutes before the comparison.
        // For example, 10 min 59 s becomes 10 and passes, while 11 min becomes 11 and is flagged.
        boolean result = false;
        // Local time is formatted as yyyy-MM-dd HH:mm:ss for DateUtil to compare with the server's
        // string.
        String local_time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
        long differences = DateUtil.getDefferences(server_time, local_time) / 1000 / 60;
        if (differences > 10) {//大于10分钟，说明时间不正确
            result = true;
        }
        return result;
    }

    /**
     * 判断登录结果是否已经返回
     *
     * @return true已返回或已取消；false未返回
     */

    public boolean isFinish() {
        // Returns true once the message has been sent or cancel() has run.
        return isFinish;
    }

}
