/*
 * Moves the seeded account to a new phone number in two SMS-checked steps reached from settings
 * menu row 2. It then checks that the saved phone and password were emptied and that the new
 * number logs in. stepOne() saves both credentials in the userInfo preferences first, so their
 * clearing can be seen at the end. wrong() returns a code sure to differ from the one sent.
 */
package com.garbedor.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garbedor.activity.GuideActivity;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.UnBindAccount2Activity;
import com.garbedor.activity.UnBindAccountActivity;

import org.junit.Test;

/** Move the account to a new phone by SMS codes, then the new phone logs in. */
public class UnBindAccountTest extends AccountTestBase {

	static UnBindAccountActivity stepOne() {
		StartLoginTest.prefs().edit().putString("phoneNumber", "13800000000").putString("password", "123456").commit();
		return next(ChangePasswordTest.menu(2), UnBindAccountActivity.class);
	}

	static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void newPhoneLogsIn() {
		UnBindAccountActivity one = stepOne();
		// The first screen shows the current number without the user typing it.
		assertEquals("13800000000", text(one, R.id.phoneNumber));
		click(one, R.id.sendSms);
		type(one, R.id.checkCode, sms(one, R.id.sendSms, "13800000000"));
		// On this screen the countdown shows its seconds before the text, unlike the other forms.
		waitFor("the countdown", () -> text(one, R.id.sendSms).equals("(59)重新获取"));
		click(one, R.id.unBindBtn);
		UnBindAccount2Activity two = next(one, UnBindAccount2Activity.class);
		type(two, R.id.phoneNumber, "13911113333");
		click(two, R.id.sendSms);
		type(two, R.id.checkCode, sms(two, R.id.sendSms, "13911113333"));
		click(two, R.id.unBindBtn);
		Intent intent = started(two, LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		toast("账号解绑成功，请使用新账号进行登录!");
		assertEquals("", StartLoginTest.prefs().getString("phoneNumber", null));
		assertEquals("", StartLoginTest.prefs().getString("password", null));
		// The password is kept by the move, so 123456 logs in on the new number; isFirstLogin was
		// never saved as false here, so the guide opens.
		logIn("13911113333", "123456", GuideActivity.class);
	}

	@Test
	public void stepOneChecksCode() {
		UnBindAccountActivity one = stepOne();
		// Tapping next before any code is sent is refused on the screen.
		click(one, R.id.unBindBtn);
		toast("请正确输入短信验证码!");
		click(one, R.id.sendSms);
		type(one, R.id.checkCode, wrong(sms(one, R.id.sendSms, "13800000000")));
		click(one, R.id.unBindBtn);
		toast("验证码输入有误，请重新输入!");
	}

	@Test
	public void stepTwoChecksPhoneAndCode() {
		// Step two is started directly with the old number as an extra, skipping step one's SMS
		// round.
		UnBindAccount2Activity two = start(UnBindAccount2Activity.class,
				new Intent().putExtra("phoneNumber", "13800000000")).get();
		// A three-digit number is refused before any SMS is requested.
		type(two, R.id.phoneNumber, "139");
		click(two, R.id.sendSms);
		toast("请正确输入绑定手机号码!");
		type(two, R.id.phoneNumber, "13911113333");
		click(two, R.id.sendSms);
		type(two, R.id.checkCode, wrong(sms(two, R.id.sendSms, "13911113333")));
		click(two, R.id.unBindBtn);
		toast("验证码输入有误，请重新输入!");
	}
}
