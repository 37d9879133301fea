/*
 * Robolectric tests of the passengers screen reached from the personal tab. Each test saves a
 * login, or registers a new account through UserService, and opens the screen with passengers().
 * It then downloads the account's passengers with download(), or adds and edits them through forms
 * opened for result. Outcomes are checked in the list's name column and, through serverNames, in
 * the list that PassagerService fetches from the server. Some tests change the service singleton's
 * url or the Sign in its loginParam to make the server unreachable or refuse a call. @Before
 * empties the device's passenger table.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.OneWayBookingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Accounts;

import com.weldelia.app.AppHost;
import com.weldelia.app.BackendStandIn;
import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account's passengers, from the personal tab: download and search, add, edit, delete one or several. */
@RunWith(RobolectricTestRunner.class)
public class PassengersTest {

	/**
	 * Runs before every test, so no test sees passengers that an earlier one stored on the device.
	 */
	@Before
	public void noPassengersStoredOnTheDevice() {
		// The passenger table keeps one handle for the process, across tests: start as a new install.
		PersonDBHelper.newInstance(RuntimeEnvironment.getApplication()).deleteAllPerson();
	}

	@Test
	public void theAccountsPassengersAreDownloadedAndSearchedByNameOrCardNumber() throws Exception {
		// This account's passengers on the server are the two names the list shows after download.
		AppHost.saveLogin("zhangsan", "123456");
		PassengerActivity screen = passengers();
		// Before the first download the download icon shows; afterwards the refresh icon replaces
		// it.
		assertTrue(screen.findViewById(R.id.downloadImg).isShown());
		ListView list = download(screen);
		assertEquals(List.of("张三", "李小红"), names(list));
		assertTrue(screen.findViewById(R.id.freshImg).isShown());

		// The search box filters the downloaded list by part of a name or by part of a card
		// number.
		type(screen, R.id.find_nameandnum, "李");
		assertEquals(List.of("李小红"), names(list));
		type(screen, R.id.find_nameandnum, "074514");
		assertEquals(List.of("张三"), names(list));
	}

	@Test
	public void anAddedPassengerShowsInTheListAndIsTheAccountsOnTheServer() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		// Nothing downloaded yet.
		PassengerActivity screen = passengers();
		// A passenger added on the device shows without a download.
		addPassenger(screen, "王小明", "310104198506120027");
		ListView list = screen.findViewById(R.id.passenger_listview);
		assertEquals(List.of("王小明"), names(list));

