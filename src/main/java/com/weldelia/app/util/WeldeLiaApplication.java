/*
 * Runs once per process before any screen. onCreate fills the static settings that the services
 * and the login checks read, so anything built before it sees them as null. Screens register
 * through addActivity and are held by weak references so a closed screen can be collected; exit
 * finishes whatever is still alive. getLocal is a one-shot location lookup that fills the two
 * public fields.
 */
package com.weldelia.app.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.weldelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: the service address and version every service sends, the open screens (so that
 * exit() can close them all) and the place the device was located in.
 */
public class WeldeLiaApplication extends Application {

	/** Base of every service URL; a setting (string inland_url), read when the services load. */
	public static String inlandURL;

	/** The package's versionName, sent as Version by every service call. */
	public static String versionName;

	/** The app's data folder; the login-state checks look for the preferences files in it. */
	public static String dataDir;

	public String localCity;

	public String localProvince;

	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		inlandURL = getString(R.string.inland_url);
		dataDir = getApplicationInfo().dataDir;
		try {
			// If the package lookup fails, versionName stays null and every service call sends
			// that null as Version.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		// Cleared references are pruned before each add, so the list does not grow with every
		// screen that is opened and closed.
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every registered screen, which ends the app. */
	public void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** Fills localProvince and localCity from the device's location, when it has one. */
	public void getLocal() {
		LocationClient client = new LocationClient(this);
		client.start();
		// Only the cached last fix is read, right after start; when it is null, localProvince and
		// localCity keep their previous values.
		BDLocation location = client.getLastKnownLocation();
		if (location != null) {
			localProvince = location.getProvince();
			localCity = location.getCity();
		}
		client.stop();
	}
}
