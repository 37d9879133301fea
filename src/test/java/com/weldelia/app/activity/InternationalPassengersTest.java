/*
 * Checks the international passenger screens: the list of the account's passengers with its search
 * and paging, deletion by long press, and the batch delete screen the list opens. Before each test
 * the on-device passenger table is emptied. Each test then logs in or takes the device's anonymous
 * account, stores passengers on the server through InterPersonService with save, and opens the
 * list screen by intent through passengers. It compares the names shown, read by names, with the
 * expected ones and, after a delete, with what serverNames reads back from the service.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.international.activity.GuojiChangePassengerActivity;
import com.weldelia.app.international.activity.GuojiMyPersonActivity;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.serializable.order.GuojiPersonResponse;
import com.weldelia.app.international.webservice.InterPersonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The account's international passengers (GuojiMyPersonActivity, started by intent) and the batch delete. */
@RunWith(RobolectricTestRunner.class)
public class InternationalPassengersTest {

	@Before
	public void noPassengersStoredOnTheDevice() {
		// The passenger table keeps one handle for the process, across tests: start as a new install.
		GuojiPersonDBHelper.newInstance(RuntimeEnvironment.getApplication()).deleteAllPerson();
	}

	@Test
	public void theListShowsTheServersPassengersAndASearchFindsByNameOrCardNumber() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		AppHost.toTabs();
		GuojiMyPersonActivity screen = passengers();
		ListView list = screen.findViewById(R.id.passenger_listview);
		// The three come from the server in its order for this account.
		assertEquals(List.of("ZHANG/SAN", "LI/MEI", "CHEN/HUA"), names(list.getAdapter()));

		// The lower-case query finds the upper-case name, so the search matches regardless of
		// case.
		search(screen, "li/");
		AppHost.waitFor(() -> List.of("LI/MEI").equals(names(list.getAdapter())), "LI/MEI alone");
		// H1029 is part of a card number, not of any name, so this search goes by card number.
		search(screen, "H1029");
		AppHost.waitFor(() -> List.of("CHEN/HUA").equals(names(list.getAdapter())), "CHEN/HUA alone");

