package com.ralleno.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake ShadowTabHost: no @Implementation methods, so the real
 * android.widget.TabHost code runs (intent tabs go through LocalActivityManager).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Replaces ShadowTabHost.ShadowTabSpec likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
