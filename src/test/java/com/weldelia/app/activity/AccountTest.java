/*
 * Exercises login, registration and password recovery end to end. Each test starts from the tabs
 * of a first launch with no saved login and reaches the personal tab once the anonymous account
 * exists. The helpers chain the screens: personalTab, then loginFrom or registerScreen, then
 * typing and clicks, while AppHost waits for started intents, toasts and views. Registration reads
 * the texted code from backend.Accounts. The package-private helpers are also used by the other
 * tests in this package.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Accounts;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in, register and find the password, from the personal tab of a start with no saved login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void aGoodLoginIsSavedAndThePersonalTabShowsTheAccount() {
		Activity personal = personalTab();
		logIn(personal, "lisi", "654321");
		assertEquals("lisi", text(AppHost.waitForView(personal, R.id.tv_loginedname)));
		// The phone is polled rather than read once, so it still passes if it fills in later than
		// the name.
		AppHost.waitFor(() -> "13900139000".equals(text(personal.findViewById(R.id.contact_phone))), "lisi's phone");
		// The saved name shows the login was written to passwordFile, the same file saveLogin
		// fills.
		assertEquals("lisi", RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", 0).getString("name", null));
	}

	@Test
	public void registeringWithTheTextedCodeLandsLoggedInOnTheTabs() {
		RegisterActivity register = registerScreen();
		sendCode(register, "13512345678");
		// Accounts.lastCode reads the latest code the backend issued for that mobile, so the test
		// types the code that was actually sent.
		register(register, Accounts.lastCode("13512345678"));

		Intent started = AppHost.waitForStarted();
		assertEquals(NavigateTabActivity.class.getName(), started.getComponent().getClassName());
		// The register screen has finished itself by the time the tabs are started.
		assertTrue(register.isFinishing());
		// Opening the started NavigateTabActivity must land on the personal tab, with the new
		// mobile shown as the account name.
		Activity personal = AppHost.currentTab(AppHost.open(started));
		assertEquals(PersonalCenterActivity.class, personal.getClass());
		assertEquals("13512345678", text(AppHost.waitForView(personal, R.id.tv_loginedname)));
		AppHost.waitFor(() -> "13512345678".equals(text(personal.findViewById(R.id.contact_phone))), "the account's phone");
	}

	@Test
	public void aPasswordIsSentToTheMailOnceTheAccountIsNamed() {
		LoginActivity login = loginFrom(personalTab());
		login.findViewById(R.id.findPassword).performClick();
		FindPasswordActivity find = AppHost.open(AppHost.waitForStarted());
		// The account field is hidden at first; the assertion after the first submit checks that
		// it appears.
		assertFalse(find.findViewById(R.id.rl_account).isShown());

		// zhangsan and lisi share the mail: the server asks for the account (-2).
		type(find, R.id.tv_phonemail, "travel@example.com");
		find.findViewById(R.id.password_change).performClick();
		AppHost.waitForToast("没有该账号");
		assertTrue(find.findViewById(R.id.rl_account).isShown());

		type(find, R.id.tv_account, "lisi");
		find.findViewById(R.id.password_change).performClick();
		AppHost.waitForToast("密码已发送");
		// A sent password closes the screen.
		assertTrue(find.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndRegisteringStillWorks() {
		LoginActivity login = tryLogIn(personalTab(), "lisi", "123456");
		PopupWindow[] popup = new PopupWindow[1];
		// The latest popup window is polled until it exists and is showing; the array carries it
		// out of the lambda.
		AppHost.waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& popup[0].isShowing(), "the login popup");
		assertEquals("用户名或密码错误", text(popup[0].getContentView().findViewById(R.id.textView)));
		// A refused login leaves the login screen open.
		assertFalse(login.isFinishing());

		// The failed login left its typed name and password as UserService's LoginInfo.
		login.findViewById(R.id.registerText).performClick();
		sendCode(AppHost.open(AppHost.waitForStarted()), "13512340000");
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		RegisterActivity register = registerScreen();
		sendCode(register, "13512349999");
		// Picks a code that surely differs from the one sent: 000000, or 000001 if the sent code
		// happens to be 000000.
		register(register, Accounts.lastCode("13512349999").equals("000000") ? "000001" : "000000");
		AppHost.waitForToast("验证码错误或已失效");
		assertFalse(register.isFinishing());
	}

	@Test
	public void anUnknownMobileShowsTheServersMessage() {
		LoginActivity login = loginFrom(personalTab());
		login.findViewById(R.id.findPassword).performClick();
		FindPasswordActivity find = AppHost.open(AppHost.waitForStarted());
		type(find, R.id.tv_phonemail, "13600000000");
		find.findViewById(R.id.password_change).performClick();
		AppHost.waitForToast("没有与该手机号或邮箱对应的账号");
		assertFalse(find.isFinishing());
	}

	/** The personal tab of a first start, once the device has its anonymous account. */
	private static Activity personalTab() {
		NavigateTabActivity tabs = AppHost.toTabs();
		// The anonymous account must exist before any account screen is used.
		AppHost.waitForAnonymousAccount();
		return AppHost.switchTab(tabs, R.id.tab_personal);
	}

	private static LoginActivity loginFrom(Activity personal) {
		personal.findViewById(R.id.nowLoginBtn).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/** Logs in from the personal tab and hands the result back to it, as after a good login. */
	static void logIn(Activity personal, String userName, String password) {
		LoginActivity login = tryLogIn(personal, userName, password);
		// Without this wait the result would be read before LoginActivity has set it and finished.
		AppHost.waitFor(login::isFinishing, "the login screen to close");
		// Robolectric does not route results between activities by itself, so the helper delivers
		// it.
		AppHost.returnResult(login, personal);
	}

	private static LoginActivity tryLogIn(Activity personal, String userName, String password) {
		LoginActivity login = loginFrom(personal);
		type(login, R.id.login_etusername, userName);
		type(login, R.id.login_etpassword, password);
		login.findViewById(R.id.login_btnlogin).performClick();
		// Returns without waiting, so each caller decides whether to expect success or a refusal.
		return login;
	}

	static RegisterActivity registerScreen() {
		LoginActivity login = loginFrom(personalTab());
		login.findViewById(R.id.registerText).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	static void sendCode(Activity register, String mobile) {
		type(register, R.id.phone, mobile);
		register.findViewById(R.id.getBtn).performClick();
		// The toast text must match exactly, including its full-width comma.
		AppHost.waitForToast("验证码发送成功，30分钟内输入有效");
		// The countdown text shows once a code has been sent.
		assertTrue(register.findViewById(R.id.timeText).isShown());
	}

	static void register(Activity register, String code) {
		type(register, R.id.code, code);
		// Both password fields get the same value, so the two fields agree.
		type(register, R.id.input_password, "pass01");
		type(register, R.id.sure_etpassword, "pass01");
		register.findViewById(R.id.btn_regist).performClick();
	}

	/**
	 * Sets the text directly, with no key events; the view must be a TextView (an EditText counts)
	 * or this throws a ClassCastException.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
