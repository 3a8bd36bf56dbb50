/*
 * Runs one password-change request at a time. startCtrl shows a non-cancelable progress dialog and
 * starts a ConnectWebSerQueryCustPwd worker that reports to a relay handler. The relay dismisses
 * the dialog and forwards the result code to the caller's handler. A timer posted on the relay
 * cancels the worker if it is still running after TIMEOUT.
 */
package selbeRex.mobile.android.apis.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * 修改密码的控制类：显示等待框，运行 ConnectWebSerQueryCustPwd，把结果转给调用者的 handler。
 * 超时当作失败（RESULT_FAILED），同一时间只有一个请求。
 */
public class ConnectWebSerCtrlQueryCustPwd {
	private static final long TIMEOUT = 30000;
	private static ConnectWebSerCtrlQueryCustPwd instance;
	private ConnectWebSerQueryCustPwd worker;

	public static synchronized ConnectWebSerCtrlQueryCustPwd getInstance() {
		if (instance == null)
			instance = new ConnectWebSerCtrlQueryCustPwd();
		return instance;
	}

	public void startCtrl(Context context, final Handler handler, HashMap<String, Object> params) {
		// A call while the previous worker is still running is ignored, and the caller gets no
		// message.
		if (worker != null && !worker.isFinish())
			return;
		final ProgressDialog progress = ProgressDialog.show(context, null, "正在修改密码…", true, false);
		// Bound to the main looper, so the dialog is dismissed on the UI thread whatever thread
		// the worker sends from.
		final Handler relay = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (progress.isShowing())
					progress.dismiss();
				handler.sendEmptyMessage(msg.what);
			}
		};
		final ConnectWebSerQueryCustPwd current = new ConnectWebSerQueryCustPwd(relay, params);
		worker = current;
		current.start();
		// The timer checks the worker captured for this call, not the worker field, which a later
		// request may replace.
		relay.postDelayed(new Runnable() {
			public void run() {
				if (!current.isFinish()) {
					current.cancel();
					relay.sendEmptyMessage(ConnectWebSerQueryCustPwd.RESULT_FAILED);
				}
			}
		}, TIMEOUT);
	}
}
