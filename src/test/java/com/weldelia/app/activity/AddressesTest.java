/*
 * Tests the delivery-address screens reached from the personal tab against the in-process backend,
 * using saved logins or a newly registered account. Every change goes through a form opened for a
 * result. save waits for the form to finish, brings the list back with comeBack, hands over the
 * result, then waits until the list's adapter object is replaced, which is how a reload from the
 * server is detected. Rows are compared as one string per row, built by
 * OneWayFlightListTest.texts.
 */
package com.weldelia.app.activity;

import static com.weldelia.app.activity.AccountTest.text;
import static com.weldelia.app.activity.OneWayBookingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Accounts;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.webservice.ReceiveAddressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's delivery addresses, from the personal tab: the list, delete, add and edit; and the
 * personal centre's passenger and address counts after such changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	@Test
	public void theAccountsAddressesShowAndALongPressDeletesOneHereAndOnTheServer() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ReceiveAddressActivity screen = addresses(AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal));
		ListView list = screen.findViewById(R.id.addressList);
		assertEquals(List.of("张三 北京 北京市 朝阳区 建国路1号 100022", "李小红 上海 上海市 浦东新区 世纪大道100号 200120"),
				rows(list));

		// The adapter reference is kept so the wait below can recognise the reloaded list by its
		// new adapter object.
		ListAdapter shown = list.getAdapter();
		// Calls the long-click listener directly, with a view for the first row built from the
		// adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, shown.getView(0, null, list), 0, 0);
		// Confirms the delete in the dialog the long press opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the server has deleted it, the screen shows the server's list again.
		AppHost.waitFor(() -> list.getAdapter() != shown, "the list from the server");
		assertEquals(List.of("李小红 上海 上海市 浦东新区 世纪大道100号 200120"), rows(list));
	}

	@Test
	public void anAddedAddressAndAnEditedOneShowInTheList() throws Exception {
		AppHost.saveLogin("lisi", "654321");
		ReceiveAddressActivity screen = addresses(AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal));
		ListView list = screen.findViewById(R.id.addressList);
		// This account starts with no addresses.
		assertEquals(List.of(), rows(list));

		ReceiveAddressAddActivity add = addForm(screen);
		fill(add, "李四", "广东", "广州市", "天河区", "天河路385号", "510620");
		save(add, screen);
		assertEquals(List.of("李四 广东 广州市 天河区 天河路385号 510620"), rows(list));

		// Tapping the only row opens the edit form, which the list screen starts for a result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ReceiveAddressUpdateActivity edit = AppHost.openForResult(AppHost.waitForStarted(), screen);
		// The form is filled in from the chosen row.
		assertEquals("天河路385号", text(edit.findViewById(R.id.address_detail)));
		type(edit, R.id.address_detail, "天河路208号");
		// save accepts the edit form, so the signature requires it to be a
		// ReceiveAddressAddActivity.
		save(edit, screen);
		assertEquals(List.of("李四 广东 广州市 天河区 天河路208号 510620"), rows(list));
	}

	@Test
	public void anAddressWithAnEmptyRequiredFieldOrThatTheServerRefusesIsNotSaved() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ReceiveAddressActivity screen = addresses(AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal));
		ReceiveAddressAddActivity add = addForm(screen);
		// The zip code may be left out, the district not.
		fill(add, "张三", "北京", "北京市", "", "建国路1号", "");
		PassengersTest.refuses(add, R.id.addReceiveBtn, "请填写完整的收件地址");

		// A session the server no longer knows.
		ReceiveAddressService.getInstance().loginParam.put("Sign", "expired");
		// The district is filled in now, so the form's own check passes and the request reaches
		// the server.
		type(add, R.id.address_qu, "朝阳区");
		PassengersTest.refuses(add, R.id.addReceiveBtn, "保存失败，请稍后重试");
	}

	@Test
	public void aDeleteTheServerRefusesSaysSo() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		ReceiveAddressActivity screen = addresses(AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal));
		ListView list = screen.findViewById(R.id.addressList);
		// The same Sign overwrite, made before the delete is confirmed.
		ReceiveAddressService.getInstance().loginParam.put("Sign", "expired");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitForToast("删除失败，请稍后重试");
	}

	@Test
	public void thePersonalCentresCountsFollowTheChanges() throws Exception {
		AppHost.saveLogin("wangwu", "888888");
		Activity personal = AppHost.switchTab(AppHost.toTabs(), R.id.tab_personal);
		// The counts fill in after the tab shows, so the passenger count is polled; both counts
		// start at 0 for this account.
		AppHost.waitFor(() -> "0".equals(text(personal.findViewById(R.id.tv_passengernum))), "the passenger count");
		assertEquals("0", text(personal.findViewById(R.id.tv_receiveaddressnum)));

		personal.findViewById(R.id.leftLayout).performClick();
		PassengerActivity passengers = AppHost.open(AppHost.waitForStarted());
		passengers.findViewById(R.id.l).performClick();
		// The add-passenger form is opened for a result by the passenger list.
		AddPassengerActivity addPassenger = AppHost.openForResult(AppHost.waitForStarted(), passengers);
		type(addPassenger, R.id.edit_name, "王小五");
		type(addPassenger, R.id.edit_num, "310104198506120027");
		addPassenger.findViewById(R.id.top_home).performClick();
		passengers.findViewById(R.id.top_return).performClick();

		Activity again = addThenGoBack(addresses(personal), "王五", "浙江", "杭州市", "西湖区", "文三路90号", "");
		// Both counts now read 1: one passenger and one address were added to an account that had
		// none.
		AppHost.waitFor(() -> "1".equals(text(again.findViewById(R.id.tv_passengernum))), "one passenger counted");
		assertEquals("1", text(again.findViewById(R.id.tv_receiveaddressnum)));
	}

	@Test
	public void afterRegisteringTheAddressesAreTheNewAccounts() throws Exception {
		RegisterActivity register = AccountTest.registerScreen();
		AccountTest.sendCode(register, "13512340000");
		AccountTest.register(register, Accounts.lastCode("13512340000"));
		// After registering, the started intent opens NavigateTabActivity logged in as the new
		// mobile.
		Activity personal = AppHost.switchTab(AppHost.open(AppHost.waitForStarted()), R.id.tab_personal);
		Activity again = addThenGoBack(addresses(personal), "赵六", "江苏", "南京市", "玄武区", "中山路1号", "210000");
		// The count is polled because it can fill in after the tab shows.
		AppHost.waitFor(() -> "1".equals(text(again.findViewById(R.id.tv_receiveaddressnum))), "the new account's address counted");
	}

	/** Opens the addresses from the personal tab, once they show. */
	private static ReceiveAddressActivity addresses(Activity personal) {
		// Waits until rightLayout is shown before tapping it.
		AppHost.waitForView(personal, R.id.rightLayout).performClick();
		ReceiveAddressActivity screen = AppHost.open(AppHost.waitForStarted());
		ListView list = screen.findViewById(R.id.addressList);
		// A null adapter means the list has not been filled yet; an empty list still has an
		// adapter, which the empty-list test relies on.
		AppHost.waitFor(() -> list.getAdapter() != null, "the addresses");
		return screen;
	}

	/**
	 * Adds the address with the form, then presses Back: that opens the tabs again on the personal
	 * tab.
	 */
	private static Activity addThenGoBack(ReceiveAddressActivity screen, String contact, String province, String city,
			String district, String address, String zip) {
		ReceiveAddressAddActivity add = addForm(screen);
		fill(add, contact, province, city, district, address, zip);
		save(add, screen);
		// Only the key-down event is dispatched; the next line waits for the NavigateTabActivity
		// it must start.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The reopened tabs must show PersonalCenterActivity as the current tab.
		Activity personal = AppHost.currentTab(AppHost.open(AppHost.waitForStarted()));
		assertEquals(PersonalCenterActivity.class, personal.getClass());
		return personal;
	}

	private static ReceiveAddressAddActivity addForm(ReceiveAddressActivity screen) {
		screen.findViewById(R.id.addAddressLay).performClick();
		// Opened for a result by the list screen, so returnResult can later send the form's result
		// back to that screen.
		return AppHost.openForResult(AppHost.waitForStarted(), screen);
	}

	private static void fill(Activity form, String contact, String province, String city, String district, String address,
			String zip) {
		type(form, R.id.address_contact, contact);
		type(form, R.id.address_sheng, province);
		type(form, R.id.address_shi, city);
		type(form, R.id.address_qu, district);
		type(form, R.id.address_detail, address);
		type(form, R.id.address_code, zip);
	}

	/** Saves the form; once it has closed, the list shows again with the server's addresses. */
	private static void save(ReceiveAddressAddActivity form, ReceiveAddressActivity screen) {
		form.findViewById(R.id.addReceiveBtn).performClick();
		// The form finishes itself once the save is accepted; a refused save times out here.
		AppHost.waitFor(form::isFinishing, "the form to close");
		ListView list = screen.findViewById(R.id.addressList);
		// The current adapter is saved before the screen resumes, so the reload can be recognised.
		ListAdapter shown = list.getAdapter();
		// The list screen is paused, stopped, restarted and resumed before it receives the form's
		// result.
		AppHost.comeBack(screen);
		AppHost.returnResult(form, screen);
		// A new adapter object shows the list was rebuilt from the server's reply.
		AppHost.waitFor(() -> list.getAdapter() != shown, "the addresses from the server");
		assertTrue(form.isFinishing());
	}

	/** Each row as it shows: contact, province, city, district, address and zip code. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row view is built from the adapter rather than taken from the ListView's children,
		// so rows that are off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(OneWayFlightListTest.texts(list.getAdapter().getView(i, null, list), R.id.contactName,
					R.id.addressProvice, R.id.addressCity, R.id.addressAreal, R.id.addressDetail, R.id.addressCode));
		}
		return rows;
	}
}
