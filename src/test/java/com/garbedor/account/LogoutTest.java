/*
 * Checks the logout entry of the settings menu. The confirm dialog must show the logout message.
 * Confirming finishes both the settings and main screens, empties the saved password but keeps the
 * phone, and opens login with CLEAR_TOP. Cancelling closes the dialog and starts nothing. The
 * dialog's message and buttons are found by the app's ids inside the dialog's window.
 */
package com.garbedor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.MySetActivity;
import com.garbedor.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from the settings menu. */
public class LogoutTest extends AccountTestBase {

	static AlertDialog confirm(MySetActivity set) {
		// The dialog opened by the menu tap is the latest one Robolectric recorded.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(set.getString(R.string.logout_message), text(dialog, R.id.alertMessage));
		return dialog;
	}

	static String text(AlertDialog dialog, int id) {
		return ((android.widget.TextView) dialog.getWindow().findViewById(id)).getText().toString();
	}

	@Test
	public void logoutClosesTheAppAndOpensLogin() {
		// Saved credentials with isFirstLogin false make the final login land on MainActivity
		// rather than the guide.
		StartLoginTest.prefs().edit().putString("phoneNumber", "13800000000").putString("password", "123456")
				.putBoolean("isFirstLogin", false).commit();
		loggedIn();
		// The home screen is built so the test can check that logout finishes it too.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu row 3 opens the logout dialog.
		MySetActivity set = ChangePasswordTest.menu(3);
		confirm(set).getWindow().findViewById(R.id.ok).performClick();
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		Intent intent = started(set, LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertEquals("", StartLoginTest.prefs().getString("password", null));
		// The login screen is built from the logout intent to show that it prefills the saved
		// phone and leaves the password empty.
		LoginActivity login = start(LoginActivity.class, intent).get();
		assertEquals("13800000000", text(login, R.id.phoneNumber));
		assertEquals("", text(login, R.id.password));
		logIn("13800000000", "123456", MainActivity.class);
	}

	@Test
	public void cancelKeepsTheUserLoggedIn() {
		MySetActivity set = ChangePasswordTest.menu(3);
		AlertDialog dialog = confirm(set);
		dialog.getWindow().findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(set.isFinishing());
		assertNull(shadowOf(set).getNextStartedActivity());
	}
}
