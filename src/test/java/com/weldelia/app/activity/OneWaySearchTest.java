/*
 * Robolectric tests that drive the one-way flight search tab as a user would. Each step clicks a
 * button on the search activity, opens the started picker for result, taps a row or a cell, and
 * hands the result back. The tests then check the search form's text views, or the intent the
 * search button starts. pickCity and pickDate wrap that open, tap and return sequence and are not
 * private. The date picker keeps its month offsets in statics, so the test that moves them resets
 * them in a finally block.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.entity.date.CalendarView;
import com.weldelia.app.international.util.Static;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The flight tab's one-way search form, with its city and date pickers. */
@RunWith(RobolectricTestRunner.class)
public class OneWaySearchTest {

	@Test
	public void aSearchTakesTheCitiesDateAndCabinPickedToTheFlightList() {
		// AppHost.toTabs reaches the tab host, and currentTab gives the activity of the tab shown,
		// which here is the flight search.
		Activity search = AppHost.currentTab(AppHost.toTabs());
		pickCity(search, R.id.flight_btngo, "广州");
		pickCity(search, R.id.flight_btntoo, "北京");
		// Four days ahead may fall in next month; pickDate handles that by swiping the picker to
		// the following month.
		Calendar day = pickDate(search, R.id.flight_datebtn, 4);
		search.findViewById(R.id.flight_cabinbtn).performClick();
		// The second entry of the cabin dialog is the one the form shows as 公务舱 and sends as cabin
		// code C.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("广州", text(search, R.id.flight_etgo));
		assertEquals("北京", text(search, R.id.flight_etto));
		// The form shows month and day padded to two digits: month 3, day 5 shows as 03月05日.
		assertEquals(String.format("%02d月%02d日", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
				text(search, R.id.flight_tvgodate));
		assertEquals("公务舱", text(search, R.id.flight_tvcabin));
		search.findViewById(R.id.flight_searchbtn).performClick();
		// waitForStarted gives the next intent the app started, which here is the search button's.
		Intent list = AppHost.waitForStarted();
		assertEquals(FlyResultActivity.class.getName(), list.getComponent().getClassName());
		// The intent carries the airport codes, not the names shown: 广州 goes as CAN and 北京 as PEK.
		assertEquals("CAN", list.getStringExtra("citygo"));
		assertEquals("PEK", list.getStringExtra("cityto"));
		assertEquals("C", list.getStringExtra("cabin"));
		// Only the day is padded in the date extra: month 3, day 5 of a year Y gives Y-3-05.
		assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
				+ String.format("%02d", day.get(Calendar.DAY_OF_MONTH)), list.getStringExtra("dategn"));
	}

