// Stand-in for the Baidu location SDK (device location can't be had here): it starts and stops,
// and has no fix to report.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private boolean started;

	public LocationClient(Context context) {
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	/** No device here: there is never a known location. */
	public BDLocation getLastKnownLocation() {
		return null;
	}
}
