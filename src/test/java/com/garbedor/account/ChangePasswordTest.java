/*
 * Exercises the change-password form reached from the settings menu. A good change shows the
 * success toast, closes the form, and lets the new password log in. A wrong old password brings
 * the server's message, and empty or mismatched fields are refused on the screen. menu() is reused
 * by the logout and unbind tests.
 */
package com.garbedor.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.garbedor.activity.ChangePaswActivity;
import com.garbedor.activity.GuideActivity;
import com.garbedor.activity.MySetActivity;
import com.garbedor.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change the password from the settings menu, then the new password logs in. */
public class ChangePasswordTest extends AccountTestBase {

	/** The settings screen's menu row `position`, tapped by the logged-in user. */
	static MySetActivity menu(int position) {
		// The settings screen and its menu actions read the user from MainApplication's statics,
		// so the seeded user is set first.
		loggedIn();
		MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
		shadowOf((ListView) set.findViewById(R.id.itemList)).performItemClick(position);
		return set;
	}

	static ChangePaswActivity form(String old, String pass, String confirm) {
		// Menu row 1 opens the change-password screen.
		ChangePaswActivity change = next(menu(1), ChangePaswActivity.class);
		type(change, R.id.oldPass, old);
		type(change, R.id.newPass, pass);
		type(change, R.id.confirmPass, confirm);
		click(change, R.id.changeBtn);
		return change;
	}

	@Test
	public void changedPasswordLogsIn() {
		ChangePaswActivity change = form("123456", "abcdef", "abcdef");
		toast("密码修改成功!");
		assertTrue(change.isFinishing());
		// Logging in with abcdef must reach the guide screen, which proves the server stored the
		// new password.
		logIn("13800000000", "abcdef", GuideActivity.class);
	}

	@Test
	public void wrongOldPasswordShowsServerMessage() {
		form("654321", "abcdef", "abcdef");
		toast("原始密码错误");
	}

	@Test
	public void checksFields() {
		ChangePaswActivity change = form("", "abcdef", "abcdef");
		toast("请输入原始密码");
		// Only the old and confirm fields are retyped; the new field keeps abcdef, so the confirm
		// value abcdeg mismatches.
		type(change, R.id.oldPass, "123456");
		type(change, R.id.confirmPass, "abcdeg");
		click(change, R.id.changeBtn);
		toast("两次密码不一致，请重新输入！");
	}
}
