/*
 * Covers logging in and the automatic login at start. The first login goes to the guide screen,
 * fills MainApplication's user fields, and clears the isFirstLogin flag. A later start then logs
 * in from the saved phone and password and records the client id on the server. With no saved
 * login, or a wrong one, the start ends on the login screen. prefs() is shared with the logout and
 * unbind tests, which seed the same userInfo preferences.
 */
package com.garbedor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.AdvertisementActivity;
import com.garbedor.activity.GuideActivity;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.PreLoginActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** The start's auto-login, and logging in. */
public class StartLoginTest extends AccountTestBase {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * A fresh advertisement screen; its countdown or skip button decides whether the start goes to
	 * main or to login.
	 */
	static AdvertisementActivity ad() {
		return Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
	}

	@Test
	public void firstLoginShowsGuideThenStartLogsInToMain() {
		LoginActivity login = loginScreen();
		type(login, R.id.phoneNumber, "13800000000");
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		// The guide screen is built from the intent login started, so its enter button can be
		// tapped.
		GuideActivity guide = start(GuideActivity.class, started(login, GuideActivity.class)).get();
		assertTrue(login.isFinishing());
		assertEquals("1", MainApplication.userId);
		assertEquals("http://www.app-server.example/upload/head1.jpg", MainApplication.userHeadImageUrl);
		click(guide, R.id.enterBtn);
		started(guide, MainActivity.class);
		// The default passed is true, so reading false proves the app saved the flag.
		assertFalse(prefs().getBoolean("isFirstLogin", true));
		// the next start: the countdown ends and the saved phone and password log in
		MainApplication.userId = "";
		AdvertisementActivity ad = ad();
		started(ad, MainActivity.class);
		// userId was cleared just before, so seeing it set again proves the automatic login ran
		// rather than leftover state.
		assertEquals("1", MainApplication.userId);
		// The server row's clientid must be non-empty and equal to MainApplication.channelId,
		// which shows the login sent that id.
		Object clientid = Store.first("users", "id", "1").get("clientid");
		assertNotEquals("", clientid);
		assertEquals(MainApplication.channelId, clientid);
	}

	@Test
	public void startWithoutGoodSavedLoginOpensLogin() {
		// With no phone or password saved, skipping goes straight to login.
		prefs().edit().putBoolean("isFirstLogin", false).commit();
		AdvertisementActivity ad = ad();
		click(ad, R.id.skipBtn);
		started(ad, LoginActivity.class);
		// A saved but wrong password also ends on login, and the ad screen finishes.
		prefs().edit().putString("phoneNumber", "13800000000").putString("password", "654321").commit();
		ad = ad();
		click(ad, R.id.skipBtn);
		started(ad, LoginActivity.class);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = loginScreen();
		type(login, R.id.phoneNumber, "13800000000");
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		toast("密码错误");
		assertFalse(login.isFinishing());
		// No screen was started, so the user stays on login after the server's refusal.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksPhoneAndPasswordLength() {
		LoginActivity login = loginScreen();
		// A seven-digit phone is refused with the account toast; with a full phone, a
		// five-character password is refused next.
		type(login, R.id.phoneNumber, "1380000");
		click(login, R.id.login);
		toast("请正确输入登录账号!");
		type(login, R.id.phoneNumber, "13800000000");
		type(login, R.id.password, "12345");
		click(login, R.id.login);
		toast("请正确输入登录密码!");
	}

	@Test
	public void preLoginLeadsToLoginAndRegister() {
		PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		click(pre, R.id.login);
		started(pre, LoginActivity.class);
		click(pre, R.id.registerBtn);
		started(pre, RegisterActivity.class);
	}
}
