/*
 * Answers false for any context and intent without reading either, so every tab launch goes on as
 * an ordinary activity launch.
 */
package com.weldelia.app.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * An activity started by a LocalActivityManager (the tabs) goes through
 * ActivityThread.performLaunchActivity, which on SDK 35 asks this class whether the intent is for
 * the SDK sandbox; the host has no sandbox, so no intent is.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class SdkSandboxActivityAuthorityShadow {

	/**
	 * Replaces the real static check for every call made while this shadow is in effect.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
