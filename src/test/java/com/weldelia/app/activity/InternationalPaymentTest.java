/*
 * Walks payment by withholding through the app's screens, with the billing side answered through
 * the backend Payments helpers. International orders reach their pay screen through payScreen()
 * here, and domestic ones through PaymentTest.payScreen. From there, each step waits for the next
 * started intent and opens it. Dialogs are picked by their message through PaymentTest.dialog and
 * answered with their positive button. After every test, PaymentTest's unpaid() runs; it is the
 * counterpart of the Payments.answerPaidForTest(true) call the first test makes.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import backend.Payments;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.international.activity.InterChekDkActivity;
import com.weldelia.app.international.activity.InterDkPerSignActivity;
import com.weldelia.app.international.activity.InterDkPwdSetActivity;
import com.weldelia.app.international.activity.InterDkSignActivity;
import com.weldelia.app.international.activity.InterPayDkActivity;
import com.weldelia.app.international.activity.InterPaySelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying an international order by withholding from its pay button, behind the
 * billing stand-ins; then the paths of accounts that are not signed: an international check whose
 * one cent was not paid, and a domestic contract page left unsigned and signed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class InternationalPaymentTest {

	@After
	public void unpaid() {
		new PaymentTest().unpaid();
	}

	@Test
	public void anInternationalOrderIsPaidByWithholdingOnceTheContractIsSignedAndTheChargePaid() throws Exception {
		// Row 1 of zhangsan's international orders is the unpaid Shanghai to Tokyo order. texts()
		// joins the route and the amount with one space, giving "上海-东京 ￥2230".
		InterPaySelectActivity pay = payScreen("zhangsan", "123456", 1);
		assertEquals("上海-东京 ￥2230", OneWayFlightListTest.texts(pay.getWindow().getDecorView(), R.id.paygoback,
				R.id.paymoneyconut));
		// For an account not yet signed, withholding opens the signing screen. account() enters
		// the account and reaches the contract page, and agree() signs it. Leaving the page then
		// moves on to setting the withholding password.
		InterDkSignActivity page = PaymentTest.account(PaymentTest.<InterDkPerSignActivity>withhold(pay), "zhangsan@example.com");
		PaymentTest.agree(page);
		page.findViewById(R.id.top_return).performClick();

		InterDkPwdSetActivity password = AppHost.open(AppHost.waitForStarted());
		// Both fields take the same six digits. Confirming them returns to the pay screen with a
		// success dialog.
		AccountTest.type(password, R.id.pwset_ed1, "135790");
		AccountTest.type(password, R.id.pwset_ed2, "135790");
		password.findViewById(R.id.pwset_btok).performClick();
		InterPaySelectActivity back = AppHost.open(AppHost.waitForStarted());
		PaymentTest.dialog("密码设置成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Now that the contract is signed and the password set, withholding opens
		// InterPayDkActivity directly, showing the bound account and the same 2230 as the pay
		// screen.
		InterPayDkActivity withholding = PaymentTest.withhold(back);
		assertEquals("账号：zhangsan@example.com 支付宝代扣：2230", OneWayFlightListTest.texts(withholding.getWindow().getDecorView(),
				R.id.daikou_account, R.id.daikou_money));
		AccountTest.type(withholding, R.id.daikou_pass, "135790");
		withholding.findViewById(R.id.daikou_qd).performClick();
		// The first charge is refused because billing reports the money as not taken. The same
		// button succeeds once answerPaidForTest(true) is set.
		AppHost.waitForToast("代扣未成功：支付宝未完成扣款，请稍后再试");

		Payments.answerPaidForTest(true);
		withholding.findViewById(R.id.daikou_qd).performClick();
		PaymentTest.dialog("支付成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the success dialog the app goes back to the tabs, and the order in row 1 now shows
		// as waiting for ticketing.
		NavigateTabActivity tabs = AppHost.open(AppHost.waitForStarted());
		ListView list = InternationalOrdersTest.internationalOrders(tabs);
		AppHost.waitFor(() -> InternationalOrdersTest.rows(list).getCount() > 1, "the international orders");
		assertEquals("等待出票", AccountTest.text(InternationalOrdersTest.rows(list).getView(1, null, list)
				.findViewById(R.id.order_orderstatus)));
	}

	@Test
	public void aSignedAccountWhoseOneCentWasNotPaidIsNotBoundAndTheNextWithholdingAsksForTheCentAgain() throws Exception {
		// For lisi's row 0 order, withholding leads to the one-cent check screen. Tapping bt_payok
		// without paying asks whether to quit.
		InterChekDkActivity check = PaymentTest.account(PaymentTest.<InterDkPerSignActivity>withhold(payScreen("lisi", "654321", 0)),
				"13900139000");
		check.findViewById(R.id.bt_payok).performClick();
		PaymentTest.dialog("您还没有完成支付，确认退出？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pay screen then reports that verification failed. Withholding again reopens the
		// check screen with the same account in its paycount extra, so the account is kept but not
		// bound.
		InterPaySelectActivity again = AppHost.open(AppHost.waitForStarted());
		PaymentTest.dialog("支付验证失败，请使用您填写的支付宝账号支付！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		InterChekDkActivity checkAgain = PaymentTest.withhold(again);
		assertEquals("13900139000", checkAgain.getIntent().getStringExtra("paycount"));
	}

	@Test
	public void aContractPageLeftUnsignedIsRefusedAndOnceSignedTheAccountIsBound() throws Exception {
		// The domestic flow uses the non-international screens through the same PaymentTest
		// helpers.
		PaySelectActivity pay = PaymentTest.payScreen("wangwu", "888888", 0);
		DkSignActivity page = PaymentTest.account(PaymentTest.<DkPerSignActivity>withhold(pay), "13700137000");
		// Leaving the contract page unsigned asks whether to quit. The pay screen then reports
		// that no binding record exists for the account.
		page.findViewById(R.id.top_return).performClick();
		PaymentTest.dialog("您还没有完成签约，确认退出？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PaySelectActivity again = AppHost.open(AppHost.waitForStarted());
		PaymentTest.dialog("您要绑定的支付宝账号未检索到绑定记录，请保证您要绑定的支付宝账号中途没有修改！")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Signed on the page afterwards: the signing screen, left, finds the contract and binds it.
		PaymentTest.agree(page);
		// page is the contract page opened earlier and signed just above. Withholding now reaches
		// the signing screen, and leaving it opens password setup with the bound account shown.
		DkPerSignActivity sign = PaymentTest.withhold(again);
		sign.findViewById(R.id.top_return).performClick();
		DkPwdSetActivity password = AppHost.open(AppHost.waitForStarted());
		assertEquals("13700137000", OneWayFlightListTest.text(password, R.id.pwd_paycount));
	}

	/** Logs in, opens the international order in that row of the orders tab and taps its pay button. */
	private static InterPaySelectActivity payScreen(String userName, String password, int row) throws Exception {
		// The list is waited for until its count exceeds row, so row is a valid index. The order
		// is checked to be waiting for payment before its pay button is tapped.
		AppHost.saveLogin(userName, password);
		ListView list = InternationalOrdersTest.internationalOrders(AppHost.toTabs());
		AppHost.waitFor(() -> InternationalOrdersTest.rows(list).getCount() > row, "the international orders");
		list.performItemClick(InternationalOrdersTest.rows(list).getView(row, null, list), row, row);
		OrderGuojidanActivity order = AppHost.open(AppHost.waitForStarted());
		assertEquals("等待支付", OneWayFlightListTest.text(order, R.id.orderstatus));
		order.findViewById(R.id.success_btnpay).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}
}
