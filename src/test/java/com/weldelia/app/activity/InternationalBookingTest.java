/*
 * Drives the international order form DingGuojidanActivity from an intent built by booking, after
 * a saved login and the launch to the tabs, with passengers ticked in GuojiChoosePassengerActivity
 * and handed back by AppHost.returnResult. serverPassengers reads the account's passengers back
 * from the server to check what the chooser, add and edit screens saved. Failures come from
 * pointing the shared InterOrderService instance at a port where no server answers, and a slow
 * order from heldBack, a socket relay that holds the server's reply until the test counts down a
 * latch. The device's passenger table is emptied before each test, since its handle lives across
 * tests.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.AccountTest.text;
import static com.weldelia.app.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.international.activity.GuojiChoosePassengerActivity;
import com.weldelia.app.international.activity.GuojiMadifyPersonActivity;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.entity.SegEntity;
import com.weldelia.app.international.serializable.order.GuojiPersonResponse;
import com.weldelia.app.international.webservice.InterOrderService;
import com.weldelia.app.international.webservice.InterPersonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The international order form (DingGuojidanActivity), started by intent with a flight as a
 * search result would hand it on: its passengers, the price check, the order, the fare rules.
 */
@RunWith(RobolectricTestRunner.class)
public class InternationalBookingTest {

	/** The day the flight leaves, a month ahead. */
	private static final LocalDate DAY = LocalDate.now().plusDays(30);

	@Before
	public void noPassengersStoredOnTheDevice() {
		// The passenger table keeps one handle for the process, across tests: start as a new install.
		GuojiPersonDBHelper.newInstance(RuntimeEnvironment.getApplication()).deleteAllPerson();
	}

	@Test
	public void aChosenPassengerIsBookedAndTheNewOrderOpensWaitingForAudit() throws Exception {
		// A fare of 1170 matches what the price check returns, so submitting books without a
		// confirm dialog; 1100 elsewhere makes the check differ.
		DingGuojidanActivity form = form("lisi", "654321", "1170");
		View segment = ((ViewGroup) form.findViewById(R.id.addflight)).getChildAt(0);
		assertEquals("北京-东京", text(form.findViewById(R.id.top_title)));
		assertEquals("CA925", text(segment.findViewById(R.id.success_airline)));
		assertEquals("中国国际航空", text(segment.findViewById(R.id.success_air)));
		// ISO dates read yyyy-MM-dd, so dropping the first five characters leaves MM-dd as the
		// segment shows it.
		assertEquals(DAY.toString().substring(5), text(segment.findViewById(R.id.success_time)));
		assertEquals(week(DAY), text(segment.findViewById(R.id.success_week)));
		assertEquals("08:30", text(segment.findViewById(R.id.success_atime)));
		assertEquals("11:50", text(segment.findViewById(R.id.success_btime)));
		assertEquals("1170", text(form.findViewById(R.id.yunjia)));
		assertEquals("175", text(form.findViewById(R.id.shui)));
		// The price is fare plus tax: 1170 + 175 = 1345.
		assertEquals("1345", text(form.findViewById(R.id.price)));

		choose(form, "LI/SI");
		assertEquals("1", text(form.findViewById(R.id.personNum)));
		// With one passenger ticked the payable amount reads 1347, two above the fare plus tax.
		assertEquals("1347", text(form.findViewById(R.id.success_paymoneny)));
		type(form, R.id.telephonelv, "13900139000");
		form.findViewById(R.id.order_submitbtn).performClick();

		OrderGuojidanActivity order = AppHost.open(AppHost.waitForStarted());
		// The new order number is GJ followed by twelve digits.
		assertTrue(text(order.findViewById(R.id.orderNum)).matches("GJ\\d{12}"));
		assertEquals("审核中", text(order.findViewById(R.id.orderstatus)));
		assertEquals("请审核后支付", text(order.findViewById(R.id.success_btnpay)));
		assertEquals("￥1347", text(order.findViewById(R.id.paymoneny)));
		assertEquals("13900139000", text(order.findViewById(R.id.mobile)));
		Map<?, ?> passenger = (Map<?, ?>) ((ListView) order.findViewById(R.id.success_personlv)).getAdapter().getItem(0);
		assertEquals("LI/SI", passenger.get("pname"));
		assertEquals("E11223344", passenger.get("pcard"));
		// Opening the order finishes the form, so going back does not return to it.
		assertTrue(form.isFinishing());
	}

