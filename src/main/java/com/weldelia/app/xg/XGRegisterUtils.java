/*
 * Registers the device with XGPush through the application context and logs the token it returns
 * at debug level; the instance keeps no state between calls.
 */
package com.weldelia.app.xg;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPush;

/**
 * 信鸽推送注册: registers the device with the push service, which from then on keeps the messages
 * sent to it for the message list (ActivitiesActivity).
 */
public class XGRegisterUtils {

	private static final String TAG = "XGRegisterUtils";

	public XGRegisterUtils() {
	}

	public void register(Context context) {
		String token = XGPush.register(context.getApplicationContext());
		Log.d(TAG, "push token: " + token);
	}
}
