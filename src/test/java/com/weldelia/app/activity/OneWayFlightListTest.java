/*
 * Covers the one-way flight list: its rows, stepping between days, the sort buttons, the filter
 * screen and the empty state. Tests reach the list through OneWaySearchTest.pickCity and
 * searchFlights, then read it with column and texts. Those two build every row from the adapter
 * with getView rather than from laid-out children. The helpers are package-static and used by the
 * booking and payment tests too, so those tests rely on their output: one string per row, or texts
 * joined by single spaces.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.serializable.flight.Flight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The one-way flight list, its days, sorting and filter. */
@RunWith(RobolectricTestRunner.class)
public class OneWayFlightListTest {

	@Test
	public void theListShowsTheDaysFlightsAndThoseOfTheNextAndPreviousDay() throws Exception {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "上海虹桥");
		FlyResultActivity list = searchFlights(search);
		ListView rows = (ListView) list.findViewById(R.id.flyListview);

		assertEquals("北京-上海虹桥", text(list, R.id.top_title));
		// Row 3, CA1519, shows addOneText, and row 0 does not.
		assertEquals(List.of("CA1501", "MU5138", "HU7603", "CA1519"), column(rows, R.id.fr_fly_flightno));
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("国际航空公司 08:00 首都国际机场 10:10 虹桥国际机场 经济舱 L 6.0 740 3.0 718",
				texts(first, R.id.fr_fly_linegs, R.id.fr_fly_gotime, R.id.fr_fly_goairport, R.id.fr_fly_totime,
						R.id.fr_fly_toairport, R.id.fr_fly_zcw, R.id.fr_fly_cabin, R.id.fr_fly_cwzq, R.id.fr_fly_pj,
						R.id.fr_fly_fd, R.id.fr_fly_jsj));
		assertEquals(View.GONE, first.findViewById(R.id.addOneText).getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.addOneText).getVisibility());

		Calendar day = Calendar.getInstance();
		// The first ten characters of fr_date are the day in yyyy-MM-dd. The next-day button
		// should move the first flight's getSDate to that day plus one.
		day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(list, R.id.fr_date).substring(0, 10)));
		day.add(Calendar.DAY_OF_MONTH, 1);
		list.findViewById(R.id.fr_next).performClick();
		String next = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// The list reloads after the tap, so the first row's date is waited for rather than read
		// at once.
		AppHost.waitFor(() -> next.equals(((Flight) rows.getAdapter().getItem(0)).getSDate()), "the next day's flights");
		assertTrue(text(list, R.id.fr_date).startsWith(next));
		assertEquals(List.of("CA1501", "MU5138", "HU7603", "CA1519"), column(rows, R.id.fr_fly_flightno));

		// One day back is the day first searched, again with four flights.
		day.add(Calendar.DAY_OF_MONTH, -1);
		list.findViewById(R.id.fr_last).performClick();
		String back = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		AppHost.waitFor(() -> back.equals(((Flight) rows.getAdapter().getItem(0)).getSDate()), "the day before's flights");
		assertEquals(4, rows.getAdapter().getCount());
	}

	@Test
	public void theListSortsByTimePriceAndRebate() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "上海虹桥");
		FlyResultActivity list = searchFlights(search);

		// Each sort button turns the order round on its second tap.
		assertEquals(List.of("22:30", "13:20", "09:00", "08:00"), sort(list, R.id.buttom_sj, R.id.fr_fly_gotime));
		// The first tap of the time button gives 22:30 down to 08:00, latest first, and the second
		// tap gives earliest first.
		assertEquals(List.of("08:00", "09:00", "13:20", "22:30"), sort(list, R.id.buttom_sj, R.id.fr_fly_gotime));
		// Prices come back from the list's store as whole yuan.
		assertEquals(List.of("740", "740", "740", "930"), sort(list, R.id.buttom_pj, R.id.fr_fly_pj));
		// Unlike time, price sorts ascending on the first tap. The three 740 rows tie.
		assertEquals(List.of("930", "740", "740", "740"), sort(list, R.id.buttom_pj, R.id.fr_fly_pj));
		// Rebate also sorts ascending first: 2.0, then 2.5, then the two 3.0 rows.
		assertEquals(List.of("2.0", "2.5", "3.0", "3.0"), sort(list, R.id.buttom_fd, R.id.fr_fly_fd));
		assertEquals(List.of("3.0", "3.0", "2.5", "2.0"), sort(list, R.id.buttom_fd, R.id.fr_fly_fd));
	}

	@Test
	public void theFilterKeepsTheFlightsOfTheTimeRangeOrAirlineChosen() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "上海虹桥");
		FlyResultActivity list = searchFlights(search);
		ListView rows = (ListView) list.findViewById(R.id.flyListview);

		// Confirming with nothing chosen keeps all four flights.
		filter(list).findViewById(R.id.activity_px_ok).performClick();
		assertEquals(4, rows.getAdapter().getCount());
		FlyresultPXActivity filter = filter(list);
		((CheckBox) filter.findViewById(R.id.activity_px_b)).setChecked(true);
		// The activity_px_b time range keeps only CA1501 and MU5138.
		filter.findViewById(R.id.activity_px_ok).performClick();
		assertEquals(List.of("CA1501", "MU5138"), column(rows, R.id.fr_fly_flightno));

		filter = filter(list);
		// Only CA1501 and CA1519 come back, and CA1519 lies outside the earlier time range, so a
		// new filter does not carry the last one's choice.
		filter.findViewById(R.id.activity_px_hkgs).performClick();
		ListView airlines = (ListView) filter.findViewById(R.id.activity_px_lv);
		for (int i = 0; i < airlines.getAdapter().getCount(); i++) {
			View airline = airlines.getAdapter().getView(i, null, airlines);
			if ("国际航空公司".equals(((TextView) airline.findViewById(R.id.px_dialog_airline)).getText().toString())) {
				((CheckBox) airline.findViewById(R.id.px_dialog_ok)).setChecked(true);
			}
		}
		filter.findViewById(R.id.activity_px_ok).performClick();
		assertEquals(List.of("CA1501", "CA1519"), column(rows, R.id.fr_fly_flightno));
		// Row 1 of the filtered list is CA1519, and the fares intent carries CA1519, so taps map
		// to filtered rows, not to the original positions.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent fares = AppHost.waitForStarted();
		assertEquals("CA1519", ((Flight) fares.getSerializableExtra("flight")).getFlightNo());

		// Confirming an untouched filter screen restores all four flights.
		filter(list).findViewById(R.id.activity_px_ok).performClick();
		assertEquals(List.of("CA1501", "MU5138", "HU7603", "CA1519"), column(rows, R.id.fr_fly_flightno));
	}

	@Test
	public void aDayWithoutFlightsShowsTheEmptyStateAndTheNextDayItsFlights() throws Exception {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "厦门");
		// Beijing to Xiamen is flown on Mondays, Wednesdays, Fridays and Sundays.
		int days = 2;
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar numbers Sunday as 1 through Saturday as 7, so an odd day that is not Sunday is
		// a Tuesday, Thursday or Saturday. For example, if two days out is a Monday (2), the loop
		// moves to Tuesday (3) and days goes from 2 to 3. The day after is then a flown day.
		while (day.get(Calendar.DAY_OF_WEEK) % 2 != 1 || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		// pickDate takes an offset from today, which is why days counts from today.
		OneWaySearchTest.pickDate(search, R.id.flight_datebtn, days);
		search.findViewById(R.id.flight_searchbtn).performClick();
		FlyResultActivity list = AppHost.open(AppHost.waitForStarted());
		// The empty layout shows in place of the hidden list.
		AppHost.waitForView(list, R.id.no_flight_lay);
		assertEquals(View.GONE, list.findViewById(R.id.flyListview).getVisibility());

		list.findViewById(R.id.fr_next).performClick();
		// The next day is a flown day, and it has the single flight MF8102.
		ListView rows = AppHost.waitForView(list, R.id.flyListview);
		assertEquals(List.of("MF8102"), column(rows, R.id.fr_fly_flightno));
		assertEquals(View.GONE, list.findViewById(R.id.no_flight_lay).getVisibility());
	}

	/** Taps search and opens the flight list once its rows show. */
	static FlyResultActivity searchFlights(Activity search) {
		search.findViewById(R.id.flight_searchbtn).performClick();
		FlyResultActivity list = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) list.findViewById(R.id.flyListview);
		// The adapter may be set before the search results fill it, so both null and a zero count
		// are waited out.
		AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, "the flights");
		return list;
	}

	/** Taps the sort button and gives the column of the rows in their new order. */
	private static List<String> sort(FlyResultActivity list, int button, int column) {
		// The column is read straight after the tap with no wait, so sorting must take effect at
		// once.
		list.findViewById(button).performClick();
		return column((ListView) list.findViewById(R.id.flyListview), column);
	}

	private static FlyresultPXActivity filter(FlyResultActivity list) {
		// buttom_sx opens the filter screen, and every call opens a new one.
		list.findViewById(R.id.buttom_sx).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/** The text of one view of every row, as the list shows them. */
	static List<String> column(ListView rows, int id) {
		// Each row is built with getView(i, null, rows), so rows that are off screen are counted
		// too.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static String texts(View row, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// A space goes before each text once the builder is non-empty. For example, 上海-东京 and
			// ￥2230 give "上海-东京 ￥2230".
			texts.append(texts.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	/**
	 * The view must be a TextView; any other view throws ClassCastException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
