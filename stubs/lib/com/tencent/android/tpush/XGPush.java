// Stand-in for the XG (信鸽) push service, a device service that can't be had here. A device
// registers and gets a token; messages sent to a registered device are kept, newest first, for the
// app to list. Nothing arrives from outside: a test delivers a message with deliverForTest.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPush {

	private static String token;
	private static final List<XGPushMessage> messages = new ArrayList<XGPushMessage>();

	/** Registers this device for push messages and returns its token (the same on every call). */
	public static synchronized String register(Context context) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return token;
	}

	/** The messages received so far, newest first. */
	public static synchronized List<XGPushMessage> getMessages() {
		return new ArrayList<XGPushMessage>(messages);
	}

	/** For tests only: the service sends a message now. An unregistered device gets nothing. */
	public static synchronized boolean deliverForTest(String title, String content) {
		if (token == null) {
			return false;
		}
		messages.add(0, new XGPushMessage(title, content, System.currentTimeMillis()));
		return true;
	}
}