	@Test
	public void aPassengerAddedInTheChooserComesBackTickedAndAnEditIsSavedOnTheServer() throws Exception {
		DingGuojidanActivity form = form("wangwu", "888888", "1170");
		form.findViewById(R.id.addPasseLay).performClick();
		// Built with its own controller instead of AppHost.open so the test can later run its
		// pause, stop, restart and resume itself, as when a screen it started closes.
		ActivityController<GuojiChoosePassengerActivity> chooserRun = Robolectric
				.buildActivity(GuojiChoosePassengerActivity.class, AppHost.waitForStarted()).setup();
		GuojiChoosePassengerActivity chooser = chooserRun.get();
		ListView list = chooser.findViewById(R.id.choose_lv);
		AppHost.waitFor(() -> list.getAdapter() != null, "the chooser's list");

		chooser.findViewById(R.id.addCarPersonLay).performClick();
		GuojiAddChoosePassengerActivity add = AppHost.open(AppHost.waitForStarted());
		type(add, R.id.edit_name, "WU/YI");
		type(add, R.id.edit_num, "E55667788");
		((Spinner) add.findViewById(R.id.edit_sex)).setSelection(1);
		// DatePickerDialog months start at 0, so month 4 is the fifth month; the server's birthday
		// below reads month 05.
		pickDate(add, R.id.borthdate, 1992, 4, 20);
		pickDate(add, R.id.card_valid, 2032, 0, 31);
		add.findViewById(R.id.top_home).performClick();
		// The add screen finishes only after saving, so waiting for it to finish waits for the
		// save.
		AppHost.waitFor(add::isFinishing, "the add screen closing once saved");

		// Bringing the chooser back to the front reloads its list, where the new passenger must
		// come first and ticked.
		chooserRun.pause().stop().restart().resume();
		GuojiPerson added = (GuojiPerson) list.getAdapter().getItem(0);
		assertEquals("WU/YI", added.getName());
		assertEquals(1, added.getIscheck());
		GuojiPersonResponse.ResponseBody.FrequentFlyer saved = serverPassengers("wangwu").get(0);
		assertEquals("WU/YI", saved.FrequentFlyerName);
		// Spinner position 1 is saved as sex "1".
		assertEquals("1", saved.Sex);
		assertEquals("1992-05-20", saved.Birthday);

		list.getAdapter().getView(0, null, list).findViewById(R.id.update_img).performClick();
		GuojiMadifyPersonActivity edit = AppHost.open(AppHost.waitForStarted());
		assertEquals("WU/YI", text(edit.findViewById(R.id.edit_name)));
		type(edit, R.id.edit_name, "WU/ER");
		((Spinner) edit.findViewById(R.id.spinner_card_type)).setSelection(2);
		edit.findViewById(R.id.top_home).performClick();
		AppHost.waitForToast("修改成功");
		chooserRun.pause().stop().restart().resume();
		assertEquals("WU/ER", ((GuojiPerson) list.getAdapter().getItem(0)).getName());
		assertEquals("WU/ER", serverPassengers("wangwu").get(0).FrequentFlyerName);
		assertEquals("港澳通行证", serverPassengers("wangwu").get(0).PassType);
		// What the edit left alone stays.
		assertEquals("1", serverPassengers("wangwu").get(0).Sex);
		// Still one passenger: the edit changed the saved one instead of adding another.
		assertEquals(1, serverPassengers("wangwu").size());
	}

	@Test
	public void aLongPressInTheChooserDeletesThePassengerOnTheServerAndATapOpensItsEdit() throws Exception {
		DingGuojidanActivity form = form("zhangsan", "123456", "1170");
		form.findViewById(R.id.addPasseLay).performClick();
		GuojiChoosePassengerActivity chooser = AppHost.open(AppHost.waitForStarted());
		ListView list = chooser.findViewById(R.id.choose_lv);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, "the passengers");
		assertEquals("CHEN/HUA", ((GuojiPerson) list.getAdapter().getItem(2)).getName());

