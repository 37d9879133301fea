/*
 * Walks the one-way booking flow: from the search form to a flight's fares and their refund rules,
 * then the order form and the passenger chooser with its add and edit screens, and finally the
 * order that the submit creates. The shared helpers chain in that order: fares picks the city and
 * searches, openFares taps a flight, orderForm taps the first fare, and choosePassengers opens the
 * chooser for a result. download, addPassenger, tick and type then act on the chooser, and other
 * test classes reuse these helpers. A created order is read back from the backend's Orders store
 * by the order number its detail intent carries.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.webservice.PassagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The fares of a flight with their refund rules, and the order form with
 * its passengers, contact, voucher and the order it creates.
 */
@RunWith(RobolectricTestRunner.class)
public class OneWayBookingTest {

	@Test
	public void aFlightsNormalAndSpecialFaresShowWithTheirRefundRules() {
		// Row 0 of the flight list is the CA1501 flight that the header texts below name.
		FillOrderActivity fares = fares(AppHost.currentTab(AppHost.toTabs()), 0);
		ListView rows = (ListView) fares.findViewById(R.id.fill_list);

		// The header's times, airports and flight are read as one spaced string, in the order of
		// the ids given.
		assertEquals("08:00 10:10 首都国际机场T3 虹桥国际机场T2 国航CA1501", OneWayFlightListTest.texts(fares.getWindow().getDecorView(),
				R.id.from_time, R.id.to_time, R.id.filling_fromairport, R.id.filling_toairport, R.id.filling_flightno));
		// Each cabin class shows in two rows: eight fares for four classes.
		assertEquals(List.of("经济舱(L)", "经济舱(L)", "经济舱(H)", "经济舱(H)", "经济舱(B)", "经济舱(B)", "经济舱(Y)", "经济舱(Y)"),
				OneWayFlightListTest.column(rows, R.id.tv_cabinstyle));
		View first = rows.getAdapter().getView(0, null, rows);
		// Row 0's six fields are checked in one string, in the order of the ids given.
		assertEquals("740 3.0 718 6.0 >9 08:00-22:00", OneWayFlightListTest.texts(first, R.id.fr_cabin_pj, R.id.tv_fandian,
				R.id.tv_payprice, R.id.tv_cutoffnum, R.id.tv_cabinnum, R.id.tv_outtime));
		// Row 1 differs from row 0 by the all-day mark it shows and a pay price of 722 instead of
		// 718.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_allday).getVisibility());
		assertEquals("722", OneWayFlightListTest.column(rows, R.id.tv_payprice).get(1));
		// rules opens the refund-rule dialog of that row and returns the HTML its WebView was
		// loaded with.
		assertTrue(rules(rows, 0).contains("退票：起飞前2小时（含）以外收取票面价30%退票费"));
		// The rules are those of the fare tapped, not of the flight's cheapest cabin.
		assertTrue(rules(rows, 6).contains("CA Y舱（全价）"));

		// The special-fare switch replaces the eight rows with a single fare, so the wait is for a
		// count of one.
		fares.findViewById(R.id.specal_policy_tv).performClick();
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 1, "the special fare");
		assertEquals("670 0.0 670", OneWayFlightListTest.texts(rows.getAdapter().getView(0, null, rows), R.id.fr_cabin_pj,
				R.id.tv_fandian, R.id.tv_payprice));
		// These are the rules of the special fare shown now, not of the normal fare read before.
		assertTrue(rules(rows, 0).contains("退票：不得退票"));
	}

	@Test
	public void anOrderForAPassengerOfTheAccountOpensTheNewOrdersDetailAndTheOrdersTabListsIt() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		NavigateTabActivity tabs = AppHost.toTabs();
		OrderDetailActivity form = orderForm(AppHost.currentTab(tabs), 0);
		// The voucher area shows for this account, and its remark offers a 50 voucher.
		AppHost.waitForView(form, R.id.isDiscountLay);
		assertEquals("可使用抵用金50元", OneWayFlightListTest.text(form, R.id.offsetRemark));
		ChoosePassengersActivity choose = choosePassengers(form);
		// The download button fetches the account's two passengers.
		ListView people = download(choose, R.id.downloadImg);
		assertEquals(List.of("张三", "李小红"), OneWayFlightListTest.column(people, R.id.choose_name));
		tick(people, "张三");
		choose.findViewById(R.id.top_home).performClick();
		// The chooser was opened for a result; returnResult brings its ticked passenger back to
		// the form.
		AppHost.returnResult(choose, form);

		assertEquals("1", OneWayFlightListTest.text(form, R.id.personNum));
		// 768 without the voucher and 718 with it: ticking the checkbox takes off the 50 that the
		// remark offers and that the Amount extra carries.
		assertEquals("768", OneWayFlightListTest.text(form, R.id.success_paymoneny));
		((CheckBox) form.findViewById(R.id.isCheckImg)).setChecked(true);
		assertEquals("718", OneWayFlightListTest.text(form, R.id.success_paymoneny));
		((EditText) form.findViewById(R.id.telephonelv)).setText("13800138000");
		form.findViewById(R.id.order_submitbtn).performClick();

		// Submitting starts the new order's detail screen; its intent carries the order number and
		// the voucher Amount.
		Intent detail = AppHost.waitForStarted();
		assertEquals(OrderManagerDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The order is read from the backend's store by that number, so its fields are checked as
		// saved and not only as shown.
		Orders.Order order = Orders.order(detail.getStringExtra("orderno"));
		assertEquals("zhangsan", order.userName);
		assertEquals(0, order.status);
		assertEquals("CA1501 L", order.legs.get(0).flightNo + " " + order.legs.get(0).cabin);
		assertEquals("张三 110101199003074514", order.passengers.get(0).name + " " + order.passengers.get(0).cardNo);
		// summed is 718, the price after the voucher, not 768.
		assertEquals(718, order.summed);
		assertEquals("50", detail.getStringExtra("Amount"));
		OrderManagerDetialActivity shown = AppHost.open(detail);
		AppHost.waitFor(() -> "￥718".equals(OneWayFlightListTest.text(shown, R.id.paymoneny)), "the new order's detail");
		assertEquals("等待支付 CA1501", OneWayFlightListTest.texts(shown.getWindow().getDecorView(), R.id.orderstatus,
				R.id.success_airline));

		// The orders tab lists the new order first.
		ListView orders = DomesticOrdersTest.domesticOrders(tabs);
		// Row 0 of the domestic list is the newest order, the one just created.
		assertEquals("等待支付 CA1501 ￥718 张三", OneWayFlightListTest.texts(DomesticOrdersTest.row(orders, 0),
				R.id.order_orderstatus, R.id.order_flightno, R.id.order_price, R.id.order_name));
	}

	@Test
	public void passengersAreAddedEditedAndSearchedAndAFailedDownloadKeepsThem() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		OrderDetailActivity form = orderForm(AppHost.currentTab(AppHost.toTabs()), 0);
		ChoosePassengersActivity choose = choosePassengers(form);
		// The download leaves no other passengers, since the list holds just the two that are
		// added next.
		ListView people = download(choose, R.id.downloadImg);
		addPassenger(choose, "王小明", "310104198506120027");
		addPassenger(choose, "赵燕", "440306199208151236");
		assertEquals(List.of("王小明", "赵燕"), OneWayFlightListTest.column(people, R.id.choose_name));
		// The counter follows the ticked passengers, and each added passenger comes back ticked.
		assertEquals("(2)", OneWayFlightListTest.text(choose, R.id.num));

		people.getAdapter().getView(0, null, people).findViewById(R.id.update_img).performClick();
		// openForResult ties the edit screen to the chooser, so comeBack can deliver its result.
		PassengerUpdActivity edit = AppHost.openForResult(AppHost.waitForStarted(), choose);
		type(edit, R.id.name, "王晓明");
		edit.findViewById(R.id.top_home).performClick();
		AppHost.waitForToast("修改成功");
		AppHost.comeBack(choose);
		assertEquals(List.of("王晓明", "赵燕"), OneWayFlightListTest.column(people, R.id.choose_name));

		((EditText) choose.findViewById(R.id.find_nameandnum)).setText("赵");
		// Setting the search text filters the rows with no looper idle, and the filter is cleared
		// again right after.
		assertEquals(List.of("赵燕"), OneWayFlightListTest.column(people, R.id.choose_name));
		((EditText) choose.findViewById(R.id.find_nameandnum)).setText("");

		// The account's list on the server has the new passengers, edited.
		download(choose, R.id.freshImg);
		// A refresh downloads from the server again; the edited name shows that the edit reached
		// the account's list there.
		assertEquals(List.of("王晓明", "赵燕"), OneWayFlightListTest.column(people, R.id.choose_name));

		// A session the server no longer knows gets no list: the passengers stay.
		PassagerService.getInstance().loginParam.put("Sign", "expired");
		// With Sign overwritten on the shared PassagerService instance, the refresh still swaps
		// the adapter, yet the passengers already kept stay shown.
		download(choose, R.id.freshImg);
		assertEquals(List.of("王晓明", "赵燕"), OneWayFlightListTest.column(people, R.id.choose_name));
	}

	@Test
	public void aPassengerWithAPassportIsEditedAsAPassport() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		OrderDetailActivity form = orderForm(AppHost.currentTab(AppHost.toTabs()), 0);
		// The passport passenger is added straight through the service before the chooser opens,
		// so the download brings it.
		PassagerService.getInstance().AddPassager("周游", "G12345678", "护照");
		ChoosePassengersActivity choose = choosePassengers(form);
		ListView people = download(choose, R.id.downloadImg);
		// Its row is found by name, since its position among the account's passengers is not
		// fixed.
		int row = OneWayFlightListTest.column(people, R.id.choose_name).indexOf("周游");
		people.getAdapter().getView(row, null, people).findViewById(R.id.update_img).performClick();
		PassengerUpdActivity edit = AppHost.openForResult(AppHost.waitForStarted(), choose);
		type(edit, R.id.name, "周遊");
		edit.findViewById(R.id.top_home).performClick();
		AppHost.waitForToast("修改成功");
		// The server's XML list must show the new name still paired with the passport card type.
		assertTrue(PassagerService.getInstance().GetPassagerList("", "").contains("<Name>周遊</Name><CardType>护照</CardType>"));
	}

	@Test
	public void theOrderFormRefusesNoPassengerABadMobileABadIdCardAndTooFewSeats() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		// HU7603's cheapest cabin has one seat left.
		OrderDetailActivity form = orderForm(AppHost.currentTab(AppHost.toTabs()), 2);
		ChoosePassengersActivity choose = choosePassengers(form);
		download(choose, R.id.downloadImg);
		// The chooser is left with nothing ticked, so the form has no passenger.
		choose.findViewById(R.id.top_return).performClick();
		// Toasts from earlier steps are cleared, so the wait matches only the one this submit
		// shows.
		ShadowToast.reset();
		form.findViewById(R.id.order_submitbtn).performClick();
		AppHost.waitForToast("请选择乘机人");

		choose = choosePassengers(form);
		// The last digit is not the one the first 17 give.
		addPassenger(choose, "钱多", "110101199003074515");
		choose.findViewById(R.id.top_home).performClick();
		AppHost.returnResult(choose, form);
		((EditText) form.findViewById(R.id.telephonelv)).setText("1370013700");
		form.findViewById(R.id.order_submitbtn).performClick();
		AppHost.waitForToast("请输入正确的手机号！");
		((EditText) form.findViewById(R.id.telephonelv)).setText("13700137000");
		form.findViewById(R.id.order_submitbtn).performClick();
		AppHost.waitForToast("你输入的身份证号码有误！");

		choose = choosePassengers(form);
		ListView chosen = (ListView) choose.findViewById(R.id.choose_lv);
		// Row 0 is the passenger added with the bad card.
		chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.update_img).performClick();
		PassengerUpdActivity edit = AppHost.openForResult(AppHost.waitForStarted(), choose);
		// This number differs from the refused one only in its last digit.
		type(edit, R.id.cardNum, "110101199003074514");
		edit.findViewById(R.id.top_home).performClick();
		AppHost.comeBack(choose);
		addPassenger(choose, "孙丽", "310104198506120027");
		choose.findViewById(R.id.top_home).performClick();
		AppHost.returnResult(choose, form);
		// Two passengers against one seat left: the form takes them both, and the submit is then
		// refused with the cabin toast.
		assertEquals("2", OneWayFlightListTest.text(form, R.id.personNum));
		form.findViewById(R.id.order_submitbtn).performClick();
		AppHost.waitForToast("该舱位无运价,请重新选择舱位！");
	}

	/** From the search form (北京 to 上海虹桥, the default day) to the fares of the flight in that row. */
	static FillOrderActivity fares(Activity search, int row) {
		// Only the destination is picked; the origin and the day stay as the search form's
		// defaults.
		OneWaySearchTest.pickCity(search, R.id.flight_btntoo, "上海虹桥");
		return openFares((ListView) OneWayFlightListTest.searchFlights(search).findViewById(R.id.flyListview), row);
	}

	/** Taps the flight in that row and opens its fares once they show. */
	static <A extends Activity> A openFares(ListView flights, int row) {
		// The row is passed as both the position and the id of the click.
		flights.performItemClick(flights.getAdapter().getView(row, null, flights), row, row);
		// The generic return type lets callers take the screen as FillOrderActivity or another
		// activity class; a wrong type fails at the assignment in the caller.
		A fares = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) fares.findViewById(R.id.fill_list);
		// The wait needs an adapter with at least one fare, not just any adapter.
		AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, "the fares");
		return fares;
	}

	/** On to the order form with the flight's cheapest fare. */
	static OrderDetailActivity orderForm(Activity search, int row) {
		ListView rows = (ListView) fares(search, row).findViewById(R.id.fill_list);
		// Tapping fare row 0 opens the order form for that fare.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		return AppHost.open(AppHost.waitForStarted());
	}

	/** The refund rules the tag of the fare in that row shows. */
	static String rules(ListView rows, int row) {
		// The row's policy tag opens a dialog whose WebView loads the rules as data.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.rl_policytag).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = (WebView) dialog.findViewById(R.id.base_alert_dialog_protocol_protocol);
		// getLastLoadDataWithBaseURL stays null until data is loaded, so it marks when the rules
		// arrived.
		AppHost.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, "the refund rules");
		// The dialog is closed before returning, so the fare list is free for the next tap.
		dialog.dismiss();
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	static ChoosePassengersActivity choosePassengers(Activity form) {
		form.findViewById(R.id.addPasseLay).performClick();
		// The chooser is opened for a result, so the form later gets the chosen passengers back.
		return AppHost.openForResult(AppHost.waitForStarted(), form);
	}

	/**
	 * Downloads the account's passengers with the button (download or refresh) and gives the list
	 * once it shows them; they replace the passengers kept on the device.
	 */
	static ListView download(ChoosePassengersActivity choose, int button) {
		ListView people = (ListView) choose.findViewById(R.id.choose_lv);
		// The adapter shown before the click is kept: a new adapter object, even with the same
		// rows, marks that the download answered.
		ListAdapter shown = people.getAdapter();
		choose.findViewById(button).performClick();
		AppHost.waitFor(() -> people.getAdapter() != shown, "the account's passengers");
		return people;
	}

	/** Adds a passenger with an ID card: the new one comes back ticked. */
	static void addPassenger(ChoosePassengersActivity choose, String name, String card) {
		choose.findViewById(R.id.addCarPersonLay).performClick();
		AddChoosePassengerActivity add = AppHost.openForResult(AppHost.waitForStarted(), choose);
		((EditText) add.findViewById(R.id.edit_name)).setText(name);
		// The card number goes in through type, which focuses the field first, while the name is
		// set directly.
		type(add, R.id.edit_num, card);
		add.findViewById(R.id.top_home).performClick();
		// isFinishing must be true: the add screen closed after taking the name and card, and
		// comeBack then returns to the chooser.
		assertTrue(add.isFinishing());
		AppHost.comeBack(choose);
	}

	/** Types into the field, which has the focus as the user types (Robolectric's screens report it). */
	static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		// requestFocus alone is followed by telling the shadow activity the focus, so the screen's
		// current focus is this field.
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	static void tick(ListView people, String name) {
		// Each row view is built fresh, and the first row with exactly that name is ticked before
		// the search returns.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			if (name.equals(((TextView) row.findViewById(R.id.choose_name)).getText().toString())) {
				row.findViewById(R.id.choose_check).performClick();
				return;
			}
		}
		// When no row matches, the test ends with an AssertionError naming the passenger.
		throw new AssertionError("no passenger " + name);
	}
}
