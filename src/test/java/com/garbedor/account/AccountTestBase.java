package com.garbedor.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.R;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** What a user does on the account screens: type, tap, read the SMS, wait for the next screen. */
public abstract class AccountTestBase extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The code the server sent to the phone by SMS, once the screen has had the answer. */
	static String sms(Activity a, int sendBtn, String tel) {
		waitFor("the SMS code", () -> !a.findViewById(sendBtn).isEnabled());
		Map<String, Object> row = Store.first("sms", "tel", tel);
		return (String) row.get("sms");
	}

	static void toast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen `from` started (without building it), once the server has answered. */
	static Intent started(Activity from, Class<?> expected) {
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in on a fresh login screen and returns the screen it opened. */
	static Intent logIn(String phone, String password, Class<?> expected) {
		LoginActivity login = loginScreen();
		type(login, R.id.phoneNumber, phone);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return started(login, expected);
	}
}
