/*
 * Checks the settings tab and the push message list, each test starting at the tab host from
 * AppHost.toTabs. AppHost.switchTab returns the chosen tab's activity. The screens' effects are
 * read back through backend.Settings, which holds the newest version the check compares with and
 * the feedback the app posted.
 */
package com.weldelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Settings;

import com.tencent.android.tpush.XGPush;
import com.weldelia.app.AppHost;
import com.weldelia.app.R;
import com.weldelia.app.xg.ActivitiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings tab (about, update check, version, feedback) and the push message list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndMessagesTabTest {

	@Test
	public void settingsShowAboutAndCheckForANewerVersion() {
		NavigateTabActivity tabs = AppHost.toTabs();
		Activity settings = AppHost.switchTab(tabs, R.id.tab_settings);
		// The version the tab shows is 1.0.
		assertEquals("当前版本 1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

		settings.findViewById(R.id.aboutUsBtn).performClick();
		AboutJTActivity about = AppHost.open(AppHost.waitForStarted());
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.top_title)).getText().toString());

		// Cleared so that the toast from this check is the one matched.
		ShadowToast.reset();
		settings.findViewById(R.id.checkUpdateBtn).performClick();
		AppHost.waitForToast("当前已是最新版本");

		// With the server's newest version above the app's 1.0, the check shows a dialog instead
		// of a toast.
		Settings.setNewestVersion("1.1");
		try {
			settings.findViewById(R.id.checkUpdateBtn).performClick();
			// The dialog appears after the check's reply arrives, so the test waits until it is
			// showing.
			AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
					"the update dialog");
			TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_text);
			assertEquals("发现新版本1.1，是否现在更新？", notice.getText().toString());
		} finally {
			// Restored even when an assertion fails, so later checks again find 1.0 to be the
			// newest.
			Settings.setNewestVersion("1.0");
		}
	}

	@Test
	public void feedbackIsPostedToTheFeedbackAddressAndEmptyTextIsRefused() {
		NavigateTabActivity tabs = AppHost.toTabs();
		// The account the device got at start; the posted feedback carries it as "user".
		String user = AppHost.waitForAnonymousAccount();
		AppHost.switchTab(tabs, R.id.tab_settings).findViewById(R.id.opionionBtn).performClick();
		OpinionToActivity feedback = AppHost.open(AppHost.waitForStarted());
		// Submitting with empty text shows the refusal toast and posts nothing, as the next
		// assertion shows.
		feedback.findViewById(R.id.opinion_btntj).performClick();
		AppHost.waitForToast("意见反馈为空,请填写!");
		assertTrue(Settings.feedback().isEmpty());

		((TextView) feedback.findViewById(R.id.opinion_etopinion)).setText("希望增加航班动态");
		((TextView) feedback.findViewById(R.id.feedback_email)).setText("me@example.com");
		((TextView) feedback.findViewById(R.id.opinion_etphone)).setText("13512345678");
		feedback.findViewById(R.id.opinion_btntj).performClick();
		AppHost.waitForToast("提交成功!");
		assertEquals(1, Settings.feedback().size());
		Map<String, String> posted = Settings.feedback().get(0);
		assertEquals(user, posted.get("user"));
		// The posted content is the typed text prefixed with the platform and version,
		// "android1.0".
		assertEquals("android1.0希望增加航班动态", posted.get("content"));
		assertEquals("me@example.com", posted.get("email"));
		assertEquals("13512345678", posted.get("phone"));
		// After a successful post the feedback screen closes itself.
		AppHost.waitFor(feedback::isFinishing, "the feedback screen to close");
	}

	@Test
	public void theMessageListShowsTheEmptyStateThenTheMessagesReceived() {
		NavigateTabActivity tabs = AppHost.toTabs();
		AppHost.switchTab(tabs, R.id.tab_message).findViewById(R.id.activityBtn).performClick();
		ActivitiesActivity list = AppHost.open(AppHost.waitForStarted());
		// Before any message arrives, the empty-state view shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.nodata).getVisibility());

		// Registered at the start of the tabs, the device gets what the push service sends.
		assertTrue(XGPush.deliverForTest("春季特价", "北京—上海浦东 五折起"));
		// The list is opened again so that it reads the message just received.
		AppHost.switchTab(tabs, R.id.tab_message).findViewById(R.id.activityBtn).performClick();
		list = AppHost.open(AppHost.waitForStarted());
		ListView rows = (ListView) list.findViewById(R.id.activities_list);
		// With one message, the empty-state view is hidden and the list holds one row.
		assertEquals(View.GONE, list.findViewById(R.id.nodata).getVisibility());
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("春季特价", ((TextView) row.findViewById(R.id.push_title)).getText().toString());
		assertEquals("北京—上海浦东 五折起", ((TextView) row.findViewById(R.id.push_content)).getText().toString());
	}
}
