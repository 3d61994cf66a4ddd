/*
 * Robolectric shadow for a hidden platform class, applied only on SDK 34 and up; the runner swaps
 * the real body of its one static method for the body here.
 */
package com.ralleno.shadows;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (SDK 34+) asks SdkSandboxActivityAuthority with
 * ActivityThread.mSystemContext, which is null under Robolectric -> NPE when
 * LocalActivityManager (TabHost intent tabs) starts a child activity.
 */
@Implements(
    className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false,
    minSdk = 34)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Both arguments are ignored, so every intent counts as an ordinary activity launch.
        return false;
    }
}
