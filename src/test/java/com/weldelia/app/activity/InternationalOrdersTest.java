/*
 * Drives the orders tab's international list, an international order's detail screen and its
 * refund screen under Robolectric, and checks the texts they show. Each test first stores a login
 * or performs one, then internationalOrders switches the orders tab to its international list.
 * rows reads the list's own adapter past any footer wrapper, and openOrder and refundScreen step
 * from a row to the detail screen and on to the refund screen. One test points the shared
 * InterOrderManagerService instance at an address with no server, then sets it back before its
 * last check.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.AccountTest.text;
import static com.weldelia.app.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.international.webservice.InterOrderManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The orders tab's international list, an international order and its refund. */
@RunWith(RobolectricTestRunner.class)
public class InternationalOrdersTest {

	@Test
	public void theListShowsTheOrdersNewestFirstWithTheirStatusAndLoadsTheNextPage() throws Exception {
		// Logged in on the personal tab: the name the login keeps reaches the international list.
		NavigateTabActivity tabs = AppHost.toTabs();
		AppHost.waitForAnonymousAccount();
		AccountTest.logIn(AppHost.switchTab(tabs, R.id.tab_personal), "zhangsan", "123456");
		ListView list = internationalOrders(tabs);
		// Ten rows is one full first page; rows counts orders only, so a loading footer below them
		// does not change the number.
		AppHost.waitFor(() -> rows(list).getCount() == 10, "a page of ten orders");
		// getView with a null convertView builds a fresh row for the position, so its fields can
		// be read without the row being on screen.
		View first = rows(list).getView(0, null, list);
		assertEquals("出票完成", text(first.findViewById(R.id.order_orderstatus)));
		assertEquals("北京", text(first.findViewById(R.id.order_dcity)));
		assertEquals("东京", text(first.findViewById(R.id.order_acity)));
		assertEquals("CA925", text(first.findViewById(R.id.order_flightno)));
		// Row 3 is a round trip: its arrival city and the return flight's number, in
		// order_flightnof, are checked along with its status.
		View roundTrip = rows(list).getView(3, null, list);
		assertEquals("退款完成", text(roundTrip.findViewById(R.id.order_orderstatus)));
		assertEquals("伦敦", text(roundTrip.findViewById(R.id.order_acity)));
		assertEquals("CA938", text(roundTrip.findViewById(R.id.order_flightnof)));
		assertEquals("审核中", text(rows(list).getView(2, null, list).findViewById(R.id.order_orderstatus)));

		// Scrolled to the end: the next page (two orders) and no more.
		list.setSelection(list.getCount() - 1);
		// setSelection puts the last row in view; the wait lets layout run until the last visible
		// position really is the last row.
		AppHost.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, "the end of the list");
		// setSelection moves the list without any scroll-state change, so the list's own scroll
		// listener is pulled out of the mOnScrollListener field by reflection and told the scroll
		// went idle, as a finished user scroll would report.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitForToast("没有更多订单了");
		// 12 is the first page's ten plus the second page's two; the toast shows that no third
		// page follows.
		assertEquals(12, rows(list).getCount());
		// Index 7 is still inside the first page of ten.
		assertEquals("审核退回", text(rows(list).getView(7, null, list).findViewById(R.id.order_orderstatus)));
	}

	@Test
	public void aNextPageThatDoesNotComeSaysSoAndKeepsThePageShown() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = internationalOrders(AppHost.toTabs());
		AppHost.waitFor(() -> rows(list).getCount() == 10, "a page of ten orders");
		// The endpoint lives on the service's shared instance, so the old value is kept to be put
		// back for later tests.
		String url = InterOrderManagerService.getInstance().url;
		// No server answers.
		InterOrderManagerService.getInstance().url = "http://127.0.0.1:1/app/InterOrderManagerService.asmx";
		DomesticOrdersTest.scrollToEnd(list);
		AppHost.waitForToast("网络异常,请检查网络设置");
		// The address is restored before the count is checked: the list must still hold the first
		// page's ten rows, not be emptied by the failure.
		InterOrderManagerService.getInstance().url = url;
		assertEquals(10, rows(list).getCount());
	}

	@Test
	public void theTabAfterAFilterShowsAllOrdersAgainAndPagesThroughAllOfThem() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = internationalOrders(AppHost.toTabs());
		AppHost.waitFor(() -> rows(list).getCount() == 10, "a page of ten orders");
		// Eleven orders were made in the last eleven days: the filtered first page is full too.
		OrderInfomationActivity filter = DomesticOrdersTest.filter(list);
		DomesticOrdersTest.pickDay(filter, R.id.qishiriqi, 11);
		// The adapter is kept by identity: the filtered and unfiltered first pages both have ten
		// rows, so only a new adapter object shows that the filtered query has answered.
		ListAdapter unfiltered = rows(list);
		DomesticOrdersTest.query(filter, list);
		AppHost.waitFor(() -> rows(list) != unfiltered && rows(list).getCount() == 10, "the filtered first page");
		ListAdapter filtered = rows(list);
		((Activity) list.getContext()).findViewById(R.id.guoji).performClick();
		AppHost.waitFor(() -> rows(list) != filtered && rows(list).getCount() == 10, "the first page of all orders");

		DomesticOrdersTest.scrollToEnd(list);
		AppHost.waitForToast("没有更多订单了");
		assertEquals(12, rows(list).getCount());
		// Zero footers after the last page means the loading footer was taken away once nothing
		// more was to come.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void anAccountWithoutInternationalOrdersSeesTheEmptyView() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		NavigateTabActivity tabs = AppHost.toTabs();
		// The helper's wait also ends on the empty image, so it returns even for an account with
		// no international orders.
		internationalOrders(tabs);
		Activity orders = AppHost.currentTab(tabs);
		AppHost.waitForView(orders, R.id.no_order_img);
	}

	@Test
	public void anIssuedOrderShowsItsTicketsAndARefundMarksThePassengersTicket() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		// Row 0 is the newest order, the same issued order the list test reads first.
		OrderGuojidanActivity order = openOrder(internationalOrders(AppHost.toTabs()), 0);
		assertEquals("出票完成", text(order.findViewById(R.id.orderstatus)));
		assertEquals("1170", text(order.findViewById(R.id.detial_pmj)));
		assertEquals("175", text(order.findViewById(R.id.detial_jr)));
		assertEquals("3%+1%", text(order.findViewById(R.id.success_fd)));
		// passenger reads the item behind a row of the detail's passenger list, a map keyed by the
		// names asserted below.
		Map<?, ?> ticket = passenger(order, 0);
		assertEquals("ZHANG/SAN", ticket.get("pname"));
		// The ticket number is checked only by its form, three nines, a dash and ten digits,
		// because its digits are not fixed.
		assertTrue(String.valueOf(ticket.get("pcard")).matches("999-\\d{10}"));
		assertEquals("已出票", ticket.get("piaostatus"));
		// isShown needs the button and every parent to be visible, so an issued order must offer
		// the refund action.
		assertTrue(order.findViewById(R.id.shenqingtuipiao).isShown());

		GuojiTuipiao refund = refundScreen(order);
		ListView refundable = refund.findViewById(R.id.success_personlv2);
		// Ticking row 0 chooses the passenger's ticket; the last test shows the server refusing a
		// request where nothing is ticked.
		refundable.performItemClick(refundable.getAdapter().getView(0, null, refundable), 0, 0);
		refund.findViewById(R.id.emailLayout).performClick();
		// The email layout opens a choice dialog, and its second entry, position 1, is picked
		// through the dialog's own list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		type(refund, R.id.edit_remark, "行程取消");
		refund.findViewById(R.id.applytuipiao).performClick();
		// The latest dialog is the notice raised by the submission; its OK button leads to a new
		// start of the order's detail screen.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("提交成功", text(done.findViewById(R.id.notice_message)));
		done.findViewById(R.id.ok_button).performClick();

		OrderGuojidanActivity after = AppHost.open(AppHost.waitForStarted());
		// The reopened detail shows the order and its passenger's ticket in their refund-pending
		// states.
		assertEquals("退票审核", text(after.findViewById(R.id.orderstatus)));
		assertEquals("申请退票", passenger(after, 0).get("piaostatus"));
	}

	@Test
	public void aRefundWithNoPassengerChosenShowsTheServersRefusal() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		ListView list = internationalOrders(AppHost.toTabs());
		// lisi has only two international orders, so the wait is for two rows rather than a page
		// of ten.
		AppHost.waitFor(() -> rows(list).getCount() == 2, "lisi's orders");
		assertEquals("等待支付", text(rows(list).getView(0, null, list).findViewById(R.id.order_orderstatus)));
		// Row 1 is opened for a refund while nothing is ticked in its refundable list, and
		// position 0 is taken in the dialog.
		GuojiTuipiao refund = refundScreen(openOrder(list, 1));
		refund.findViewById(R.id.emailLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		type(refund, R.id.edit_remark, "行程取消");
		refund.findViewById(R.id.applytuipiao).performClick();
		assertEquals("请选择可退票的乘机人", text(ShadowDialog.getLatestDialog().findViewById(R.id.notice_message)));
	}

	/** The orders tab switched to its international list, once the domestic list has come. */
	static ListView internationalOrders(NavigateTabActivity tabs) {
		Activity orders = AppHost.switchTab(tabs, R.id.tab_order);
		ListView domestic = orders.findViewById(R.id.order_fulllv);
		// Either outcome ends the wait: an adapter on the list, or the empty image for an account
		// without orders.
		AppHost.waitFor(() -> domestic.getAdapter() != null || orders.findViewById(R.id.no_order_img).isShown(),
				"the domestic list");
		// The switch is pressed only after the domestic load has ended.
		orders.findViewById(R.id.guoji).performClick();
		ListView list = orders.findViewById(R.id.guoji_list);
		AppHost.waitFor(() -> list.getAdapter() != null || orders.findViewById(R.id.no_order_img).isShown(),
				"the international list");
		return list;
	}

	/** The orders of the list (without its footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter rows = list.getAdapter();
		// A ListView with header or footer views wraps the given adapter in a
		// HeaderViewListAdapter; unwrapping gives the orders alone, so ten orders plus a loading
		// footer count 10, not 11.
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	private static OrderGuojidanActivity openOrder(ListView list, int position) {
		// Positions start at 0, so opening position 1 needs at least two rows.
		AppHost.waitFor(() -> rows(list).getCount() > position, "the order");
		// The position is passed as both the position and the id of the click.
		list.performItemClick(rows(list).getView(position, null, list), position, position);
		return AppHost.open(AppHost.waitForStarted());
	}

	private static GuojiTuipiao refundScreen(OrderGuojidanActivity order) {
		order.findViewById(R.id.shenqingtuipiao).performClick();
		GuojiTuipiao refund = AppHost.open(AppHost.waitForStarted());
		// Idling the main looper runs the work the refund screen posted while starting, so its
		// lists are filled before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return refund;
	}

	private static Map<?, ?> passenger(OrderGuojidanActivity order, int position) {
		// Items of the passenger list are maps; the cast fails if the adapter gives anything else.
		return (Map<?, ?>) ((ListView) order.findViewById(R.id.success_personlv)).getAdapter().getItem(position);
	}
}
