package com.weldelia.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** With TabHostShadow: the real TabHost.TabSpec runs, so a tab's content intent is started. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
