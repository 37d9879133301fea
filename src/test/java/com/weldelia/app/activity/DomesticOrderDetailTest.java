/*
 * Walks domestic order details opened from the list that DomesticOrdersTest.domesticOrders
 * provides. The tests check fields, passenger rows and buttons, and read backend.Orders directly
 * to confirm what the server recorded. Refunds go through ApplyTuiPiaoActivity via the refund
 * helper, and after a submitted refund the detail is reopened from the intent it starts. The last
 * test books without logging in, so the order belongs to the device's anonymous account, and it
 * pays through PayTask, whose answer is switched for the test and reset in finally.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import backend.Orders;

import com.alipay.sdk.app.PayTask;
import com.weldelia.app.AppHost;
import com.weldelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * A domestic order's detail (one-way, round trip) from the orders tab,
 * the pay button, the refund of issued tickets, and an order made without logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class DomesticOrderDetailTest {

	@Test
	public void anOrderWaitingForPaymentShowsItsFlightPriceAndRulesAndGoesOnToPay() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// Row 0 of the domestic list is the order waiting for payment; open takes the list
		// position.
		OrderManagerDetialActivity order = open(DomesticOrdersTest.domesticOrders(AppHost.toTabs()), 0);
		View screen = order.getWindow().getDecorView();
		assertEquals("等待支付 北京 -上海虹桥 CA1501  08:00  10:10 首都国际机场 虹桥国际机场", OneWayFlightListTest.texts(screen,
				R.id.orderstatus, R.id.success_acity, R.id.success_ecity, R.id.success_airline, R.id.success_atime,
				R.id.success_btime, R.id.success_airportacity, R.id.success_airportecity));
		// The expected figures agree with each other: 740 less 3.00% is 717.8, shown as 718, and
		// 718 plus 50 is 768, the amount to pay.
		assertEquals("740 3.00% 718 50 768 ￥768", OneWayFlightListTest.texts(screen, R.id.detial_pmj, R.id.success_fd,
				R.id.detial_jieshuan, R.id.detial_jr, R.id.price, R.id.paymoneny));
		// passengers reads the adapter items as maps; here pcard holds the ID number, while for
		// issued tickets it holds the ticket number (see the round-trip test).
		assertEquals("110101199003074514", passengers(order).get(0).get("pcard"));
		assertTrue(order.findViewById(R.id.yingcangLay).isShown());
		// The refund button is gone while the order is unpaid.
		assertEquals(View.GONE, order.findViewById(R.id.shenqingtuipiao).getVisibility());

		order.findViewById(R.id.zhankaiImg).performClick();
		// The rules dialog is the latest dialog, and its content is read through the shadow's last
		// loadDataWithBaseURL call.
		WebView rules = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_protocol_protocol);
		// Polled because the rules are loaded after the dialog opens.
		AppHost.waitFor(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null, "the refund rules");
		assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("退票：起飞前2小时（含）以外收取票面价30%退票费"));

		order.findViewById(R.id.success_btnpay).performClick();
		Intent pay = AppHost.waitForStarted();
		assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen's intent carries the two cities and the 768 shown above.
		assertEquals("北京 上海虹桥 768", pay.getStringExtra("acity") + " " + pay.getStringExtra("ecity") + " "
				+ pay.getStringExtra("kjpaymoney"));
	}

	@Test
	public void anOrderMadeMoreThanThirtyMinutesAgoCanNoLongerBePaid() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// Row 9 also waits for payment but is past its payment time, so paying shows a toast
		// instead of starting PaySelectActivity.
		OrderManagerDetialActivity order = open(DomesticOrdersTest.domesticOrders(AppHost.toTabs()), 9);
		assertEquals("等待支付", OneWayFlightListTest.text(order, R.id.orderstatus));
		order.findViewById(R.id.success_btnpay).performClick();
		AppHost.waitForToast("您好,此订单已超过支付时间!请重新订位");
	}

	@Test
	public void aRoundTripShowsBothFlightsAndItsTicketsAndItsRefundComesBackToIt() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// Row 1 is a round trip, which opens in OrderGuoneiwangfanActivity rather than the one-way
		// detail.
		OrderGuoneiwangfanActivity order = open(DomesticOrdersTest.domesticOrders(AppHost.toTabs()), 1);
		View screen = order.getWindow().getDecorView();
		assertEquals("出票完成 北京 -广州 CZ3100  08:00  11:15", OneWayFlightListTest.texts(screen, R.id.orderstatus,
				R.id.success_acity, R.id.success_ecity, R.id.success_airline, R.id.success_atime, R.id.success_btime));
		// The fsuccess_ views hold the return flight.
		assertEquals("CZ3099  12:00  15:10 白云国际机场 首都国际机场", OneWayFlightListTest.texts(screen, R.id.fsuccess_airline,
				R.id.fsuccess_atime, R.id.fsuccess_btime, R.id.fsuccess_airportacity, R.id.fsuccess_airportecity));
		Map<String, String> ticket = passengers(order).get(0);
		assertEquals("张三 已出票", ticket.get("pname") + " " + ticket.get("piaostatus"));
		// Once issued, pcard holds a ticket number: 784- followed by ten digits.
		assertTrue(ticket.get("pcard").matches("784-\\d{10}"));

		// Refunds passenger 0, with the reason at place 1 of the reasons list.
		refund(order, 0, 1);
		assertEquals("提交成功", text(ShadowDialog.getLatestDialog(), R.id.notice_message));
		// OK on the success dialog starts the detail again, which is opened below.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		OrderGuoneiwangfanActivity after = AppHost.open(AppHost.waitForStarted());
		assertEquals("申请退票 CZ3099", OneWayFlightListTest.texts(after.getWindow().getDecorView(), R.id.orderstatus,
				R.id.fsuccess_airline));
		assertEquals("退票", passengers(after).get(0).get("piaostatus"));
	}

	@Test
	public void aRefundOfOneOfTheIssuedTicketsMarksItAndTheListShowsTheRefundAsked() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = DomesticOrdersTest.domesticOrders(AppHost.toTabs());
		OrderManagerDetialActivity order = open(list, 2);
		// Row 2 has two passengers; refunding the one in row 1 leaves the first ticket issued.
		assertEquals(2, passengers(order).size());
		ApplyTuiPiaoActivity refund = refund(order, 1, 1);
		// The refund screen counts both passengers of the order.
		assertEquals("2", OneWayFlightListTest.text(refund, R.id.psgcount));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("提交成功", text(done, R.id.notice_message));
		done.findViewById(R.id.ok_button).performClick();

		OrderManagerDetialActivity after = AppHost.open(AppHost.waitForStarted());
		assertEquals("申请退票", OneWayFlightListTest.text(after, R.id.orderstatus));
		assertEquals("张三 已出票", passengers(after).get(0).get("pname") + " " + passengers(after).get(0).get("piaostatus"));
		assertEquals("李小红 退票", passengers(after).get(1).get("pname") + " " + passengers(after).get(1).get("piaostatus"));
		// The refund's broadcast reloads the orders tab.
		AppHost.waitFor(() -> list.getCount() == 10
				&& "申请退票".equals(OneWayFlightListTest.texts(DomesticOrdersTest.row(list, 2), R.id.order_orderstatus)),
				"the list with the refund asked");
	}

	@Test
	public void aRefundOfAFlightThatLeftIsRefusedWithTheServersMessage() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// Row 8 is a flight that has already left.
		OrderManagerDetialActivity order = open(DomesticOrdersTest.domesticOrders(AppHost.toTabs()), 8);
		// Uses the reason at place 2; the server refuses the request.
		ApplyTuiPiaoActivity refund = refund(order, 0, 2);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("航班已起飞，不能在线退废票，请联系客服", text(refused, R.id.notice_message));
		refused.findViewById(R.id.ok_button).performClick();
		// A refusal leaves the refund screen open.
		assertEquals(false, refund.isFinishing());
		// The server's order, found by the order number the screen shows, still has status 2.
		assertEquals(2, Orders.order(OneWayFlightListTest.text(order, R.id.orderNum)).status);
	}

	@Test
	public void anOrderMadeWithoutLoggingInIsCreatedOnThePayButtonAndPaidForAllItsPassengers() throws Exception {
		NavigateTabActivity tabs = AppHost.toTabs();
		// Waiting for the anonymous account also gives its name, which the server's order must
		// carry as its user.
		String device = AppHost.waitForAnonymousAccount();
		OrderDetailActivity form = OneWayBookingTest.orderForm(AppHost.currentTab(tabs), 0);
		ChoosePassengersActivity choose = OneWayBookingTest.choosePassengers(form);
		OneWayBookingTest.addPassenger(choose, "王小明", "310104198506120027");
		OneWayBookingTest.addPassenger(choose, "赵丽", "440306199208151236");
		choose.findViewById(R.id.top_home).performClick();
		// The chosen passengers reach the order form only through this result.
		AppHost.returnResult(choose, form);
		((EditText) form.findViewById(R.id.telephonelv)).setText("13600136000");
		form.findViewById(R.id.order_submitbtn).performClick();

		OrderManagerTempDetialActivity order = AppHost.open(AppHost.waitForStarted());
		// Two passengers at 768 each give 1536.
		assertEquals("13600136000 2 ￥1536", OneWayFlightListTest.texts(order.getWindow().getDecorView(), R.id.mobile,
				R.id.totalperson, R.id.paymoneny));
		order.findViewById(R.id.success_btnpay).performClick();
		Intent pay = AppHost.waitForStarted();
		assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1536 1536", pay.getStringExtra("paymoney") + " " + pay.getStringExtra("kjpaymoney"));
		Orders.Order made = Orders.order(pay.getStringExtra("orderno"));
		// The server's order is checked field by field: user, status 0, first passenger, contact
		// mobile and a summed total of 1536.
		assertEquals(device + " 0 王小明 13600136000 1536", made.userName + " " + made.status + " " + made.passengers.get(0).name
				+ " " + made.contactMobile + " " + made.summed);
		PaySelectActivity paying = AppHost.open(pay);
		assertEquals("北京-上海虹桥 ￥1536", OneWayFlightListTest.texts(paying.getWindow().getDecorView(), R.id.paygoback,
				R.id.paymoneyconut));
		// PayTask is set to answer as paid; finally sets it back to false, whatever the outcome.
		PayTask.answerPaidForTest(true);
		try {
			PaymentTest.alipay(paying);
			PaymentTest.dialog("支付成功！");
			// made is not fetched again, so the payment must have updated this same server object.
			assertEquals(1, made.status);
		} finally {
			PayTask.answerPaidForTest(false);
		}
	}

	/** Opens the order in that row of the list. */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A open(ListView list, int position) {
		// Waits until the list has more rows than the position, for example at least 10 rows for
		// position 9.
		AppHost.waitFor(() -> list.getCount() > position, "the order");
		// The row's view is clicked, with the position passed as both position and id.
		list.performItemClick(DomesticOrdersTest.row(list, position), position, position);
		return AppHost.open(AppHost.waitForStarted());
	}

	/** The passengers the detail lists, as their rows' texts. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> passengers(Activity order) {
		// The adapter items are added as maps from field name to text; an item that is not a Map
		// fails with a ClassCastException.
		ListView people = order.findViewById(R.id.success_personlv);
		List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			rows.add((Map<String, String>) people.getAdapter().getItem(i));
		}
		return rows;
	}

	/** Asks a refund of the refundable passenger in that row with the reason in that place of the list. */
	private static ApplyTuiPiaoActivity refund(Activity order, int passenger, int reason) {
		order.findViewById(R.id.shenqingtuipiao).performClick();
		ApplyTuiPiaoActivity refund = AppHost.open(AppHost.waitForStarted());
		ListView refundable = refund.findViewById(R.id.success_personlv2);
		// Ticks the passenger by clicking its row view, built from the adapter.
		refundable.performItemClick(refundable.getAdapter().getView(passenger, null, refundable), passenger, passenger);
		refund.findViewById(R.id.emailLayout).performClick();
		// Picks the reason by its position in the alert's list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, reason, reason);
		// Every refund gets the same remark.
		AccountTest.type(refund, R.id.edit_remark, "行程有变");
		refund.findViewById(R.id.applytuipiao).performClick();
		// Returns without waiting; the callers read the resulting dialog.
		return refund;
	}

	private static String text(Dialog dialog, int id) {
		return AccountTest.text(dialog.findViewById(id));
	}
}