	@Test
	public void theCityPickerFindsCitiesByNameCodeOrPinyinJumpsByLetterAndShowsTheNewestPicksFirst() throws Exception {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		search.findViewById(R.id.flight_btngo).performClick();
		CityActivity cities = AppHost.openForResult(AppHost.waitForStarted(), search);
		ListView all = (ListView) cities.findViewById(R.id.listView);
		View letters = cities.findViewById(R.id.myletterlistview);
		// The bar lists 历史, 热门 and A to Z: X is its 26th entry of 28.
		float y = (25 + 0.5f) * letters.getHeight() / 28;
		// A press alone, at x = 1, is enough for the bar to select a section; no move or up event
		// follows.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		// The jump to the section is not immediate, so the test polls until the list has a
		// selected row.
		AppHost.waitFor(() -> all.getSelectedItemPosition() >= 0, "a row of the X section");
		// The selected row is the section's header, whose map has a key entry rather than a city
		// name.
		assertEquals("X", ((Map<?, ?>) all.getSelectedItem()).get("key"));
		// The letter overlay shows the same section as the list.
		assertEquals("X", text(cities, R.id.tvLetter));

		// A first tap on the search box before the first search.
		cities.findViewById(R.id.city_etsos).performClick();
		// The same city must be found by its Chinese name, its code in lower case and its pinyin,
		// and each query must narrow the results to exactly one row.
		for (String typed : new String[] { "成都", "ctu", "chengdu" }) {
			// The box is tapped before each query, the way a user returns to it.
			cities.findViewById(R.id.city_etsos).performClick();
			((EditText) cities.findViewById(R.id.city_etsos)).setText(typed);
			ListView found = (ListView) cities.findViewById(R.id.listViewall);
			AppHost.waitFor(() -> found.getAdapter().getCount() == 1, "one city for " + typed);
			assertEquals("成都", ((Map<?, ?>) found.getAdapter().getItem(0)).get("CityNameC"));
			cities.findViewById(R.id.btn_delete_copy).performClick();
		}
		// The history keeps the time of a pick to the second: these two come a second apart, after
		// any earlier pick.
		Thread.sleep(1100);
		// The first pick comes straight from the full list; the second, below, comes from the
		// search results, so both paths write history.
		clickRow(all, "上海虹桥");
		AppHost.returnResult(cities, search);
		// The second pause puts the next pick a whole second later, so the history's order by time
		// is unambiguous.
		Thread.sleep(1100);
		search.findViewById(R.id.flight_btntoo).performClick();
		cities = AppHost.openForResult(AppHost.waitForStarted(), search);
		cities.findViewById(R.id.city_etsos).performClick();
		((EditText) cities.findViewById(R.id.city_etsos)).setText("chengdu");
		ListView found = (ListView) cities.findViewById(R.id.listViewall);
		AppHost.waitFor(() -> found.getAdapter().getCount() == 1, "成都");
		// A search result row is tapped the same way as a row of the full list.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		AppHost.returnResult(cities, search);
		assertEquals("上海虹桥", text(search, R.id.flight_etgo));
		assertEquals("成都", text(search, R.id.flight_etto));

		search.findViewById(R.id.flight_btngo).performClick();
		cities = AppHost.openForResult(AppHost.waitForStarted(), search);
		// The history section opens the list with its header and then the picks newest first: 成都,
		// picked second, comes before 上海虹桥. rows reads the key of a header and the city name of
		// any other row.
		assertEquals(List.of("历史", "成都", "上海虹桥"), rows((ListView) cities.findViewById(R.id.listView), 3));
	}

