/*
 * InsertSyncLog takes a sync state, and its body performs no action.
 */
package selbeRex.mobile.android.apis.synchronization;

public class SyncLog {

	public void InsertSyncLog(int state) {
	}
}
