/*
 * Runs one ChangePassword SOAP request in its own thread and posts a single result code to a
 * Handler. CallWebService sends the parameter map and catches every error during the call and
 * reply parsing, mapping it to RESULT_FAILED. run() turns only earlier exceptions into
 * RESULT_FAILED. As in the login thread, cancel() sets isFinish so that no message is sent.
 */
package selbeRex.mobile.android.apis.net;

import android.os.Handler;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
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
 * 向服务器提交修改密码请求的线程类
 */
public class ConnectWebSerQueryCustPwd extends Thread {
    /**
     * Of these codes, the code here sets only RESULT_SUCCESS and RESULT_FAILED; 0 is sent if
     * neither is set.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NOUSER = 3;
    public static final int RESULT_TIMEOUT = 4;
    public static final int RESULT_UNCORRECT_TIME = 5;
    public static final int RESULT_LOCK = 6;

    // 对应WebService的相关参数宏定义
    private String url = "/SFAIMEIService/Service.asmx";
    private String nameSpace = "http://tempuri.org/";
    private String methodName = "ChangePassword";
    // 传递请求信息使用的参数集
    private HashMap<String, Object> params = null;
    // 用于判断是否返回结果
    private boolean isFinish = false;
    // 与服务器的链接结果
    private int connctResult = 0;

    /**
     * 构造函数
     *
     * @param params
     *            用于传递请求信息使用的参数集
     */
    public ConnectWebSerQueryCustPwd(Handler handler, HashMap<String, Object> params) {
        this.params = params;
        this.handler = handler;
        // URL获取
        if (null != GlobalInfo.getGlobalInfo().getROOT_CONTEXT()) {
            url = GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getString(R.string.DEFAULT_SERVICE);
        }
            // The URL is built as in the login thread: the resource path or the default path,
            // prefixed with SetupParam.IP and PORT.
            url = "http://" + SetupParam.IP + ":" + SetupParam.PORT + url;
    }

    private Handler handler;

    @Override
    public void run() {
        try {
            // Exceptions reach this catch only from building the request, because the call itself
            // is guarded inside.
            CallWebService();
        } catch (Exception ex) {
            ex.printStackTrace();
            connctResult = RESULT_FAILED;
        } finally {
            // The isFinish guard limits the handler to one message and suppresses it after
            // cancel().
            if (!isFinish) {
                // 发送结果
                handler.sendEmptyMessage(connctResult);
                // 置位结果返回已经调用
                isFinish = true;
            }
        }
    }

    /**
     * 取消操作
     */
    public void cancel() {
        // 置位结果返回已经调用
        isFinish = true;
        // The running request is not stopped; only its message is suppressed.
        connctResult = 0;
    }

    // 利用xml的解析，用于从服务器接收数据
    protected void CallWebService() throws Exception {
        String SOAP_ACTION = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        // 将请求参数封装到request中
        if (params != null && !params.isEmpty()) {
            // Each entry is sent as a SOAP property named by its key.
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
        try {
            // A transport error, or a null result that fails at getProperty, lands in the catch
            // below as RESULT_FAILED.
            androidHttpTrandsport.call(SOAP_ACTION, envelope);
            SoapObject temp = (SoapObject) envelope.getResult();

            // For example, "True" gives RESULT_SUCCESS, while "false" or "1" gives RESULT_FAILED.
            if (null != temp.getProperty("ChangePasswordResult")) {
                // 服务器回答 true 才算成功，其余回答和异常都是失败，结果由 run() 发出
                connctResult = "true".equalsIgnoreCase(temp.getProperty("ChangePasswordResult").toString()) ? RESULT_SUCCESS : RESULT_FAILED;
            } else {
                connctResult = RESULT_FAILED;
            }

        } catch (Exception e) {
           connctResult = RESULT_FAILED;
        }

    }


    /**
     * 判断结果是否已经返回
     *
     * @return true已返回或已取消；false未返回
     */

    public boolean isFinish() {
        // Returns true once the result has been posted or cancel() has run.
        return isFinish;
    }

}
