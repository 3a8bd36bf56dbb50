/*
 * Collects sync progress as an Observer singleton. Each non-null update is passed as text to the
 * registered UpdateListener. When no listener is set, the text is stamped with the current time,
 * appended to logList and saved with DBManager.insertSyncLog. A null update marks the end: the
 * listener, if any, receives null and currentStatu becomes END.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.Context;

import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.db.DBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SyncMonitor implements Observer, Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "SyncMonitor";
	public final static byte STARTED = 0x0B;
	public final static byte END = 0x16;
	/**
	 * Starts at 1; in this class only a null update changes it, setting it to END.
	 */
	public byte currentStatu = 1;
	public ArrayList logList = new ArrayList();
	private boolean hasBeenUpdated = false;
	private static SyncMonitor synMonitor;
	private UpdateListener listener = null;

	private SyncMonitor() {
	}

	public static SyncMonitor getInstance() {
		if(synMonitor == null) {
			synMonitor = new SyncMonitor();
		}
		return synMonitor;
	}

	public void startSync(Context context) {
	}	

	@Override
	public void update(Observable observable, Object data) {
		if(data != null) {
			if(listener != null) {
				String s = data.toString();
				listener.action(s);
			} else {
				String s = data.toString() + " " + DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss") + '\n';
				logList.add(s);
				DBManager.insertSyncLog(s);
			}
		} else {
			if(listener != null) {
				listener.action(null);
			}
			currentStatu = END;
		}
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}
}
