/*
 * Drives the domestic round trip through the app's own screens: the search tab in its round-trip
 * mode, the outbound list, an outbound fare, the return list, a return fare, the order form and
 * the order the backend stores. The helpers outboundList, returnList and returnFares build on one
 * another in that order, so a test starts from the screen it needs. After each click,
 * AppHost.waitForStarted yields the intent that click started, and AppHost.open brings up its
 * activity. The expected flight numbers, fares and totals are the backend's fixed data. The dates
 * rest on the form's defaults of out in two days and back in five, and on its default departure
 * city 北京.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import backend.Orders;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The domestic round trip from the flight tab's round-trip search to its order. */
@RunWith(RobolectricTestRunner.class)
public class RoundTripTest {

	@Test
	public void aRoundTripSearchTakesTheCitiesAndBothDatesToTheOutboundList() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		// Switches the search form to its round-trip mode; the return-date button and
		// flight_searchbtn2 below belong to that mode.
		search.findViewById(R.id.search_come).performClick();
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "广州");
		// The returned Calendar is the return day picked, six days ahead. It is kept to check the
		// list's date line below.
		Calendar back = OneWaySearchTest.pickDate(search, R.id.flight_datebtn_wf, 6);
		search.findViewById(R.id.flight_searchbtn2).performClick();

		FlyGoResultActivity outbound = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) outbound.findViewById(R.id.flyListview);
		// The adapter is set only once the flight reply has been read, so the title and rows are
		// checked after it appears.
		AppHost.waitFor(() -> rows.getAdapter() != null, "the outbound flights");
		assertEquals("北京-广州", OneWayFlightListTest.text(outbound, R.id.top_title));
		// The expected text has an unpadded month and a two-digit day: a return on 8 June 2025
		// gives "2025-6-08".
		assertTrue(OneWayFlightListTest.text(outbound, R.id.wftodate).startsWith(back.get(Calendar.YEAR) + "-"
				+ (back.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", back.get(Calendar.DAY_OF_MONTH))));
		// Out in two days, back in six: four days there.
		assertEquals("4天", OneWayFlightListTest.text(outbound, R.id.wastetime));
		// Rows keep the order the backend sends them in.
		assertEquals(List.of("CZ3100", "CA1321"), OneWayFlightListTest.column(rows, R.id.fr_fly_flightno));
	}

	@Test
	public void theRoundTripSearchRefusesTheSameCityAndAReturnBeforeTheOutbound() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		search.findViewById(R.id.search_come).performClick();
		// A return one day ahead falls before the default outbound two days ahead, so the first
		// submit is refused on the dates.
		OneWaySearchTest.pickDate(search, R.id.flight_datebtn_wf, 1);
		// Cleared so that waitForToast matches the toast from this click, not one from an earlier
		// step.
		ShadowToast.reset();
		search.findViewById(R.id.flight_searchbtn2).performClick();
		AppHost.waitForToast("去程日期不能晚于返程日期！");
		// The arrival now equals the default departure 北京 while the dates stay wrong. The
		// same-city toast showing means the city check runs before the date check.
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "北京");
		search.findViewById(R.id.flight_searchbtn2).performClick();
		AppHost.waitForToast("出发城市和到达城市不能相同！");
	}

	@Test
	public void theOutboundListFiltersAndItsFareShowsTheRefundRules() {
		FlyGoResultActivity outbound = outboundList(AppHost.currentTab(AppHost.toTabs()));
		ListView rows = (ListView) outbound.findViewById(R.id.flyListview);
		// The four flights to 上海虹桥 in the backend's order.
		assertEquals(List.of("CA1501", "MU5138", "HU7603", "CA1519"), OneWayFlightListTest.column(rows, R.id.fr_fly_flightno));

		FlyresultGoPXActivity filter = filter(outbound);
		((CheckBox) filter.findViewById(R.id.activity_px_b)).setChecked(true);
		filter.findViewById(R.id.activity_px_ok).performClick();
		assertEquals(List.of("CA1501", "MU5138"), OneWayFlightListTest.column(rows, R.id.fr_fly_flightno));
		// A new filter screen confirmed without ticking anything brings all four rows back.
		filter(outbound).findViewById(R.id.activity_px_ok).performClick();
		assertEquals(4, rows.getAdapter().getCount());

		// Row 3 is CA1519, the last row of the unfiltered list.
		ChoosePolicyGoActivity fares = OneWayBookingTest.openFares(rows, 3);
		assertEquals("CA1519", OneWayFlightListTest.text(fares, R.id.flightnum));
		ListView fareRows = (ListView) fares.findViewById(R.id.fill_list);
		// Six fare rows, priced in pairs.
		assertEquals(List.of("740", "740", "1120", "1120", "1240", "1240"), OneWayFlightListTest.column(fareRows, R.id.fr_cabin_pj));
		assertTrue(OneWayBookingTest.rules(fareRows, 0).contains("CA L舱（6.0折）"));
	}

	@Test
	public void theReturnListFiltersItsFareShowsTheRulesOfBothLegsAndBackTheOutboundListSortsItsFlights() {
		FlyGoResultActivity outbound = outboundList(AppHost.currentTab(AppHost.toTabs()));
		// Reached through CA1501 and its first fare, as returnList does.
		FlyToResultActivity back = returnList(outbound);
		ListView rows = (ListView) back.findViewById(R.id.flyListview);
		// The title reverses the outbound route.
		assertEquals("上海虹桥-北京", OneWayFlightListTest.text(back, R.id.top_title));
		// The outbound airline's flights back.
		assertEquals(List.of("CA1502", "CA1558"), OneWayFlightListTest.column(rows, R.id.fr_fly_flightno));

		back.findViewById(R.id.buttom_sx).performClick();
		FlyresultToPXActivity filter = AppHost.open(AppHost.waitForStarted());
		((CheckBox) filter.findViewById(R.id.activity_px_e)).setChecked(true);
		filter.findViewById(R.id.activity_px_ok).performClick();
		assertEquals(List.of("CA1558"), OneWayFlightListTest.column(rows, R.id.fr_fly_flightno));
		back.findViewById(R.id.buttom_sx).performClick();
		((FlyresultToPXActivity) AppHost.open(AppHost.waitForStarted())).findViewById(R.id.activity_px_ok).performClick();
		ChoosePolicyToActivity fares = OneWayBookingTest.openFares(rows, 1);
		ListView fareRows = (ListView) fares.findViewById(R.id.fill_list);
		assertEquals("国航CA1558", OneWayFlightListTest.text(fares, R.id.filling_flightno));
		// Listed price, discount and payable price. 718 agrees with 740 less 3.0 per cent, which
		// is 717.8, rounded.
		assertEquals("740 3.0 718", OneWayFlightListTest.texts(fareRows.getAdapter().getView(0, null, fareRows),
				R.id.fr_cabin_pj, R.id.tv_fandian, R.id.tv_payprice));
		String rules = OneWayBookingTest.rules(fareRows, 0);
		// A return fare's rules cover both the outbound and the return leg.
		assertTrue(rules.contains("去程 PEK-SHA") && rules.contains("回程 SHA-PEK"));

		// Going back leaves the outbound list as it was. Its sort button then lists the four
		// flights in the reverse of their first order.
		back.onBackPressed();
		outbound.findViewById(R.id.buttom_sj).performClick();
		assertEquals(List.of("CA1519", "HU7603", "MU5138", "CA1501"),
				OneWayFlightListTest.column((ListView) outbound.findViewById(R.id.flyListview), R.id.fr_fly_flightno));
	}

	@Test
	public void aRoundTripOrderHasBothLegsAndOpensItsRoundTripDetail() throws Exception {
		// A saved login lets the order be submitted under an account.
		AppHost.saveLogin("zhangsan", "123456");
		ListView returnFares = (ListView) returnFares(AppHost.currentTab(AppHost.toTabs())).findViewById(R.id.fill_list);
		// The first fare of CA1502, the return to CA1501.
		returnFares.performItemClick(returnFares.getAdapter().getView(0, null, returnFares), 0, 0);
		DingguoneiwangfanActivity form = AppHost.open(AppHost.waitForStarted());
		// The outbound and return cabins, both L at 6.0折.
		assertEquals("(L) 6.0折 (L) 6.0折", OneWayFlightListTest.texts(form.getWindow().getDecorView(),
				R.id.discountNum, R.id.fdiscountNum));
		// 1480 is 2 × 740 and 1436 is 2 × 718: the two legs' listed and paid prices summed.
		assertEquals("1480 1436 1536", OneWayFlightListTest.texts(form.getWindow().getDecorView(),
				R.id.detial_pmj, R.id.detial_jieshuan, R.id.price));

		ChoosePassengersActivity choose = OneWayBookingTest.choosePassengers(form);
		// Passengers are downloaded but none is ticked, so the submit below is refused with the
		// toast asking for a passenger.
		OneWayBookingTest.download(choose, R.id.downloadImg);
		choose.findViewById(R.id.top_return).performClick();
		ShadowToast.reset();
		form.findViewById(R.id.order_submitbtn).performClick();
		AppHost.waitForToast("请选择乘机人");

		choose = OneWayBookingTest.choosePassengers(form);
		OneWayBookingTest.tick((ListView) choose.findViewById(R.id.choose_lv), "李小红");
		choose.findViewById(R.id.top_home).performClick();
		// Hands the chooser's result back to the form, which then shows the layout awaited below.
		AppHost.returnResult(choose, form);
		AppHost.waitForView(form, R.id.isDiscountLay);
		((CheckBox) form.findViewById(R.id.isCheckImg)).setChecked(true);
		// With isCheckImg ticked, the total is 1486, which is 50 more than the 1436 settlement
		// price.
		assertEquals("1486", OneWayFlightListTest.text(form, R.id.success_paymoneny));
		((EditText) form.findViewById(R.id.telephonelv)).setText("13800138000");
		form.findViewById(R.id.order_submitbtn).performClick();

		// A successful submit starts the round-trip order detail. Its "orderno" extra is the key
		// used to look the order up in the backend.
		Intent detail = AppHost.waitForStarted();
		assertEquals(OrderGuoneiwangfanActivity.class.getName(), detail.getComponent().getClassName());
		Orders.Order order = Orders.order(detail.getStringExtra("orderno"));
		assertEquals(0, order.status);
		// The legs' days are today plus two and today plus five, the form's default dates, since
		// none was picked.
		Calendar out = Calendar.getInstance();
		out.add(Calendar.DAY_OF_MONTH, 2);
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DAY_OF_MONTH, 5);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("CA1501 L " + day.format(out.getTime()) + ", CA1502 L " + day.format(in.getTime()), leg(order, 0) + ", " + leg(order, 1));
		assertEquals("李小红 E12345678", order.passengers.get(0).name + " " + order.passengers.get(0).cardNo);
		// The stored sum matches the total shown on the form.
		assertEquals(1486, order.summed);
	}

	/** The outbound flights from 北京 to 上海虹桥, out in two days and back in five (the form's days). */
	private static FlyGoResultActivity outboundList(Activity search) {
		search.findViewById(R.id.search_come).performClick();
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "上海虹桥");
		search.findViewById(R.id.flight_searchbtn2).performClick();
		FlyGoResultActivity outbound = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) outbound.findViewById(R.id.flyListview);
		// The search starts the list before its flights are read, so the wait keeps callers from
		// seeing an empty list.
		AppHost.waitFor(() -> rows.getAdapter() != null, "the outbound flights");
		return outbound;
	}

	/** The return flights after CA1501 and its cheapest fare. */
	private static FlyToResultActivity returnList(FlyGoResultActivity outbound) {
		// Opens the fares of row 0, which is CA1501.
		ListView fareRows = (ListView) OneWayBookingTest.<ChoosePolicyGoActivity>openFares(
				(ListView) outbound.findViewById(R.id.flyListview), 0).findViewById(R.id.fill_list);
		// Clicking the first fare of CA1501 starts the return list.
		fareRows.performItemClick(fareRows.getAdapter().getView(0, null, fareRows), 0, 0);
		FlyToResultActivity back = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) back.findViewById(R.id.flyListview);
		AppHost.waitFor(() -> rows.getAdapter() != null, "the return flights");
		return back;
	}

	/** The fares of CA1502, back from CA1501. */
	private static ChoosePolicyToActivity returnFares(Activity search) {
		// Search, then the outbound list, then the return list, then row 0 of the return list.
		return OneWayBookingTest.openFares((ListView) returnList(outboundList(search)).findViewById(R.id.flyListview), 0);
	}

	private static FlyresultGoPXActivity filter(FlyGoResultActivity outbound) {
		outbound.findViewById(R.id.buttom_sx).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/**
	 * Formats a leg as "flight number, cabin, departure date", for example "CA1501 L 2025-06-12".
	 */
	private static String leg(Orders.Order order, int leg) {
		return order.legs.get(leg).flightNo + " " + order.legs.get(leg).cabin + " " + order.legs.get(leg).sdate;
	}
}
