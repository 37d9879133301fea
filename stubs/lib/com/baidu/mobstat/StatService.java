// Stand-in for the Baidu usage-statistics SDK: the settings WelcomeActivity makes are accepted and
// nothing is collected or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
	}

	public static void setSessionTimeOut(int minutes) {
	}

	public static void setOn(Context context, int exceptionType) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int hours, boolean onlyWifi) {
	}
}
