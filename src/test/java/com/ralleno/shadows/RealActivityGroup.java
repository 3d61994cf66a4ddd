package com.ralleno.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Replaces ShadowActivityGroup so getCurrentActivity() is the real one. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentAwareActivity {}
