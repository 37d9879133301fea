/*
 * Tests the personal tab of a saved login. It covers launching the app, checking the account,
 * company and pay details fetched from the server, changing the password, and logging out back to
 * an anonymous account. Text is read and typed with AccountTest's helpers. Each step waits on
 * AppHost for the started activity, view, toast or dialog, because the screens fill in after their
 * clicks.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.AccountTest.text;
import static com.weldelia.app.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.webservice.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The personal tab of a logged-in account: its details, the password change and the logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Test
	public void aStartWithASavedLoginShowsTheAccountAndItsCompanyAndPayInfo() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// A launch with a saved login goes straight to the tabs, which is the first activity it
		// starts.
		AppHost.launch();
		Intent started = AppHost.waitForStarted();
		assertEquals(NavigateTabActivity.class.getName(), started.getComponent().getClassName());
		Activity personal = AppHost.switchTab(AppHost.open(started), R.id.tab_personal);
		assertEquals("zhangsan", text(AppHost.waitForView(personal, R.id.tv_loginedname)));
		// The phone arrives after the name, so it is polled.
		AppHost.waitFor(() -> "13800138000".equals(text(personal.findViewById(R.id.contact_phone))), "the account's phone");
		assertEquals("travel@example.com", text(personal.findViewById(R.id.contact_email)));
		// Only digits are required, since the counts depend on what other tests leave on the
		// server.
		assertTrue(text(personal.findViewById(R.id.tv_passengernum)).matches("\\d+"));
		assertTrue(text(personal.findViewById(R.id.tv_receiveaddressnum)).matches("\\d+"));

		personal.findViewById(R.id.companyInfoBtn).performClick();
		MyComInfoActivity company = AppHost.open(AppHost.waitForStarted());
		assertEquals("示例商贸有限公司", text(company.findViewById(R.id.comName)));
		assertEquals("张三", text(company.findViewById(R.id.personName)));
		assertEquals("021-50000001", text(company.findViewById(R.id.comPhone)));
		assertEquals("上海市浦东新区世纪大道100号", text(company.findViewById(R.id.comAddress)));

		personal.findViewById(R.id.payInfoBtn).performClick();
		MyPayInfoActivity pay = AppHost.open(AppHost.waitForStarted());
		assertEquals("zhangsan@example.com", text(pay.findViewById(R.id.aliPay)));
		assertEquals("10001", text(pay.findViewById(R.id.tenPay)));
		assertEquals("zhangsan@example.com", text(pay.findViewById(R.id.billPay)));
	}

	@Test
	public void aPasswordChangesOnlyWithTheRightOldOneAndTheNewOneLogsIn() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		Activity personal = AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal);
		AppHost.waitForView(personal, R.id.updatePassLayout).performClick();
		ChangePasswordActivity change = AppHost.open(AppHost.waitForStarted());
		// 888000 is not wangwu's password, so the change is refused.
		type(change, R.id.password, "888000");
		type(change, R.id.newpassword, "999999");
		type(change, R.id.newpasswordtwo, "999999");
		change.findViewById(R.id.password_change).performClick();
		AppHost.waitForToast("原密码错误");

		// Only the old password is corrected; both new fields still hold 999999.
		type(change, R.id.password, "888888");
		change.findViewById(R.id.password_change).performClick();
		// The one-element array lets the lambda keep the dialog it found.
		AlertDialog[] done = new AlertDialog[1];
		AppHost.waitFor(() -> (done[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && done[0].isShowing()
				&& "密码已修改成功，请重新登录！".equals(String.valueOf(shadowOf(done[0]).getMessage())),
				"the password changed dialog");
		done[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Back on the tabs' personal tab, logged out: the new password logs in.
		personal = AppHost.currentTab(AppHost.open(AppHost.waitForStarted()));
		// The positive button returns to the tabs on the personal tab, showing the logged-out
		// state.
		assertEquals(PersonalCenterActivity.class, personal.getClass());
		assertTrue(personal.findViewById(R.id.nowLoginBtn).isShown());
		AccountTest.logIn(personal, "wangwu", "999999");
		assertEquals("wangwu", text(AppHost.waitForView(personal, R.id.tv_loginedname)));
	}

	@Test
	public void loggingOutShowsTheLoggedOutStateAndTheNextStartDoesNotLogIn() throws Exception {
		AppHost.toTabs();
		// Opening the tabs first makes the anonymous account exist, and records its name before
		// the saved login replaces it.
		String anonymous = AppHost.waitForAnonymousAccount();
		AppHost.saveLogin("lisi", "654321");
		AppHost.launch();
		Activity personal = AppHost.switchTab(AppHost.open(AppHost.waitForStarted()), R.id.tab_personal);
		AppHost.waitForView(personal, R.id.backBtn).performClick();
		// btn3 in the dialog confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
		assertTrue(personal.findViewById(R.id.nowLoginBtn).isShown());
		assertFalse(personal.findViewById(R.id.nameLayout).isShown());
		assertFalse(personal.findViewById(R.id.updatePassLayout).isShown());
		assertEquals("", text(personal.findViewById(R.id.contact_phone)));
		// After logout the service's session is the anonymous account again.
		assertEquals(anonymous, UserService.getInstance().loginParam.get("UserName"));

		// A fresh launch must stay anonymous, so the logout also dropped the saved login.
		AppHost.launch();
		personal = AppHost.switchTab(AppHost.open(AppHost.waitForStarted()), R.id.tab_personal);
		assertEquals(anonymous, UserService.getInstance().loginParam.get("UserName"));
		assertTrue(personal.findViewById(R.id.nowLoginBtn).isShown());
		assertFalse(personal.findViewById(R.id.nameLayout).isShown());
	}
}
