package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.entity.City;
import com.weldelia.app.international.activity.SearchFlightGuoJiActivity;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.UserService;
import com.weldelia.app.xg.ActivitiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start: WelcomeActivity as the launcher starts it, the what's-new pages, the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void aFirstStartInstallsTheCitiesShowsWhatsNewAndItsLastPageOpensTheTabs() {
		WelcomeActivity welcome = AppHost.launch();
		Intent started = AppHost.waitForStarted();
		assertEquals(WhatsnewPagesA.class.getName(), started.getComponent().getClassName());
		assertTrue(welcome.getDatabasePath("address.db").exists());
		assertTrue(welcome.getDatabasePath("inter_address.db").exists());
		List<String> cities = new ArrayList<String>();
		for (City city : Static.citys) {
			cities.add(city.getCityNameC());
		}
		assertTrue(cities.contains("北京") && cities.contains("上海浦东"));
		assertTrue(!Static.citygj.isEmpty());

		WhatsnewPagesA pages = AppHost.open(started);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.whats_new_pages_guidePagers);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppHost.waitForView(pages, R.id.button).performClick();
		assertTrue(pages.isFinishing());

		NavigateTabActivity tabs = AppHost.open(AppHost.waitForStarted());
		assertEquals(5, ((TabHost) tabs.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		Activity flight = AppHost.currentTab(tabs);
		assertTrue(flight instanceof SearchFlightGuoJiActivity);
		assertEquals("北京", ((TextView) AppHost.waitForView(flight, R.id.flight_etgo)).getText().toString());
		assertEquals("上海浦东", ((TextView) flight.findViewById(R.id.flight_etto)).getText().toString());
		assertTrue(flight.findViewById(R.id.flight_searchbtn).isShown());

		assertTrue(AppHost.switchTab(tabs, R.id.tab_order) instanceof OrderManagerActivity);
		assertTrue(AppHost.switchTab(tabs, R.id.tab_personal) instanceof PersonalCenterActivity);
		assertTrue(AppHost.switchTab(tabs, R.id.tab_settings) instanceof OpinionActivity);
		Activity message = AppHost.switchTab(tabs, R.id.tab_message);
		AppHost.waitForView(message, R.id.activityBtn).performClick();
		assertEquals(ActivitiesActivity.class.getName(), AppHost.waitForStarted().getComponent().getClassName());
		assertTrue(AppHost.switchTab(tabs, R.id.tab_flight) instanceof SearchFlightGuoJiActivity);
	}

	@Test
	public void aStartWithASavedLoginGoesStraightToTheTabsLoggedIn() throws Exception {
		AppHost.saveLogin("zhangsan", "123456");
		AppHost.launch();
		Intent started = AppHost.waitForStarted();
		assertEquals(NavigateTabActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("zhangsan", UserService.getInstance().loginParam.get("UserName"));

		NavigateTabActivity tabs = AppHost.open(started);
		Activity personal = AppHost.switchTab(tabs, R.id.tab_personal);
		assertEquals("zhangsan", ((TextView) AppHost.waitForView(personal, R.id.tv_loginedname)).getText().toString());
	}
}
