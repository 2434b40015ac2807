/*
 * Walks registration from the login screen: choosing the plate prefix and insurer, opening the
 * agreement, accepting the terms, sending and entering the SMS code, and submitting. It then
 * checks the stored user row and logs in with the new account. The other tests cover the screen's
 * own checks on passwords, nickname and consent, and the server's refusal of a wrong code or an
 * already registered phone. form() fills every field except the code and consent.
 */
package com.garbedor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.garbedor.activity.AgreementActivity;
import com.garbedor.activity.CardIdPrefixActivity;
import com.garbedor.activity.GuideActivity;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.RegisterActivity;

import java.util.Map;

import org.junit.Test;

import stubserver.Store;

/** Register, then the new account logs in. */
public class RegisterTest extends AccountTestBase {

	/** The register screen from the login screen, filled in up to the SMS code. */
	static RegisterActivity form(String tel, String password, String confirm) {
		LoginActivity login = loginScreen();
		click(login, R.id.registerBtn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// The insurer spinner is filled from a server answer; a count of 3 means it has arrived,
		// and the later setSelection(1) needs it.
		waitFor("the insurers", () -> ((Spinner) reg.findViewById(R.id.insuranceCompany)).getCount() == 3);
		type(reg, R.id.nickName, "小李");
		type(reg, R.id.phoneNumber, tel);
		type(reg, R.id.carId, "A12345");
		type(reg, R.id.password, password);
		type(reg, R.id.confirmPassword, confirm);
		return reg;
	}

	@Test
	public void registerThenLogIn() {
		RegisterActivity reg = form("13911112222", "abcdef", "abcdef");
		click(reg, R.id.selectBtn);
		// The request intent is kept before next() takes it off the queue, because receiveResult
		// needs the original request to match.
		Intent pick = shadowOf(reg).peekNextStartedActivityForResult().intent;
		CardIdPrefixActivity prefix = next(reg, CardIdPrefixActivity.class);
		assertEquals("选择车牌前缀", text(prefix, R.id.title));
		shadowOf((ListView) prefix.findViewById(R.id.cardIdPrefixList)).performItemClick(0);
		// The prefix list's result code is 106, and it is passed back to the register screen by
		// hand, as the host would.
		assertEquals(106, shadowOf(prefix).getResultCode());
		shadowOf(reg).receiveResult(pick, 106, shadowOf(prefix).getResultIntent());
		// The first prefix becomes the button label; with A12345 typed in form(), it makes the car
		// number checked in the user row below.
		assertEquals("京", text(reg, R.id.selectBtn));
		((Spinner) reg.findViewById(R.id.insuranceCompany)).setSelection(1);
		// The tip text opens the agreement; the register screen stays underneath and is tapped
		// again next.
		click(reg, R.id.tipMessage);
		AgreementActivity agreement = next(reg, AgreementActivity.class);
		assertEquals("用户协议", text(agreement, R.id.title));
		// Accepts the terms; without this, submitting shows the consent toast, as
		// checksBeforeSubmit shows.
		click(reg, R.id.greeBtn);
		click(reg, R.id.sendSmsBtn);
		type(reg, R.id.checkCode, sms(reg, R.id.sendSmsBtn, "13911112222"));
		waitFor("the countdown", () -> text(reg, R.id.sendSmsBtn).equals("重新获取(59)"));
		click(reg, R.id.registerBtn);
		Intent intent = started(reg, LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertTrue(reg.isFinishing());
		Map<String, Object> user = Store.first("users", "tel", "13911112222");
		// carnum joins the chosen prefix and the typed number; safename is the insurer at spinner
		// index 1.
		assertEquals("京A12345", user.get("carnum"));
		assertEquals("太平洋保险", user.get("safename"));
		logIn("13911112222", "abcdef", GuideActivity.class);
	}

	@Test
	public void checksBeforeSubmit() {
		RegisterActivity reg = form("13911112222", "abcdef", "abcdeg");
		click(reg, R.id.registerBtn);
		toast("密码不一致!");
		type(reg, R.id.confirmPassword, "abcdef");
		// The passwords now match, so the nickname is cleared to reach the next check.
		type(reg, R.id.nickName, "");
		click(reg, R.id.registerBtn);
		toast("请输入您的昵称!");
		type(reg, R.id.nickName, "小李");
		click(reg, R.id.sendSmsBtn);
		String code = sms(reg, R.id.sendSmsBtn, "13911112222");
		type(reg, R.id.checkCode, code);
		// Even with the correct code, the screen refuses to submit until the terms are accepted.
		click(reg, R.id.registerBtn);
		toast("请阅读省道使用条款和隐私协议!");
		// the server, not the screen, checks the code
		click(reg, R.id.greeBtn);
		type(reg, R.id.checkCode, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.registerBtn);
		toast("注册失败验证码错误");
	}

	@Test
	public void registeredPhoneIsRefused() {
		// 13800000000 is the seeded user, so the server refuses even though the code is correct.
		RegisterActivity reg = form("13800000000", "abcdef", "abcdef");
		click(reg, R.id.greeBtn);
		click(reg, R.id.sendSmsBtn);
		type(reg, R.id.checkCode, sms(reg, R.id.sendSmsBtn, "13800000000"));
		click(reg, R.id.registerBtn);
		toast("注册失败该手机号已注册");
	}
}
