// Stand-in for the CSJ ad SDK, which no registry here serves; an app brings the real one.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager adManager;

    /**
     * The call an app makes at start-up; until then isInitSuccess() is false.
     */
    public static void init(Context context) {
        adManager = new TTAdManager();
    }

    public static boolean isInitSuccess() {
        return adManager != null;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
