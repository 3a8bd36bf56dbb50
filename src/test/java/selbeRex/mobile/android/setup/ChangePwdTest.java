/*
 * Checks changing the password from Main's menu and the login that follows. open logs in, picks
 * menu item 0 and builds ChangePwd from the started intent. It then fills the old, new and confirm
 * fields. serverPwd reads the current user's UserPwd from the fake server's USERS rows. One test
 * expects the server to take the new password and a later login with it to reach Main. The other
 * expects a wrong old password to be refused on the page. It also expects a server refusal to
 * leave both the server and the stored local password unchanged.
 */
package selbeRex.mobile.android.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

/** Job 6: change the password from Main's menu; the back office takes it and the next login uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePwdTest {
	private final Backend backend = new Backend();

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Menu item 0 must start ChangePwd; its intent is taken from Main's started-activity queue.
	 */
	private ChangePwd open(String oldPwd, String newPwd, String confirm) {
		Activity main = backend.login();
		shadowOf(main).clickMenuItem(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		ChangePwd page = Robolectric.buildActivity(ChangePwd.class, next).setup().get();
		((TextView) page.findViewById(R.id.old_pwd_id)).setText(oldPwd);
		((TextView) page.findViewById(R.id.new_pwd_id)).setText(newPwd);
		((TextView) page.findViewById(R.id.confirm_pwd_id)).setText(confirm);
		return page;
	}

	/**
	 * Returns the UserPwd of the first USERS row for Backend.USER, or null when no such row
	 * exists.
	 */
	private String serverPwd() {
		for (Map<String, String> u : backend.server.rows("USERS"))
			if (Backend.USER.equals(u.get("UserCode")))
				return u.get("UserPwd");
		return null;
	}

	@Test
	public void changedPasswordIsUsedAtNextLogin() throws Exception {
		ChangePwd page = open(Backend.PASSWORD, "246810", "246810");
		Screens.save(page, "change_pwd");
		page.findViewById(R.id.right_id).performClick();
		// Finishing marks a completed change; the toast and server value are checked only after
		// it.
		Backend.waitFor(page::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("246810", serverPwd());

		// A fresh login with the new password must start Main; the started intent is captured
		// through the array.
		backend.enter(Backend.USER, "246810");
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordAndServerRefusalKeepThePassword() throws Exception {
		ChangePwd page = open("000000", "246810", "246810");
		page.findViewById(R.id.right_id).performClick();
		// Asserted right after the click with no wait, so the wrong old password is refused at the
		// click itself.
		assertEquals(page.getString(R.string.OLDPWD_WRONG), ShadowToast.getTextOfLatestToast());

		// 本机记住的原密码与服务器不符: 服务器回答 false, 修改失败
		backend.server.put("USERS", Map.of("UserCode", Backend.USER, "UserPwd", "999999"));
		((TextView) page.findViewById(R.id.old_pwd_id)).setText(Backend.PASSWORD);
		page.findViewById(R.id.right_id).performClick();
		// The failure toast comes from the server's refusal, so this waits for it.
		Backend.waitFor(() -> "密码修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertEquals("999999", serverPwd());
		// The password remembered under accountInfo/passWord stays the old one after a refusal.
		assertEquals(Backend.PASSWORD, page.getSharedPreferences("accountInfo", 0).getString("passWord", null));
	}
}
