package com.bravevan.supplier.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host app's part, with Robolectric standing for Android: init the SDK, register one slot of
 * each type, preload, and print what was cached. Not part of the test run; start it with
 * {@code mvn -q test -Dtest=PreloadExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TTAdSdk.init(activity.getApplicationContext());

        CsjPreLoadManager.getInstance()
                .addRewardVideoAd("1001")
                .addFeedAd("1002", 1280, 720)
                .addSplashAd("1003", 1080, 1920)
                .addInterstitialAd("1004", 600, 900)
                .addFullScreenVideoAd("1005")
                .addBannerAd("1006", 600, 150)
                .addDrawFeedAd("1007", 1080, 1920)
                .preload(activity);

        for (String id : new String[]{"1001", "1002", "1003", "1004", "1005", "1006", "1007"}) {
            CsjPreLoadManager.CachedAd cachedAd = CsjPreLoadManager.getInstance().getCachedAd(id);
            System.out.println("slot " + id + ": "
                    + (cachedAd == null ? "no ad" : cachedAd.adObject.getClass().getSimpleName()));
        }
    }
}
