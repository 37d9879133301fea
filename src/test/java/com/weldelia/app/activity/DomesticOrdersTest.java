/*
 * Drives the orders tab's domestic list through AppHost as a user would: most tests save a login,
 * follow the launch to the tabs, switch to the orders tab and wait for rows, then read row texts
 * by view id with OneWayFlightListTest's helpers. Paging is asked for by scrollToEnd, which moves
 * to the last row and then tells the list's own scroll listener that scrolling went idle, since
 * the host produces no real fling. The filter and date screens are opened for a result, and each
 * result is handed back explicitly with AppHost.returnResult, so a query must be clicked before
 * its result is returned.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.entity.date.CalendarView;
import com.weldelia.app.webservice.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/**
 * The orders tab's domestic list with its paging, the filter, and the old
 * order search. zhangsan's seeded orders were made 0 to 12 days ago, one a day, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DomesticOrdersTest {

	@Test
	public void theListShowsTheOrdersNewestFirstWithTheirStatusAndLoadsTheNextPage() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = domesticOrders(AppHost.toTabs());
		// The first page holds ten rows; with thirteen seeded orders the next page brings the
		// remaining three.
		AppHost.waitFor(() -> list.getCount() == 10, "a page of ten orders");
		assertEquals("等待支付 北京 上海虹桥 CA1501 ￥768 张三", OneWayFlightListTest.texts(row(list, 0), R.id.order_orderstatus,
				R.id.order_dcity, R.id.order_acity, R.id.order_flightno, R.id.order_price, R.id.order_name));
		assertEquals("出票完成 CZ3100 广州 北京 CZ3099", OneWayFlightListTest.texts(row(list, 1), R.id.order_orderstatus,
				R.id.order_flightno, R.id.order_dcityf, R.id.order_acityf, R.id.order_flightnof));
		assertEquals("张三... 2", OneWayFlightListTest.texts(row(list, 2), R.id.order_name, R.id.order_passengercount));
		// column reads each row's status in list order, so this pins the newest-first order of the
		// whole first page.
		assertEquals(List.of("等待支付", "出票完成", "出票完成", "退款成功", "出票完成", "取消订单", "支付成功", "申请退票", "出票完成",
				"等待支付"), OneWayFlightListTest.column(list, R.id.order_orderstatus));

		// Reaching the last row is what loads the next page; the wait then needs exactly 13 rows,
		// the ten shown plus the three left.
		scrollToEnd(list);
		AppHost.waitFor(() -> list.getCount() == 13, "the last three orders");
		assertEquals(List.of("申请废票", "出票完成", "航班取消"),
				OneWayFlightListTest.column(list, R.id.order_orderstatus).subList(10, 13));
	}

	@Test
	public void aNextPageThatDoesNotComeSaysSoAndHidesItsProgressBar() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = domesticOrders(AppHost.toTabs());
		AppHost.waitFor(() -> list.getCount() == 10, "a page of ten orders");
		// Kept so the finally block can restore it: the service instance is shared and outlives
		// this test's steps.
		String url = OrderService.getInstance().url;
		// No server answers.
		OrderService.getInstance().url = "http://127.0.0.1:1/app/OrderService.asmx";
		try {
			scrollToEnd(list);
			AppHost.waitForToast("网络错误!");
		} finally {
			OrderService.getInstance().url = url;
		}
		// After the failed load, the loading bar must be gone and the list must still hold only
		// its first ten rows.
		assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.ordermanager_load_progress).getVisibility());
		assertEquals(10, list.getCount());
	}

	@Test
	public void aDeviceWithoutOrdersSeesTheEmptyView() {
		// Without saveLogin the device runs on its anonymous account; waiting for that account
		// first means the orders tab queries with it, and it has no orders.
		NavigateTabActivity tabs = AppHost.toTabs();
		AppHost.waitForAnonymousAccount();
		AppHost.waitForView(AppHost.switchTab(tabs, R.id.tab_order), R.id.no_order_img);
	}

	@Test
	public void theFilterShowsTheOrdersOfTheStatusMadeSinceTheDayPicked() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = domesticOrders(AppHost.toTabs());
		OrderInfomationActivity filter = filter(list);
		// The status dialog's item is picked by position; position 7 must come out as the status
		// the check below expects.
		filter.findViewById(R.id.orderinfo_btntype).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 7, 7);
		assertEquals("出票完成", OneWayFlightListTest.text(filter, R.id.orderinfo_tvtype));
		// With one order a day, the start day three days back leaves orders 0 to 3 days old, of
		// which two carry this status.
		pickDay(filter, R.id.qishiriqi, 3);
		query(filter, list);
		AppHost.waitFor(() -> list.getCount() == 2, "the two orders issued in the last three days");
		assertEquals(List.of("CZ3100", "MU5138"), OneWayFlightListTest.column(list, R.id.order_flightno));
	}

	@Test
	public void theNextPageOfAFilteredListKeepsTheFilter() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ListView list = domesticOrders(AppHost.toTabs());
		OrderInfomationActivity filter = filter(list);
		pickDay(filter, R.id.qishiriqi, 11);
		query(filter, list);
		// Checking row 9 as well as the count waits for the filtered first page to replace the
		// unfiltered one, not just for any ten rows.
		AppHost.waitFor(() -> list.getCount() == 10 && "CA1501".equals(OneWayFlightListTest.texts(row(list, 9), R.id.order_flightno))
				&& "等待支付".equals(OneWayFlightListTest.texts(row(list, 9), R.id.order_orderstatus)), "the filtered first page");
		scrollToEnd(list);
		AppHost.waitFor(() -> list.getCount() > 10, "the next page");
		// Twelve orders were made since then: the next page holds two, not the unfiltered three.
		assertEquals(List.of("HU7381", "CA1303"), OneWayFlightListTest.column(list, R.id.order_flightno).subList(10, 12));
		// Exactly twelve rows, so no further page was appended past the filtered total.
		assertEquals(12, list.getCount());
	}

	@Test
	public void theOldOrderSearchFindsAPassengersOrdersAndShowsOne() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		NavigateTabActivity tabs = AppHost.toTabs();
		// Nothing in the app opens the old search: it is started as the manifest declares it.
		OrderSelectActivity search = AppHost.open(new android.content.Intent(tabs, OrderSelectActivity.class));
		search.findViewById(R.id.orderinfo_btnpnr).performClick();
		// The search type is chosen by position in its dialog before the condition is typed.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AccountTest.type(search, R.id.orderinfo_etcondition, "李小红");
		pickDay(search, R.id.orderinfo_btnlastdate, 11);
		search.findViewById(R.id.orderinfo_btncx).performClick();
		ListView rows = search.findViewById(R.id.order_alllv);
		// The search screen's list is read through its adapter count, which reflects the results
		// once they arrive.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 4, "李小红's four orders");
		assertEquals(List.of("MU5138", "CA4101", "CA1321", "HU7381"), OneWayFlightListTest.column(rows, R.id.order_flightno));
		assertEquals("申请废票", OneWayFlightListTest.column(rows, R.id.order_orderstatus).get(3));

		// Tapping the first result starts the order's detail screen, which is then opened from the
		// started intent.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		SuccessActivity order = AppHost.open(AppHost.waitForStarted());
		assertEquals("出票完成 北京 -上海虹桥 MU5138 09:00 11:15", OneWayFlightListTest.texts(order.getWindow().getDecorView(),
				R.id.success_orderstatus, R.id.success_acity, R.id.success_ecity, R.id.success_airline, R.id.success_atime,
				R.id.success_etime));
		assertEquals(List.of("张三", "李小红"), OneWayFlightListTest.column(order.findViewById(R.id.success_personlv), R.id.pname));
	}

	/** The orders tab's domestic list once its first page (or the empty view) came. */
	static ListView domesticOrders(NavigateTabActivity tabs) {
		Activity orders = AppHost.switchTab(tabs, R.id.tab_order);
		ListView list = orders.findViewById(R.id.order_fulllv);
		// && binds tighter than ||, so this returns once either rows have arrived or the empty
		// image shows; the same helper thus serves accounts without orders.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() > 0 || orders.findViewById(R.id.no_order_img).isShown(),
				"the domestic orders");
		return list;
	}

	static android.view.View row(ListView list, int position) {
		// Rows are built on demand from the adapter, so rows off screen can be read as well.
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls the list to its last row and lets it settle, as a user's fling ends. */
	static void scrollToEnd(ListView list) {
		// setSelection only asks for the move; the wait lets layout run until the last row is
		// really the last visible one.
		list.setSelection(list.getCount() - 1);
		AppHost.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, "the end of the list");
		// The list's scroll listener is fetched by reflection and told that scrolling went idle,
		// as at the end of a fling; the paging tests rely on this event to bring the next page.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The filter screen, opened from the orders tab's button (through the tab host, for its result). */
	static OrderInfomationActivity filter(ListView list) {
		Activity orders = (Activity) list.getContext();
		orders.findViewById(R.id.order_filter).performClick();
		// Passing the orders screen as asker sets the filter's calling activity to the tab host,
		// since the orders screen sits inside it.
		return AppHost.openForResult(AppHost.waitForStarted(), orders);
	}

	/** Queries and hands the filter back to the orders tab. */
	static void query(OrderInfomationActivity filter, ListView list) {
		filter.findViewById(R.id.orderinfo_btncx).performClick();
		// The query click only sets the filter's result; returnResult delivers it to the tab host,
		// which passes it on to the orders tab.
		AppHost.returnResult(filter, (Activity) list.getContext());
	}

	/** Picks the day that many days before today on the date screen the view opens. */
	static void pickDay(Activity screen, int view, int daysAgo) {
		Calendar day = Calendar.getInstance();
		// Calendar rolls the month and year over, so three days back from the 2nd lands at the end
		// of the month before.
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		screen.findViewById(view).performClick();
		DateActivity dates = AppHost.openForResult(AppHost.waitForStarted(), screen);
		ViewFlipper flipper = dates.findViewById(R.id.flipper);
		while (true) {
			CalendarView month = (CalendarView) ((GridView) flipper.getChildAt(0)).getAdapter();
			// The difference in months between the shown month and the target; Calendar months
			// start at 0, hence the + 1 against getShowMonth. Example: shown month 3 and a target
			// in month 2 (MONTH 1) of the same year give 1, so one fling back.
			int later = Integer.parseInt(month.getShowYear()) * 12 + Integer.parseInt(month.getShowMonth())
					- (day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1);
			if (later == 0) {
				break;
			}
			// A downward swipe shows the month before, an upward one the month after.
			int down = later > 0 ? 200 : -200;
			dates.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0),
					MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300 + down, 0), 0, down * 5);
		}
		GridView grid = (GridView) flipper.getChildAt(0);
		// getStartPositon is the grid cell of the month's first day, so day d sits at start + d -
		// 1; start 3 and day 10 give cell 12.
		int cell = ((CalendarView) grid.getAdapter()).getStartPositon() + day.get(Calendar.DAY_OF_MONTH) - 1;
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		AppHost.returnResult(dates, screen);
	}
}