		// Going back from the list screen lands on the tabs with the personal center as the
		// current tab: open gives the tab host and currentTab gives its inner screen.
		screen.findViewById(R.id.top_return).performClick();
		assertEquals(PersonalCenterActivity.class, AppHost.currentTab(AppHost.open(AppHost.waitForStarted())).getClass());
	}

	@Test
	public void theEndOfTheListLoadsTheNextPage() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		// %02d and %08d pad the index, so the names P01 to P25 keep the same width and order, and
		// each card number is distinct.
		for (int i = 1; i <= 25; i++) {
			save("wangwu", String.format("PAGE/P%02d", i), String.format("P%08d", i));
		}
		AppHost.toTabs();
		ListView list = passengers().findViewById(R.id.passenger_listview);
		// Twenty rows is the first page; the other five come only with the next one.
		assertEquals(20, list.getAdapter().getCount());

		// Position 19 is the last row of the first page.
		list.setSelection(19);
		AppHost.waitFor(() -> list.getLastVisiblePosition() == 19, "the end of the list");
		// As in the orders list, the scroll listener is fetched by reflection and told the scroll
		// went idle, because setSelection reports no scroll state.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 25, "the next page");
		// Index 24 is the 25th and last passenger saved.
		assertEquals("PAGE/P25", ((GuojiPerson) list.getAdapter().getItem(24)).getName());
	}

	@Test
	public void aLongPressDeletesThePassengerHereAndOnTheServer() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		// LI/ER is saved next to the account's existing LI/SI, so row 0 is the server's own
		// passenger.
		save("lisi", "LI/ER", "E99887766");
		AppHost.toTabs();
		GuojiMyPersonActivity screen = passengers();
		ListView list = screen.findViewById(R.id.passenger_listview);
		assertEquals(List.of("LI/SI", "LI/ER"), names(list.getAdapter()));

		// The long-click listener is called directly with row 0's view, and the confirm dialog it
		// raises is accepted with its positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> names(list.getAdapter()).equals(List.of("LI/ER")), "the list without LI/SI");
		// serverNames asks the service again, so the delete must have reached the server, not only
		// the shown list.
		assertEquals(List.of("LI/ER"), serverNames("lisi"));
	}

	@Test
	public void severalTickedPassengersAreDeletedTogether() throws Exception {
		// Not logged in: the device's own account.
		AppHost.toTabs();
		// The anonymous account's name is the one used by the saves and by the server check.
		String account = AppHost.waitForAnonymousAccount();
		save(account, "ZHAO/YI", "E10000001");
		save(account, "ZHAO/ER", "E10000002");
		save(account, "ZHAO/SAN", "E10000003");
		GuojiMyPersonActivity screen = passengers();
		// This button opens the batch delete screen, which lists the same three passengers.
		screen.findViewById(R.id.carPersonBtn).performClick();
		GuojiChangePassengerActivity change = AppHost.open(AppHost.waitForStarted());
		ListView list = change.findViewById(R.id.deletelist);
		assertEquals(List.of("ZHAO/YI", "ZHAO/ER", "ZHAO/SAN"), names(list.getAdapter()));
		// type gives the search field focus and the text, and idling lets the filter's result
		// reach the list.
		type(change, R.id.find_nameandnum, "SAN");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ZHAO/SAN"), names(list.getAdapter()));
		// The child count checks the views laid out, not only the adapter, so the filtered list
		// really shows a single row.
		assertEquals(1, list.getChildCount());
		// Clearing the search brings back all three rows, so positions 0 and 2 are ZHAO/YI and
		// ZHAO/SAN again.
		type(change, R.id.find_nameandnum, "");
		shadowOf(Looper.getMainLooper()).idle();

		list.getAdapter().getView(0, null, list).findViewById(R.id.choose_check).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.choose_check).performClick();
		change.findViewById(R.id.top_home).performClick();
		// The dialog that top_home raises is confirmed with its btn3.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
		AppHost.waitFor(() -> names(list.getAdapter()).equals(List.of("ZHAO/ER")), "the list without ZHAO/YI and ZHAO/SAN");
		assertEquals(List.of("ZHAO/ER"), serverNames(account));
	}

	/** The list screen, once it shows what it downloaded. */
	private static GuojiMyPersonActivity passengers() {
		// The screen is opened straight from an intent, without a tab, and the wait ends once the
		// list has an adapter.
		GuojiMyPersonActivity screen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), GuojiMyPersonActivity.class));
		ListView list = screen.findViewById(R.id.passenger_listview);
		AppHost.waitFor(() -> list.getAdapter() != null, "the passenger list");
		return screen;
	}

	private static void search(GuojiMyPersonActivity screen, String text) {
		type(screen, R.id.find_nameandnum, text);
		((EditText) screen.findViewById(R.id.find_nameandnum)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Idling runs the work the search posted before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a passenger to the account as the add screen does (the app's own service). */
	private static void save(String userName, String name, String cardNo) {
		// The arguments follow the service's order: the account, the name, the card number, two
		// dates and two country codes, with the fixed "0" and "1" values left as they are.
		InterPersonService.getInstance().savePerson(userName, "0", name, "0", "0", "1", cardNo, "2030-01-01",
				"1990-01-01", "CN", "CN");
	}

	private static List<String> serverNames(String userName) {
		List<String> names = new ArrayList<String>();
		// The service's reply is JSON; Gson maps it to GuojiPersonResponse, and each
		// FrequentFlyer's name is collected in the order given.
		for (GuojiPersonResponse.ResponseBody.FrequentFlyer f : new Gson().fromJson(
				InterPersonService.getInstance().getPersonList(userName, "", "50", "1"), GuojiPersonResponse.class).ResponseBody.List) {
			names.add(f.FrequentFlyerName);
		}
		return names;
	}

	private static List<String> names(ListAdapter rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every item must be a GuojiPerson, or the cast throws.
			names.add(((GuojiPerson) rows.getItem(i)).getName());
		}
		return names;
	}
}
