/*
 * Checks that MyDBHelper's city history keeps the three most recent distinct picks, newest first.
 * Five picks are made in time order with 上海 picked twice. The result is 上海 (13:00), 成都 and 广州: 北京
 * is dropped as the oldest, and the earlier 上海 is not listed a second time.
 */
package com.weldelia.app.db;

import static org.junit.Assert.assertEquals;

import com.weldelia.app.entity.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityHistoryTest {

	@Test
	public void historyKeepsTheThreeNewestPicksOnceEach() {
		MyDBHelper helper = new MyDBHelper();
		// Called once before any insert, with the application context, so the helper's database
		// exists before insertCity, which takes no context.
		helper.getHistoryCitys(RuntimeEnvironment.getApplication());
		pick(helper, "北京", "PEK", "2026-12-01 09:00:00");
		pick(helper, "上海", "SHA", "2026-12-01 10:00:00");
		pick(helper, "广州", "CAN", "2026-12-01 11:00:00");
		pick(helper, "成都", "CTU", "2026-12-01 12:00:00");
		pick(helper, "上海", "SHA", "2026-12-01 13:00:00");

		List<String> names = new ArrayList<String>();
		for (City city : helper.getHistoryCitys(RuntimeEnvironment.getApplication())) {
			names.add(city.getCityNameC());
		}
		assertEquals(List.of("上海", "成都", "广州"), names);
	}

	private static void pick(MyDBHelper helper, String name, String code, String date) {
		City city = new City();
		city.setCityNameC(name);
		city.setCityCode(code);
		city.setNowDate(date);
		helper.insertCity(city);
	}
}
