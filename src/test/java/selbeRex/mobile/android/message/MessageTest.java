/*
 * Covers reading and sending messages against the fake back office after login. The read test
 * opens the MessageTable list and filters it through its drop-down popup. It opens one message,
 * checks the local READED flag through readed, then adds a server row and refreshes. The send test
 * picks a message type from a dialog, checks that empty content is refused, then sends text. It
 * checks the single IN_MESSAGE row the server received.
 */
package selbeRex.mobile.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;
import ui.dropdownlist.DropDownItem;

/** Jobs 29 and 30: read the downloaded messages (type filter, read mark, refresh) and send one to the back office. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest {
	private final Backend backend = new Backend();

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Queries READED for one OUT_MESSAGE row in the app's local database; the row must exist,
	 * since the cursor's first position is read without a check.
	 */
	private static int readed(String id) {
		Cursor c = GlobalInfo.getGlobalInfo().getDataProvider().query("SELECT READED FROM OUT_MESSAGE WHERE ID=" + id);
		c.moveToFirst();
		int r = c.getInt(0);
		c.close();
		return r;
	}

	@Test
	public void readFilterAndRefreshMessages() throws Exception {
		backend.login();
		MessageTable table = Robolectric.buildActivity(MessageTable.class).setup().get();
		ListView list = table.getListView();
		// Every server OUT_MESSAGE row must already be listed, so login alone has downloaded them
		// all.
		assertEquals(backend.server.rows("OUT_MESSAGE").size(), list.getAdapter().getCount());
		Screens.save(table, "message_list");

		// 类型筛选: 下拉窗口里点 "促销"
		table.findViewById(R.id.show_more).performClick();
		// The popup's content view wraps the item container as its first child; items are matched
		// by their DropDownItem tag title, not by position.
		ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(table.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (v.getTag() instanceof DropDownItem && "促销".equals(((DropDownItem) v.getTag()).getTitle()))
				v.performClick();
		}
		// The filter keeps exactly one message, and the title bar switches to the chosen type.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("促销", ((TextView) table.findViewById(R.id.common_title_id)).getText().toString());

		// 打开一条未读消息: 详情显示内容, 消息标为已读
		long id = list.getAdapter().getItemId(0);
		// The adapter's item id is used as the message ID in the local table; the message starts
		// unread (0).
		assertEquals(0, readed(String.valueOf(id)));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(table).getNextStartedActivity();
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, open).setup().get();
		assertEquals(1, readed(String.valueOf(id)));
		Screens.save(detail, "message_detail");

		// 刷新: 服务器新发的消息下载后出现在列表里
		backend.server.put("OUT_MESSAGE", Map.of("ID", "9", "NAME", "总部", "CONTENT", "新消息", "START_TIME", "2026-01-01 08:00:00",
				"STOP_TIME", "2026-01-09 08:00:00", "MESSAGE_TYPE", "501"));
		// This count already includes the new row, so the wait ends only when the refreshed list
		// holds it.
		int before = backend.server.rows("OUT_MESSAGE").size();
		table.findViewById(R.id.common_refresh_id).performClick();
		Backend.waitFor(() -> table.getListView().getAdapter().getCount() == before);
		// readed("9") succeeds only if row 9 reached the local table, and it arrives unread.
		assertEquals(0, readed("9"));
	}

	@Test
	public void sendMessageReachesBackOffice() throws Exception {
		backend.login();
		SendMessage send = Robolectric.buildActivity(SendMessage.class).setup().get();
		send.findViewById(R.id.messageType).performClick();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing item 1 in the type dialog is what must yield MESSAGE_TYPE "602" below.
		shadowOf(types).clickOnItem(1);

		// 空内容被拒绝
		send.findViewById(R.id.right_id).performClick();
		assertEquals(send.getString(R.string.SENDMESSAGE_CHECK_CONTENT), ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.message_text)).setText("门店缺货，请尽快补货");
		Screens.save(send, "send_message");
		send.findViewById(R.id.right_id).performClick();
		// The page finishing marks the send as done, after which the server row is checked.
		Backend.waitFor(send::isFinishing);
		assertEquals(1, backend.server.rows("IN_MESSAGE").size());
		Map<String, String> row = backend.server.rows("IN_MESSAGE").get(0);
		assertEquals("门店缺货，请尽快补货", row.get("CONTENT"));
		assertEquals("602", row.get("MESSAGE_TYPE"));
		assertEquals(GlobalInfo.getGlobalInfo().getCurrentUser().UserID, row.get("USER_ID"));
	}
}
