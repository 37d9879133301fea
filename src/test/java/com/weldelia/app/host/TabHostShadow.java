package com.weldelia.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's TabHost shadow, which only records the tabs: with no
 * implementations of its own, the real TabHost runs, so NavigateTabActivity's tabs start their
 * activities through its LocalActivityManager. Given to every run in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
