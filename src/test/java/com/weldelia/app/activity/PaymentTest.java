/*
 * Tests paying a domestic order. payScreen logs in, opens the order in a row of the orders tab and
 * taps its pay button. The helpers alipay, withhold, account, agree and payWith then walk the
 * Alipay app, signing, password and withholding screens. Static flags on PayTask and Payments
 * decide whether a payment is answered as paid. The @After sets both back, so no later test
 * inherits a paid answer. Order status is read from backend Orders, with 0 before paying and 1
 * after. dialog waits for an alert with a given message, and ordersTabRow reads the status shown
 * on the tabs opened from the success dialog.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Payments;

import com.alipay.sdk.app.PayTask;
import com.weldelia.app.AppHost;
import com.weldelia.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Paying a domestic order from its pay button, by the Alipay app or by
 * withholding, and signing the withholding contract. Taking money is billing: the stand-ins answer
 * unpaid until a test sets them to paid (PayTask.answerPaidForTest, Payments.answerPaidForTest).
 * lisi has signed Alipay withholding and set a pay password; zhangsan and wangwu have not.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@After
	public void unpaid() {
		PayTask.answerPaidForTest(false);
		Payments.answerPaidForTest(false);
	}

	@Test
	public void theAlipayAppAnswersUnpaidAndOncePaidTheOrderShowsPaid() throws Exception {
		PaySelectActivity pay = payScreen("lisi", "654321", 1);
		assertEquals("上海虹桥-北京 ￥957", OneWayFlightListTest.texts(pay.getWindow().getDecorView(), R.id.paygoback,
				R.id.paymoneyconut));
		alipay(pay);
		// The unpaid answer ends with a cancel toast and the order still at status 0.
		AppHost.waitForToast("支付取消");
		assertEquals(0, Orders.order(orderNo(pay)).status);

		PayTask.answerPaidForTest(true);
		alipay(pay);
		AlertDialog paid = dialog("支付成功！");
		assertEquals(1, Orders.order(orderNo(pay)).status);
		// The success dialog's positive button opens the tabs, which ordersTabRow then reads.
		paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("支付成功", ordersTabRow(1));
	}

	@Test
	public void anAccountSignsWithholdingOnTheContractPageSetsItsPasswordAndGoesOnToPay() throws Exception {
		// zhangsan has not signed, so withholding goes to the signing screen first.
		PaySelectActivity pay = payScreen("zhangsan", "123456", 0);
		DkPerSignActivity sign = withhold(pay);
		assertEquals("支付宝代扣签约", OneWayFlightListTest.text(sign, R.id.top_title));
		DkSignActivity page = account(sign, "zhangsan@example.com");
		agree(page);
		// Leaving the contract page after the agreement moves on to setting the pay password.
		page.findViewById(R.id.top_return).performClick();

		DkPwdSetActivity password = AppHost.open(AppHost.waitForStarted());
		assertEquals("zhangsan@example.com", OneWayFlightListTest.text(password, R.id.pwd_paycount));
		AccountTest.type(password, R.id.pwset_ed1, "135790");
		AccountTest.type(password, R.id.pwset_ed2, "135790");
		password.findViewById(R.id.pwset_btok).performClick();
		// Setting the password returns to a pay screen, which shows the success alert.
		PaySelectActivity back = AppHost.open(AppHost.waitForStarted());
		dialog("密码设置成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Now signed with a password, withholding goes straight to the pay screen.
		PayDkActivity withholding = withhold(back);
		assertEquals("账号：zhangsan@example.com 支付宝代扣：768", OneWayFlightListTest.texts(withholding.getWindow().getDecorView(),
				R.id.daikou_account, R.id.daikou_money));
	}

	@Test
	public void aWrongPayPasswordIsRefusedTheChargeAnswersUnpaidAndOncePaidTheOrderShowsPaid() throws Exception {
		PaySelectActivity pay = payScreen("lisi", "654321", 0);
		PayDkActivity withholding = withhold(pay);
		assertEquals("账号：13900139000", OneWayFlightListTest.text(withholding, R.id.daikou_account));
		// 111111 is not lisi's pay password, so the alert below reports it.
		payWith(withholding, "111111");
		dialog("密码输入有误！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The right password reaches the charge, which answers unpaid while Payments is unpaid.
		payWith(withholding, "246810");
		AppHost.waitForToast("代扣未成功：支付宝未完成扣款，请稍后再试");
		assertEquals(0, Orders.order(orderNo(pay)).status);

		Payments.answerPaidForTest(true);
		payWith(withholding, "246810");
		dialog("支付成功！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("支付成功", ordersTabRow(0));
	}

	@Test
	public void anAccountSignedElsewhereIsBoundOnlyOnceItsOneCentCheckIsPaid() throws Exception {
		PaySelectActivity pay = payScreen("wangwu", "888888", 1);
		ChekDkActivity check = account(withhold(pay), "wangwu@example.com");
		assertEquals("账号验证 wangwu@example.com", OneWayFlightListTest.texts(check.getWindow().getDecorView(), R.id.top_title,
				R.id.paycount));
		// Confirming before the one-cent payment asks whether to leave. Leaving returns to the pay
		// screen with a failure alert.
		check.findViewById(R.id.bt_payok).performClick();
		dialog("您还没有完成支付，确认退出？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PaySelectActivity again = AppHost.open(AppHost.waitForStarted());
		dialog("支付验证失败，请使用您填写的支付宝账号支付！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// With PayTask paid, the one-cent check passes and the flow goes on to setting the
		// password.
		PayTask.answerPaidForTest(true);
		check = account(withhold(again), "wangwu@example.com");
		check.findViewById(R.id.bt_payok).performClick();
		DkPwdSetActivity password = AppHost.open(AppHost.waitForStarted());
		assertEquals("wangwu@example.com", OneWayFlightListTest.text(password, R.id.pwd_paycount));
	}

	/** Logs in, opens the order in that row of the orders tab and taps its pay button. */
	static PaySelectActivity payScreen(String userName, String password, int row) throws Exception {
		AppHost.saveLogin(userName, password);
		Activity order = DomesticOrderDetailTest.open(DomesticOrdersTest.domesticOrders(AppHost.toTabs()), row);
		order.findViewById(R.id.success_btnpay).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	private static String orderNo(PaySelectActivity pay) {
		return pay.getIntent().getStringExtra("orderno");
	}

	/** Pays by the Alipay app, accepting its fee. */
	static void alipay(PaySelectActivity pay) {
		pay.findViewById(R.id.alipayRay).performClick();
		dialog("使用支付宝支付会收取0.5%的手续费").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps withholding; the screen the pay screen goes on to (signing, the password or paying). */
	static <A extends Activity> A withhold(Activity pay) {
		pay.findViewById(R.id.alipayWithhold).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/** Enters the pay account on the signing screen; the screen it goes on to (the contract page or the check). */
	static <A extends Activity> A account(Activity sign, String account) {
		AccountTest.type(sign, R.id.account_edit, account);
		sign.findViewById(R.id.btok).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/** The user agrees on the contract page the screen shows: the page's form is posted. */
	static void agree(Activity page) throws Exception {
		// The contract page is the last URL the WebView loaded. The test posts to it directly
		// instead of through the page.
		String url = shadowOf((WebView) page.findViewById(R.id.signwebView)).getLastLoadedUrl();
		HttpURLConnection agree = (HttpURLConnection) new URL(url).openConnection();
		agree.setRequestMethod("POST");
		agree.setDoOutput(true);
		OutputStream form = agree.getOutputStream();
		// Opening and closing the output stream sends an empty form body.
		form.close();
		assertEquals(200, agree.getResponseCode());
	}

	private static void payWith(PayDkActivity withholding, String password) {
		AccountTest.type(withholding, R.id.daikou_pass, password);
		withholding.findViewById(R.id.daikou_qd).performClick();
	}

	/** The latest alert, once it shows that message. */
	static AlertDialog dialog(String message) {
		// The alert shows after the click, so the wait needs one that exists, is showing and whose
		// trimmed message matches exactly.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim()),
				"the dialog " + message);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The status the orders tab of the tabs that "查看订单" opened shows in that row. */
	private static String ordersTabRow(int row) {
		Intent tabs = AppHost.waitForStarted();
		// fromWhere "orderManager" marks these tabs as started to show the orders.
		assertEquals("orderManager", tabs.getStringExtra("fromWhere"));
		ListView list = AppHost.currentTab(AppHost.open(tabs)).findViewById(R.id.order_fulllv);
		// The list fills after loading, so the wait needs at least row + 1 entries.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() > row, "the orders");
		return ((TextView) DomesticOrdersTest.row(list, row).findViewById(R.id.order_orderstatus)).getText().toString();
	}
}
