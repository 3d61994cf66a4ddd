/*
 * Shadow of every Activity; the ActivityGroup and TabActivity shadows extend it and so inherit the
 * parent fallback.
 */
package com.ralleno.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns a shadow field that only setParent() fills, so a child
 * started by LocalActivityManager (Activity.attach sets mParent) sees getParent() == null.
 * This subclass falls back to the real mParent.
 */
@Implements(Activity.class)
public class ParentAwareActivity extends ShadowActivity {
    @RealObject private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity p = super.getParent();
        // A parent set through setParent() wins; otherwise the framework's mParent field is read,
        // which may also be null.
        return p != null ? p : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}
