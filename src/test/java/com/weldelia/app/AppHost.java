package com.weldelia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.thoughtworks.xstream.XStream;
import com.weldelia.app.activity.NavigateTabActivity;
import com.weldelia.app.activity.WelcomeActivity;
import com.weldelia.app.activity.WhatsnewPagesA;
import com.weldelia.app.serializable.WeldeLiaLoginResponse;
import com.weldelia.app.webservice.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in the Robolectric host for app-level tests, as a user runs it:
 * <ul>
 * <li>{@link #saveLogin} logs in through the backend stand-in and saves the login as LoginActivity
 * does (before {@link #launch}, for a start with a saved login);</li>
 * <li>{@link #launch} starts the backend stand-in and WelcomeActivity as the launcher does;</li>
 * <li>{@link #waitFor}, {@link #waitForStarted}, {@link #waitForToast}, {@link #waitForView} idle
 * the main looper (and let worker threads run) until something shows, or fail after 10 s;</li>
 * <li>{@link #open} launches an activity that was started, so a test goes on from screen to
 * screen ({@link #openForResult} one started for a result, which knows its caller);
 * {@link #toTabs} follows the start to NavigateTabActivity;</li>
 * <li>{@link #waitForAnonymousAccount} waits until the tabs got the device its anonymous account
 * (the account calls share one UserService, so a test goes on once that call is done);</li>
 * <li>{@link #comeBack} shows a screen again when the one it started has finished, and {@link #close}
 * destroys one that has;</li>
 * <li>{@link #switchTab} taps a tab button and {@link #currentTab} gives the tab's own activity,
 * whose findViewById finds the tab's views;</li>
 * <li>{@link #returnResult} hands the result a finished screen set back to the screen that asked:
 * for a tab screen (which asks through getParent()) that is NavigateTabActivity, which passes it on
 * to the tab.</li>
 * </ul>
 * Each test class runs in its own JVM (surefire), since the city database helpers keep a static
 * database handle.
 */
public class AppHost {

	private static final long TIMEOUT_MS = 10000;
	/** The controllers of the screens opened, which run their later lifecycle. */
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	/** Logs in with the backend stand-in and saves name and sign as LoginActivity does. */
	public static void saveLogin(String userName, String password) throws Exception {
		BackendStandIn.start();
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { WeldeLiaLoginResponse.class, WeldeLiaLoginResponse.Response.class });
		xstream.alias("WeldeLiaResponse", WeldeLiaLoginResponse.class);
		xstream.alias("Response", WeldeLiaLoginResponse.Response.class);
		WeldeLiaLoginResponse.Response login = ((WeldeLiaLoginResponse) xstream
				.fromXML(UserService.getInstance().Login(userName, password))).getRespons();
		if (!"0".equals(login.getStatus())) {
			throw new AssertionError("login refused: " + login.getMessage());
		}
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("passwordFile", 0).edit().putString("name", login.getUsername())
				.putString("netName", login.getUsername()).putString("pass", login.getPassword()).commit();
		// As after an earlier start of this version: WelcomeActivity keeps the login.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		app.getSharedPreferences("versionCode", 0).edit().putInt("versioncode", versionCode).commit();
	}

	/** Starts the backend stand-in, then WelcomeActivity from the launcher. */
	public static WelcomeActivity launch() {
		BackendStandIn.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	/** Launches WelcomeActivity and follows it to the tabs, through the what's-new pages if shown. */
	public static NavigateTabActivity toTabs() {
		launch();
		Activity next = open(waitForStarted());
		if (next instanceof WhatsnewPagesA) {
			ViewPager pages = (ViewPager) next.findViewById(R.id.whats_new_pages_guidePagers);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			waitForView(next, R.id.button).performClick();
			next = open(waitForStarted());
		}
		return (NavigateTabActivity) next;
	}

	/** Idles the main looper, letting worker threads run, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, String what) {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("waited " + TIMEOUT_MS + " ms for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the device's anonymous account is saved (tempPasswordFile) and gives its name. */
	public static String waitForAnonymousAccount() {
		SharedPreferences temp = RuntimeEnvironment.getApplication().getSharedPreferences("tempPasswordFile", 0);
		waitFor(() -> temp.getString("name", null) != null, "the anonymous account");
		return temp.getString("name", null);
	}

	/** The next activity some screen started (startActivity or startActivityForResult). */
	public static Intent waitForStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"a started activity");
		return started[0];
	}

	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text), "the toast " + text);
	}

	/** The view, once it is shown. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V waitForView(Activity activity, int id) {
		waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown(), "view " + id);
		return (V) activity.findViewById(id);
	}

	/** Creates, starts and resumes the activity a screen started, with its intent. */
	public static <A extends Activity> A open(Intent started) {
		return openForResult(started, null);
	}

	/**
	 * Like {@link #open}, for a screen the asker started for a result: its getCallingActivity()
	 * names the asker (for a tab screen, the tab host that started it).
	 */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A openForResult(Intent started, Activity asker) {
		try {
			Class<A> type = (Class<A>) Class.forName(started.getComponent().getClassName());
			ActivityController<A> controller = Robolectric.buildActivity(type, started);
			if (asker != null) {
				Activity caller = asker.getParent() != null ? asker.getParent() : asker;
				shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
			}
			A activity = controller.setup().get();
			controllers.put(activity, controller);
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The screen shows again once the one it started has finished: it is paused, stopped,
	 * restarted and resumed as Android does (starting a screen here leaves the starter resumed).
	 */
	public static void comeBack(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen is left for good: paused, stopped and destroyed, as Android does after it finishes. */
	public static void close(Activity activity) {
		controllers.get(activity).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity of the tab showing. */
	public static Activity currentTab(NavigateTabActivity tabs) {
		LocalActivityManager manager = ReflectionHelpers.getField(tabs, "manager");
		return manager.getCurrentActivity();
	}

	/** Taps a tab button (R.id.tab_flight, tab_order, ...) and gives the tab's activity. */
	public static Activity switchTab(NavigateTabActivity tabs, int tabButtonId) {
		tabs.findViewById(tabButtonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return currentTab(tabs);
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	public static void returnResult(Activity finished, Activity asker) {
		Activity receiver = asker.getParent() != null ? asker.getParent() : asker;
		shadowOf(receiver).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
