/*
 * Robolectric tests of the app's start. WelcomeActivity is launched, installs the domestic and
 * international city databases and fills the Static city lists, then starts the what's-new pages.
 * The last of those pages opens NavigateTabActivity with its five tabs. Other tests check the
 * anonymous account whose login map the web services share, and the exit by pressing back twice,
 * after which the tabs' receivers are gone.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.entity.City;
import com.weldelia.app.international.activity.SearchFlightGuoJiActivity;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.AppWebHelper;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;
import com.weldelia.app.xg.ActivitiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The start: WelcomeActivity as the launcher starts it, the what's-new pages, the five tabs, the anonymous account, the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void aFirstStartInstallsTheCitiesShowsWhatsNewAndItsLastPageOpensTheTabs() {
		// AppHost.launch starts WelcomeActivity as the launcher would.
		WelcomeActivity welcome = AppHost.launch();
		Intent started = AppHost.waitForStarted();
		assertEquals(WhatsnewPagesA.class.getName(), started.getComponent().getClassName());
		// Both city databases exist as files once the welcome screen has run.
		assertTrue(welcome.getDatabasePath("address.db").exists());
		assertTrue(welcome.getDatabasePath("inter_address.db").exists());
		List<String> cities = new ArrayList<String>();
		// The domestic list is Static of the util package, not the international one.
		for (City city : Static.citys) {
			cities.add(city.getCityNameC());
		}
		assertTrue(cities.contains("北京") && cities.contains("上海浦东"));
		assertTrue(!Static.citygj.isEmpty());

		WhatsnewPagesA pages = AppHost.open(started);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.whats_new_pages_guidePagers);
		// The pager jumps to its last page, which holds the button that opens the tabs.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppHost.waitForView(pages, R.id.button).performClick();
		// The what's-new pages close once the tabs are opened.
		assertTrue(pages.isFinishing());

		NavigateTabActivity tabs = AppHost.open(AppHost.waitForStarted());
		assertEquals(5, ((TabHost) tabs.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		// The flight tab opens on SearchFlightGuoJiActivity, which shows 北京 to 上海浦东 by default.
		Activity flight = AppHost.currentTab(tabs);
		assertTrue(flight instanceof SearchFlightGuoJiActivity);
		assertEquals("北京", ((TextView) AppHost.waitForView(flight, R.id.flight_etgo)).getText().toString());
		assertEquals("上海浦东", ((TextView) flight.findViewById(R.id.flight_etto)).getText().toString());
		assertTrue(flight.findViewById(R.id.flight_searchbtn).isShown());

		assertTrue(AppHost.switchTab(tabs, R.id.tab_order) instanceof OrderManagerActivity);
		assertTrue(AppHost.switchTab(tabs, R.id.tab_personal) instanceof PersonalCenterActivity);
		assertTrue(AppHost.switchTab(tabs, R.id.tab_settings) instanceof OpinionActivity);
		Activity message = AppHost.switchTab(tabs, R.id.tab_message);
		// The message tab's activity button starts ActivitiesActivity.
		AppHost.waitForView(message, R.id.activityBtn).performClick();
		assertEquals(ActivitiesActivity.class.getName(), AppHost.waitForStarted().getComponent().getClassName());
		// Switching back shows the flight search again.
		assertTrue(AppHost.switchTab(tabs, R.id.tab_flight) instanceof SearchFlightGuoJiActivity);
	}

	@Test
	public void aFirstStartGetsTheDeviceAnAnonymousAccountThatEveryServiceUses() {
		AppHost.toTabs();
		// waitForAnonymousAccount gives the user name the first start registered.
		String anonymous = AppHost.waitForAnonymousAccount();
		HashMap<String, String> login = UserService.getInstance().loginParam;
		assertEquals(anonymous, login.get("UserName"));
		for (AppWebHelper service : new AppWebHelper[] { FlightService.getInstance(), OrderService.getInstance(),
				PassagerService.getInstance(), PayService.getInstance(), PolicyService.getInstance(),
				ReceiveAddressService.getInstance() }) {
			// assertSame requires the very same map, not an equal copy, so a login stored through
			// UserService is seen by every other service in this array.
			assertSame(login, service.loginParam);
		}
	}

	@Test
	public void backTwiceWithinThreeSecondsExitsAndTheClosedTabsListenNoMore() {
		NavigateTabActivity tabs = AppHost.toTabs();
		// Opening these tabs creates their activities, and with them the receivers checked after
		// the exit.
		AppHost.switchTab(tabs, R.id.tab_order);
		AppHost.switchTab(tabs, R.id.tab_personal);
		AppHost.switchTab(tabs, R.id.tab_settings);
		back(tabs);
		// The toast text is matched exactly, leading spaces included.
		AppHost.waitForToast("  再按一次退出程序");
		assertFalse(tabs.isFinishing());
		// A second back press, without a wait, finishes the tabs.
		back(tabs);
		assertTrue(tabs.isFinishing());

		// After the tabs are closed, no receiver handles either broadcast.
		AppHost.close(tabs);
		// The orders tab's refund broadcast and the personal tab's address count.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("actiontuipiao")));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("actionaddress")));
	}

	/**
	 * A key press is a down event followed by an up event, and both are sent.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