		// The long click is fired through the list's listener directly; the dialog's positive
		// button confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list and the server both drop to two, with the former second passenger now at index
		// 1 on the server.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2, "the list without CHEN/HUA");
		assertEquals(2, serverPassengers("zhangsan").size());
		assertEquals("LI/MEI", serverPassengers("zhangsan").get(1).FrequentFlyerName);

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		GuojiMadifyPersonActivity edit = AppHost.open(AppHost.waitForStarted());
		assertEquals("LI/MEI", text(edit.findViewById(R.id.edit_name)));
	}

	@Test
	public void theBookedOrderShowsFirstInTheOrdersTabsInternationalList() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		NavigateTabActivity tabs = AppHost.toTabs();
		DingGuojidanActivity form = AppHost.open(booking("1170"));
		choose(form, "LI/SI");
		type(form, R.id.telephonelv, "13900139000");
		form.findViewById(R.id.order_submitbtn).performClick();
		// The order number is kept to find the same order in the tab's list.
		String orderNo = text(AppHost.<OrderGuojidanActivity>open(AppHost.waitForStarted()).findViewById(R.id.orderNum));

		ListView list = InternationalOrdersTest.internationalOrders(tabs);
		View first = InternationalOrdersTest.rows(list).getView(0, null, list);
		assertEquals(orderNo, text(first.findViewById(R.id.order_orderno)));
		assertEquals("审核中", text(first.findViewById(R.id.order_orderstatus)));
		assertEquals("北京", text(first.findViewById(R.id.order_dcity)));
		assertEquals("东京", text(first.findViewById(R.id.order_acity)));
		assertEquals("￥1347", text(first.findViewById(R.id.order_price)));
		// The row shows the departure day in ISO form followed by the departure time.
		assertEquals(DAY + " 08:30", text(first.findViewById(R.id.order_date)));
	}

	@Test
	public void aChangedFareIsConfirmedFirstAndTheOrderTakesTheCheckedFare() throws Exception {
		// A fare of 1100 differs from the checked 1170, so submitting shows a confirm dialog
		// first.
		DingGuojidanActivity form = form("lisi", "654321", "1100");
		choose(form, "LI/SI");
		type(form, R.id.telephonelv, "13900139000");

		form.findViewById(R.id.order_submitbtn).performClick();
		Dialog confirm = waitForDialogWith(R.id.checkding);
		confirm.findViewById(R.id.checkcancel).performClick();
		assertFalse(confirm.isShowing());
		// Cancelling closes the dialog and starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		form.findViewById(R.id.order_submitbtn).performClick();
		waitForDialogWith(R.id.checkding).findViewById(R.id.checkding).performClick();
		OrderGuojidanActivity order = AppHost.open(AppHost.waitForStarted());
		// The order takes the checked fare 1170, not the 1100 quoted, so the payable amount
		// matches the first test's.
		assertEquals("1170", text(order.findViewById(R.id.detial_pmj)));
		assertEquals("￥1347", text(order.findViewById(R.id.paymoneny)));
	}

	@Test
	public void noPassengerIsRefusedAndTheFareRulesShowForTheFareBasis() throws Exception {
		DingGuojidanActivity form = form("lisi", "654321", "1170");
		type(form, R.id.telephonelv, "13900139000");
		form.findViewById(R.id.order_submitbtn).performClick();
		// The refusal toast is shown at once, without a wait.
		assertTrue(ShadowToast.showedToast("请选择乘机人"));

		form.findViewById(R.id.zhankailayout).performClick();
		WebView rules = waitForDialogWith(R.id.zhankaiid).findViewById(R.id.zhankaiid);
		// The fare rules are loaded into the WebView as data with a base URL; the text must name
		// the fare basis YOW and the departure day.
		String html = shadowOf(rules).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("运价基础 YOW（经济舱全价），适用于 " + DAY + " 出发"));
		assertTrue(html, html.contains("退票：收取票面价20%的退票费"));
	}

	@Test
	public void aBookingWhoseCallsFailSaysSoAndTheNextAttemptBooksTheReturnFlightAsTheReturn() throws Exception {
		// SecNo 2 marks this segment as the return flight, one week after the outward one.
		SegEntity back = segment("CA926", "NRT", "PEK", "2", DAY.plusDays(7) + " 13:30:00", DAY.plusDays(7) + " 16:50:00");
		DingGuojidanActivity form = form("lisi", "654321", "1100", back);
		choose(form, "LI/SI");
		type(form, R.id.telephonelv, "13900139000");
		String url = InterOrderService.getInstance().url;
		// No server answers the price check, then the order.
		InterOrderService.getInstance().url = "http://127.0.0.1:1/app/InterOrderService.asmx";
		form.findViewById(R.id.order_submitbtn).performClick();
		// The first failure comes at the price check, before any confirm dialog.
		AppHost.waitForToast("订位失败,请重新订位！");
		InterOrderService.getInstance().url = url;
		form.findViewById(R.id.order_submitbtn).performClick();
		Dialog confirm = waitForDialogWith(R.id.checkding);
		InterOrderService.getInstance().url = "http://127.0.0.1:1/app/InterOrderService.asmx";
		// Clearing the recorded toasts keeps the next wait from matching the first failure's
		// toast.
		ShadowToast.reset();
		confirm.findViewById(R.id.checkding).performClick();
		// The second failure comes at the order itself, after confirming the changed fare.
		AppHost.waitForToast("订位失败,请重新订位！");
		InterOrderService.getInstance().url = url;

		form.findViewById(R.id.order_submitbtn).performClick();
		waitForDialogWith(R.id.checkding).findViewById(R.id.checkding).performClick();
		OrderGuojidanActivity order = AppHost.open(AppHost.waitForStarted());
		// After both failures the next attempt still books the return flight as the return: the
		// order page shows one view under addfan.
		assertEquals(1, ((ViewGroup) order.findViewById(R.id.addfan)).getChildCount());
	}

	@Test
	public void anOrderCancelledFromTheWaitWhileItIsPlacedOpensNoOrderPage() throws Exception {
		DingGuojidanActivity form = form("lisi", "654321", "1100");
		choose(form, "LI/SI");
		type(form, R.id.telephonelv, "13900139000");
		form.findViewById(R.id.order_submitbtn).performClick();
		Dialog confirm = waitForDialogWith(R.id.checkding);
		String url = InterOrderService.getInstance().url;
		// placing is counted down once the relay has taken the order call; answer holds the
		// server's reply back until the test releases it.
		CountDownLatch placing = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		InterOrderService.getInstance().url = heldBack(url, placing, answer);
		try {
			confirm.findViewById(R.id.checkding).performClick();
			assertTrue(placing.await(10, TimeUnit.SECONDS));
			// The wait dialog with the progress bar shows while the order is held; clicking it
			// cancels the wait before the reply arrives.
			waitForDialogWith(R.id.progressBar1).findViewById(R.id.progressBar1).performClick();
			answer.countDown();
			// The order's worker thread ends once the answer is read.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().startsWith(DingGuojidanActivity.class.getName() + "$")) {
					thread.join(10000);
				}
			}
		} finally {
			InterOrderService.getInstance().url = url;
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The cancelled wait leaves no order screen started and the form still open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	/**
	 * The address of a port that passes one call on to the stand-in at url: placing counts down
	 * once the call came, and the stand-in's answer is held back until answer is counted down.
	 */
	private static String heldBack(String url, CountDownLatch placing, CountDownLatch answer) throws IOException {
		URI standIn = URI.create(url);
		// Port 0 lets the system pick a free port, which the returned address then names with the
		// original path.
		ServerSocket relay = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			// The resources close after one call, so the relay serves exactly one request; any
			// later call finds no server.
			try (relay; Socket app = relay.accept(); Socket server = new Socket(standIn.getHost(), standIn.getPort())) {
				// The request is passed on at once on a daemon thread, while this thread holds
				// back the reply.
				Thread call = new Thread(() -> pass(app, server));
				call.setDaemon(true);
				call.start();
				placing.countDown();
				answer.await();
				// Only after answer is counted down is the server's reply copied back to the app.
				pass(server, app);
			} catch (Exception e) {
				// The test's own assertions tell what went wrong.
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + relay.getLocalPort() + standIn.getPath();
	}

	private static void pass(Socket from, Socket to) {
		try {
			// transferTo copies until the source stream ends, that is until that side closes.
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// The other side closed.
		}
	}

	/** The form (with the flights back, if any), as the host opens it once the account is logged in and the tabs are up. */
	private static DingGuojidanActivity form(String userName, String password, String fare, SegEntity... back) throws Exception {
		AppHost.saveLogin(userName, password);
		AppHost.toTabs();
		return AppHost.open(booking(fare, back));
	}

	/** The form's intent, with CA925 Beijing → Tokyo Narita in Y (then the flights back) as the flight and the fare quoted. */
	static Intent booking(String fare, SegEntity... back) {
		FlightInfoEntity flight = new FlightInfoEntity();
		// A mutable list, so return segments can be appended after the outward one.
		flight.Segs = new ArrayList<SegEntity>(List.of(segment("CA925", "PEK", "NRT", "1", DAY + " 08:30:00", DAY + " 11:50:00")));
		flight.Segs.addAll(List.of(back));
		flight.Dep = "PEK";
		flight.Arr = "NRT";
		flight.Corp = "CA";
		flight.Pc = fare;
		flight.PiaoMianPrice = fare;
		flight.Tx = "175";
		// The total is fare plus the 175 tax; a fare of 1170 gives 1345.
		flight.Tt = String.valueOf(Integer.parseInt(fare) + 175);
		flight.Fb = "YOW";
		flight.D = "0+0";
		flight.WT = "09:00-21:00";
		return new Intent(RuntimeEnvironment.getApplication(), DingGuojidanActivity.class).putExtra("flightinfo", flight);
	}

	/** An Air China flight in Y on an A330; SecNo 1 goes out, 2 comes back. */
	private static SegEntity segment(String no, String dep, String arr, String secNo, String departs, String arrives) {
		SegEntity segment = new SegEntity();
		segment.Corp = "CA";
		segment.No = no;
		segment.Dep = dep;
		segment.Arr = arr;
		segment.CC = "Y";
		segment.Md = "330";
		segment.SecNo = secNo;
		segment.DepTm = departs;
		segment.ArrTm = arrives;
		segment.Ts = "200";
		return segment;
	}

	/** Ticks the passenger in the chooser the form opens and hands the choice back. */
	private static void choose(DingGuojidanActivity form, String name) {
		form.findViewById(R.id.addPasseLay).performClick();
		GuojiChoosePassengerActivity chooser = AppHost.open(AppHost.waitForStarted());
		ListView list = chooser.findViewById(R.id.choose_lv);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the passengers");
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row with that name is ticked; the check view is clicked on a freshly built row
			// view.
			if (name.equals(((GuojiPerson) rows.getItem(i)).getName())) {
				rows.getView(i, null, list).findViewById(R.id.choose_check).performClick();
			}
		}
		chooser.findViewById(R.id.top_home).performClick();
		// The chooser's home button sets its result; returnResult delivers it to the form.
		AppHost.returnResult(chooser, form);
	}

	private static void pickDate(Activity screen, int id, int year, int month, int day) {
		screen.findViewById(id).performClick();
		// The date field's click shows a DatePickerDialog, the latest dialog at this point.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener update the field before the test reads or saves it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog waitForDialogWith(int id) {
		Dialog[] dialog = new Dialog[1];
		// The one-slot array lets the lambda keep the dialog it found for the return.
		AppHost.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].findViewById(id) != null, "the dialog");
		return dialog[0];
	}

	/** The account's passengers as the server lists them (the app's own service). */
	private static List<GuojiPersonResponse.ResponseBody.FrequentFlyer> serverPassengers(String userName) {
		// Asks for up to 50 passengers on page 1 with an empty second argument, and parses the
		// JSON into GuojiPersonResponse.
		return new Gson().fromJson(InterPersonService.getInstance().getPersonList(userName, "", "50", "1"),
				GuojiPersonResponse.class).ResponseBody.List;
	}

	private static String week(LocalDate day) {
		// getDayOfWeek runs from Monday 1 to Sunday 7; % 7 maps Sunday to 0, matching the string
		// that starts with Sunday's character, so Wednesday (3) picks index 3.
		return "周" + "日一二三四五六".charAt(day.getDayOfWeek().getValue() % 7);
	}
}