		// Downloading afterwards still gives the one passenger, which shows that the add reached
		// the server.
		download(screen);
		assertEquals(List.of("王小明"), names(list));
	}

	@Test
	public void anEmptyNameABadIdCardNumberAndACardTheAccountHasAreRefused() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		PassengerActivity screen = passengers();
		// R.id.l is the button that opens the add form, as addPassenger also uses it.
		screen.findViewById(R.id.l).performClick();
		AddPassengerActivity add = AppHost.openForResult(AppHost.waitForStarted(), screen);
		type(add, R.id.edit_num, "310104198506120027");
		refuses(add, R.id.top_home, "请输入姓名");
		type(add, R.id.edit_name, "钱多");
		// Seventeen digits, one fewer than the ID card number used in the tests, is refused.
		type(add, R.id.edit_num, "31010419850612002");
		refuses(add, R.id.top_home, "请输入正确的证件号码");

		type(add, R.id.edit_num, "310104198506120027");
		// A valid form closes; the list screen is resumed and then gets the form's result, in that
		// order, as in addPassenger.
		add.findViewById(R.id.top_home).performClick();
		AppHost.comeBack(screen);
		AppHost.returnResult(add, screen);
		// The server keeps one passenger per card number.
		addPassenger(screen, "钱少", "310104198506120027");
		// The refusal is reported by toast, and the list keeps only the first passenger.
		AppHost.waitForToast("保存失败，请稍后重试");
		assertEquals(List.of("钱多"), names(screen.findViewById(R.id.passenger_listview)));

		// No server answers.
		String url = PassagerService.getInstance().url;
		// Port 1 on the loopback address has nothing listening, so the call fails to connect.
		PassagerService.getInstance().url = "http://127.0.0.1:1/app/PassagerService.asmx";
		ShadowToast.reset();
		addPassenger(screen, "孙多", "440306199208151236");
		// The address is set back right after the tap, so later calls through this singleton reach
		// the server again.
		PassagerService.getInstance().url = url;
		AppHost.waitForToast("保存失败，请稍后重试");
		assertEquals(List.of("钱多"), names(screen.findViewById(R.id.passenger_listview)));
	}

	@Test
	public void anEditedPassengerShowsChangedHereAndOnTheServer() throws Exception {
		// Each test that needs an empty account registers its own mobile number, so their
		// passengers stay apart.
		newAccount("13600000001");
		PassengerActivity screen = passengers();
		UpdatePassengerActivity edit = editOnlyPassenger(screen, "赵燕", "440306199208151236");
		ListView list = screen.findViewById(R.id.passenger_listview);
		// The edit form opens filled with the passenger's card number.
		assertEquals("440306199208151236", OneWayFlightListTest.text(edit, R.id.cardNum));
		type(edit, R.id.name, "赵艳");
		edit.findViewById(R.id.top_home).performClick();
		AppHost.waitForToast("修改成功");
		AppHost.comeBack(screen);
		AppHost.returnResult(edit, screen);
		// The list shows the new name from the form's result, before any download.
		assertEquals(List.of("赵艳"), names(list));

		download(screen);
		assertEquals(List.of("赵艳"), names(list));
	}

	@Test
	public void anEditWithAnEmptyNameABadIdCardNumberOrThatTheServerRefusesIsNotSaved() throws Exception {
		newAccount("13600000003");
		UpdatePassengerActivity edit = editOnlyPassenger(passengers(), "孙丽", "310104198506120027");
		// A name of one space is refused like an empty one.
		type(edit, R.id.name, " ");
		refuses(edit, R.id.top_home, "请输入姓名");
		type(edit, R.id.name, "孙莉");
		// Sixteen digits is refused.
		type(edit, R.id.cardNum, "3101041985061200");
		refuses(edit, R.id.top_home, "请输入正确的证件号码");

		// A session the server no longer knows.
		PassagerService.getInstance().loginParam.put("Sign", "expired");
		type(edit, R.id.cardNum, "310104198506120027");
		edit.findViewById(R.id.top_home).performClick();
		AppHost.waitForToast("保存失败，请稍后重试");
	}

	@Test
	public void passengersDeletedOneByLongPressOrSeveralTogetherAreGoneHereAndOnTheServer() throws Exception {
		newAccount("13600000002");
		PassengerActivity screen = passengers();
		String[] names = { "甲一", "乙二", "丙三", "丁四" };
		for (int i = 0; i < names.length; i++) {
			// The four passengers go straight to the server with passport numbers E10000000 to
			// E10000003, and come to the device only by the download below.
			PassagerService.getInstance().AddPassager(names[i], "E1000000" + i, "护照");
		}
		ListView list = download(screen);
		assertEquals(List.of("甲一", "乙二", "丙三", "丁四"), names(list));

		// The long-press listener is called directly, for row 1 (乙二).
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete updates the list asynchronously, so the test polls for the new contents
		// before it checks the server.
		AppHost.waitFor(() -> names(list).equals(List.of("甲一", "丙三", "丁四")), "the list without 乙二");
		assertEquals(List.of("甲一", "丙三", "丁四"), serverNames());

		// The manage button opens the batch delete screen with tick boxes, listing the same three
		// passengers.
		screen.findViewById(R.id.manager_btn).performClick();
		ChangePassengerActivity change = AppHost.open(AppHost.waitForStarted());
		ListView ticks = change.findViewById(R.id.deletelist);
		assertEquals(List.of("甲一", "丙三", "丁四"), names(ticks));
		type(change, R.id.find_nameandnum, "丙");
		// Filtering finishes only when the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("丙三"), names(ticks));
		// The filter changes the rows laid out, not only the adapter: one child view is left.
		assertEquals(1, ticks.getChildCount());
		type(change, R.id.find_nameandnum, "");
		shadowOf(Looper.getMainLooper()).idle();
		// Rows 0 and 2 (甲一 and 丁四) are ticked through views built by the adapter, after the filter
		// has been cleared.
		ticks.getAdapter().getView(0, null, ticks).findViewById(R.id.choose_check).performClick();
		ticks.getAdapter().getView(2, null, ticks).findViewById(R.id.choose_check).performClick();
		change.findViewById(R.id.top_home).performClick();
		// btn3 of the confirmation dialog carries out the batch delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
		AppHost.waitFor(() -> names(ticks).equals(List.of("丙三")), "the list without 甲一 and 丁四");
		change.findViewById(R.id.top_return).performClick();
		AppHost.comeBack(screen);
		// Back on the list screen, the list and the server both show only the passenger left.
		assertEquals(List.of("丙三"), names(list));
		assertEquals(List.of("丙三"), serverNames());
	}

	@Test
	public void aDeleteTheServerRefusesSaysSoAndTouchesNoOtherPassenger() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		PassengerActivity screen = passengers();
		ListView list = download(screen);
		// A session the server no longer knows.
		PassagerService.getInstance().loginParam.put("Sign", "expired");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitForToast("删除失败，请稍后重试");
		// After the refusal, the first passenger is still listed.
		assertEquals(List.of("张三"), names(list));
		// The passengers kept on the device, as the batch delete lists them.
		screen.findViewById(R.id.manager_btn).performClick();
		ChangePassengerActivity change = AppHost.open(AppHost.waitForStarted());
		assertEquals(List.of("张三"), names(change.findViewById(R.id.deletelist)));
	}

	/** The personal tab of the saved login, then its passengers. */
	private static PassengerActivity passengers() {
		// leftLayout on the personal tab opens the passengers screen; waitForView waits until the
		// tab has laid it out.
		Activity personal = AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal);
		AppHost.waitForView(personal, R.id.leftLayout).performClick();
		return AppHost.open(AppHost.waitForStarted());
	}

	/** A new account, registered as RegisterActivity does, with its login saved. */
	private static void newAccount(String mobile) throws Exception {
		// Registration needs the verification code the server sent, which is read back through
		// Accounts.lastCode.
		BackendStandIn.start();
		UserService.getInstance().SendVerificationCode(mobile);
		UserService.getInstance().AppRegister(mobile, "pass01", Accounts.lastCode(mobile), "", "");
		AppHost.saveLogin(mobile, "pass01");
	}

	/** Downloads the account's passengers with the icon showing (download or refresh) and gives the list once shown. */
	private static ListView download(PassengerActivity screen) {
		ListView list = screen.findViewById(R.id.passenger_listview);
		ListAdapter shown = list.getAdapter();
		screen.findViewById(screen.findViewById(R.id.downloadImg).isShown() ? R.id.downloadImg : R.id.freshImg).performClick();
		// A download puts a new adapter on the list, so the test waits until the adapter is no
		// longer the one held before the tap. A download that left the adapter in place would make
		// this wait run out.
		AppHost.waitFor(() -> list.getAdapter() != shown, "the account's passengers");
		return list;
	}

	/** Gives the account its one passenger, downloads it and taps it to edit. */
	private static UpdatePassengerActivity editOnlyPassenger(PassengerActivity screen, String name, String card) {
		// The passenger is put on the server first, so the download brings exactly it, as row 0.
		PassagerService.getInstance().AddPassager(name, card, "身份证");
		ListView list = download(screen);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return AppHost.openForResult(AppHost.waitForStarted(), screen);
	}

	/** Adds the passenger with an ID card; the add screen closes and the list shows again. */
	private static void addPassenger(PassengerActivity screen, String name, String card) {
		screen.findViewById(R.id.l).performClick();
		AddPassengerActivity add = AppHost.openForResult(AppHost.waitForStarted(), screen);
		type(add, R.id.edit_name, name);
		type(add, R.id.edit_num, card);
		add.findViewById(R.id.top_home).performClick();
		// A save the form accepts finishes it at once.
		assertTrue(add.isFinishing());
		AppHost.comeBack(screen);
		AppHost.returnResult(add, screen);
	}

	/** Saves the form with the button: it says why not and stays open. */
	static void refuses(Activity form, int save, String toast) {
		// A refused save shows the given toast and leaves the form open.
		form.findViewById(save).performClick();
		AppHost.waitForToast(toast);
		assertFalse(form.isFinishing());
	}

	private static List<String> names(ListView list) {
		// The names are read from each row's choose_name view, using the helper of
		// OneWayFlightListTest.
		return OneWayFlightListTest.column(list, R.id.choose_name);
	}

	/** The names of the account's passengers on the server, through the app's own service. */
	private static List<String> serverNames() {
		List<String> names = new ArrayList<String>();
		// The service's reply is scanned for each Name element in order, with a non-greedy match
		// so that one match never spans two passengers.
		Matcher name = Pattern.compile("<Name>(.*?)</Name>").matcher(PassagerService.getInstance().GetPassagerList("", ""));
		while (name.find()) {
			names.add(name.group(1));
		}
		return names;
	}
}
