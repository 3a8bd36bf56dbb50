/*
 * Process-wide crash logger. init installs the single instance as the default uncaught-exception
 * handler and remembers the previous one. On a crash it writes the thread name, app version and
 * stack trace through LogUtil, then passes the exception on to the earlier handler.
 */
package selbeRex.mobile.android.apis.crash;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.VersionUtil;

/**
 * 未捕获异常处理：把崩溃信息写入当天日志（LogUtil），再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** 注册为默认的未捕获异常处理器 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// If the current default is already this instance, a second init does not store it as the
		// previous handler, which would make the handler call itself.
		if (old != this) {
			mDefaultHandler = old;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			LogUtil.writeLog(" [CrashHandler] 程序崩溃 线程:" + thread.getName() + " 版本:"
					+ VersionUtil.getVersion(mContext) + "\r\n" + sw, null);
		} catch (Throwable t) {
			// Any failure while logging is swallowed, so the exception still reaches the previous
			// handler.
			t.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
