/*
 * Only getParent is changed; every other Activity call keeps ShadowActivity's behaviour.
 */
package com.weldelia.app.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity shadow answers getParent() only with a parent a test set; a tab's activity
 * has its parent from LocalActivityManager, and the tab screens ask through getParent() (dialogs,
 * startActivityForResult). This one answers with that parent when no test set one.
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A parent a test set still comes first. Otherwise the Activity's private mParent field,
		// set when a LocalActivityManager attaches the activity, is read by reflection.
		return parent != null ? parent : ReflectionHelpers.<Activity>getField(activity, "mParent");
	}
}