	@Test
	public void aMonthOfNextYearPickedAfterSwipingIsShownInThatYearAndSwipingGoesOnFromIt() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		search.findViewById(R.id.flight_datebtn).performClick();
		DateActivity dates = AppHost.openForResult(AppHost.waitForStarted(), search);
		// The year is computed at run time, so the test holds in any year.
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		try {
			// Twelve swipes up show this month of next year.
			for (int i = 0; i < 12; i++) {
				swipeUp(dates);
			}
			// The month button opens the month grid of the picker, which is shown after the twelve
			// swipes.
			dates.findViewById(R.id.date_month).performClick();
			GridView months = (GridView) dates.findViewById(R.id.griddate_month);
			// The months run from this one to December, then through next year: March of next year.
			int march = 12 - Calendar.getInstance().get(Calendar.MONTH) + 2;
			months.performItemClick(months.getAdapter().getView(march, null, months), march, march);
			// The month is compared without padding, as year-3.
			assertEquals(nextYear + "-3", shownMonth(dates));
			// One more swipe must go on from the picked month, not from the month reached by the
			// twelve swipes.
			swipeUp(dates);
			assertEquals(nextYear + "-4", shownMonth(dates));
		} finally {
			// The picker keeps its offsets in statics, which the other tests' pickers start from.
			ReflectionHelpers.setStaticField(DateActivity.class, "jumpMonth", 0);
			// This Static is the one of the international util package, which the picker also uses
			// for its year offset.
			Static.year = 0;
		}
	}

	/**
	 * The fling is fed to the activity's gesture callback directly: a press at y 300 and a release
	 * at y 100 with a negative vertical speed, which is an upward swipe that shows the next month.
	 */
	private static void swipeUp(DateActivity dates) {
		dates.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), 0, -1000);
	}

	/**
	 * The month shown is read from the adapter of the flipper's first grid, in the year-month form
	 * the tests compare against.
	 */
	private static String shownMonth(DateActivity dates) {
		GridView grid = (GridView) ((ViewFlipper) dates.findViewById(R.id.flipper)).getChildAt(0);
		CalendarView month = (CalendarView) grid.getAdapter();
		return month.getShowYear() + "-" + month.getShowMonth();
	}

	@Test
	public void theSwapExchangesTheCitiesShownAlsoAfterACityIsPickedBetweenTwoSwaps() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		pickCity(search, R.id.flight_btngo, "广州");
		pickCity(search, R.id.flight_btntoo, "北京");
		search.findViewById(R.id.flight_btnexchange).performClick();
		assertEquals("北京 广州", text(search, R.id.flight_etgo) + " " + text(search, R.id.flight_etto));
		// After the first swap the departure is 北京, and this pick replaces it. The second swap
		// must then exchange the values now shown (上海虹桥 and 广州), not the pair first picked.
		pickCity(search, R.id.flight_btngo, "上海虹桥");
		search.findViewById(R.id.flight_btnexchange).performClick();
		assertEquals("广州 上海虹桥", text(search, R.id.flight_etgo) + " " + text(search, R.id.flight_etto));
	}

	@Test
	public void theSameCityTwiceIsRefused() {
		Activity search = AppHost.currentTab(AppHost.toTabs());
		// Only the arrival is picked, so the refusal depends on the departure the tab starts with
		// also being 北京.
		pickCity(search, R.id.flight_btntoo, "北京");
		// Earlier toasts are cleared so that waitForToast cannot match one from an earlier step.
		ShadowToast.reset();
		search.findViewById(R.id.flight_searchbtn).performClick();
		AppHost.waitForToast("出发城市和到达城市不能相同！");
		// A refused search starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Picks the city from the picker's list (its hot section, where it is one) as a user taps it. */
	static void pickCity(Activity search, int button, String name) {
		// Only a row whose Chinese name matches exactly is tapped; clickRow fails the test when no
		// row has that name.
		search.findViewById(button).performClick();
		CityActivity cities = AppHost.openForResult(AppHost.waitForStarted(), search);
		clickRow((ListView) cities.findViewById(R.id.listView), name);
		AppHost.returnResult(cities, search);
	}

	/** Picks the day that many days from today in the date picker's month grid. */
	static Calendar pickDate(Activity search, int button, int daysFromToday) {
		Calendar day = Calendar.getInstance();
		// Adding days can roll over into the next month or year, which Calendar handles.
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		search.findViewById(button).performClick();
		DateActivity dates = AppHost.openForResult(AppHost.waitForStarted(), search);
		// The flipper holds the one grid of the month shown, with the first days of the next one.
		GridView grid = (GridView) ((ViewFlipper) dates.findViewById(R.id.flipper)).getChildAt(0);
		CalendarView month = (CalendarView) grid.getAdapter();
		// getStartPositon is the cell of day 1 of the month shown, and getEndPosition is the cell
		// of its last day, after which the next month's first days follow. If the target is in the
		// shown month, its cell is start + day − 1; for example, start 3 and day 10 give cell 12.
		// Otherwise the cell is end + day; for example, end 33 and day 2 give cell 35.
		int cell = Integer.parseInt(month.getShowMonth()) == day.get(Calendar.MONTH) + 1
				? month.getStartPositon() + day.get(Calendar.DAY_OF_MONTH) - 1
				: month.getEndPosition() + day.get(Calendar.DAY_OF_MONTH);
		// A next-month day past the cells the grid holds is reached by swiping and counting from
		// the new month's start instead.
		if (cell >= month.getCount()) {
			// An upward swipe shows the next month.
			swipeUp(dates);
			grid = (GridView) ((ViewFlipper) dates.findViewById(R.id.flipper)).getChildAt(0);
			cell = ((CalendarView) grid.getAdapter()).getStartPositon() + day.get(Calendar.DAY_OF_MONTH) - 1;
		}
		// performItemClick needs a row view, so one is built from the adapter for the cell.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		// returnResult delivers the picker's result to the search activity, which updates its date
		// text.
		AppHost.returnResult(dates, search);
		return day;
	}

	/**
	 * Rows are scanned in order and the first match is tapped. Header rows have no CityNameC
	 * entry, so they never match.
	 */
	private static void clickRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("CityNameC"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The first rows of the picker: section titles and city names. */
	private static List<String> rows(ListView list, int count) {
		// Reads the first count rows, so the adapter must hold at least that many.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			rows.add(String.valueOf(row.get("key") != null ? row.get("key") : row.get("CityNameC")));
		}
		return rows;
	}

	/**
	 * The text of any TextView, or of a subclass such as EditText, by its id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
