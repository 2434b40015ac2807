/*
 * Covers two-step password recovery. Step one sends an SMS code and checks the typed code. Step
 * two sets the new password and goes back to login with FLAG_ACTIVITY_CLEAR_TOP. stepOne() goes
 * through the login screen's forgot button. stepTwo() starts the second screen directly with phone
 * and code extras, so its own checks can be tested without an SMS round.
 */
package com.garbedor.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garbedor.activity.FindPassword2Activity;
import com.garbedor.activity.FindPasswordActivity;
import com.garbedor.activity.GuideActivity;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.R;

import org.junit.Test;

/** Find password by SMS code, then the new password logs in. */
public class FindPasswordTest extends AccountTestBase {

	static FindPasswordActivity stepOne() {
		LoginActivity login = loginScreen();
		click(login, R.id.forgetPassBtn);
		return next(login, FindPasswordActivity.class);
	}

	static FindPassword2Activity stepTwo(String tel) {
		// The phoneNumber extra picks the account whose password is set; unknownPhoneFails passes
		// a number that is not registered.
		Intent intent = new Intent().putExtra("phoneNumber", tel).putExtra("checkCode", "123456");
		return start(FindPassword2Activity.class, intent).get();
	}

	@Test
	public void smsCodeThenNewPasswordLogsIn() {
		FindPasswordActivity one = stepOne();
		assertEquals("忘记密码", text(one, R.id.title));
		type(one, R.id.phoneNumber, "13800000000");
		click(one, R.id.sendSmsBtn);
		// sms() first waits for the send button to become disabled, meaning the answer arrived,
		// then reads the code the stub server stored for this number.
		type(one, R.id.checkCode, sms(one, R.id.sendSmsBtn, "13800000000"));
		toast(one.getString(R.string.sendSmsSuccess));
		// The countdown must have started, with 59 shown on the button, before the next step is
		// tapped.
		waitFor("the countdown", () -> text(one, R.id.sendSmsBtn).equals("重新获取(59)"));
		click(one, R.id.nextBtn);
		FindPassword2Activity two = next(one, FindPassword2Activity.class);
		type(two, R.id.password, "newpass");
		type(two, R.id.confirmPassword, "newpass");
		click(two, R.id.changeBtn);
		Intent intent = started(two, LoginActivity.class);
		// The flags equal CLEAR_TOP exactly, so no other flag is set on the way back to login.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		toast("密码设置成功，请重新登录！");
		// The new password logs in and reaches the guide screen, so the server replaced the old
		// one.
		logIn("13800000000", "newpass", GuideActivity.class);
	}

	@Test
	public void wrongCodeAndShortPhoneAreRefused() {
		FindPasswordActivity one = stepOne();
		type(one, R.id.phoneNumber, "138");
		click(one, R.id.sendSmsBtn);
		// A three-digit phone is refused on the screen before any SMS is requested.
		toast(one.getString(R.string.phoneNumberTip));
		type(one, R.id.phoneNumber, "13800000000");
		click(one, R.id.sendSmsBtn);
		String code = sms(one, R.id.sendSmsBtn, "13800000000");
		// Picks a code sure to differ from the one sent: 000000, or 111111 if 000000 was the real
		// code.
		type(one, R.id.checkCode, code.equals("000000") ? "111111" : "000000");
		click(one, R.id.nextBtn);
		toast("验证码输入有误!");
	}

	@Test
	public void newPasswordsMustMatchAndBeLongEnough() {
		FindPassword2Activity two = stepTwo("13800000000");
		type(two, R.id.password, "abc");
		click(two, R.id.changeBtn);
		toast("请输入您的大于6位密码!");
		type(two, R.id.password, "abcdef");
		type(two, R.id.confirmPassword, "abcdeg");
		click(two, R.id.changeBtn);
		toast("密码不一致!");
	}

	@Test
	public void unknownPhoneFails() {
		FindPassword2Activity two = stepTwo("13700000000");
		type(two, R.id.password, "abcdef");
		type(two, R.id.confirmPassword, "abcdef");
		click(two, R.id.changeBtn);
		toast("密码设置失败，请重试!");
	}
}
