/*
 * Robolectric tests of the CsjPreLoadManager singleton, run against the stub SDK, which fills only
 * digit-only code ids. Each test registers slots through the chained add methods, calls preload,
 * and then reads the cache through getCachedAd or hasValidCache. The tests cover which ad types
 * get cached, how failures and expiry are handled, and how clearing the cache differs from
 * dropping the registrations.
 */
package com.bravevan.supplier.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsjPreLoadManagerTest {

    private Activity activity;
    private CsjPreLoadManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised before the manager is used, because the stub's getAdManager gives
        // null until init runs.
        TTAdSdk.init(activity.getApplicationContext());
        manager = CsjPreLoadManager.getInstance();
        // The manager is one shared instance that outlives each test, so its registrations and
        // cache are wiped first to keep earlier tests from leaking in.
        manager.clearPreloadAds();
    }

    /**
     * This passes only when the entry exists, holds the same slot id, and its ad object is of the
     * expected SDK class.
     */
    private void assertAd(String id, Class<?> type) {
        CsjPreLoadManager.CachedAd cachedAd = manager.getCachedAd(id);
        assertNotNull(id, cachedAd);
        assertEquals(id, cachedAd.adSlotId);
        assertTrue(id, type.isInstance(cachedAd.adObject));
    }

    @Test
    public void preloadFillsEachPreloadableTypeAndSkipsMissingIds() {
        // The null entry, the null reward id and the empty full-screen id are all added; preload
        // must skip them without failing.
        manager.addPreloadAd(null)
                .addRewardVideoAd(null)
                .addFullScreenVideoAd("")
                .addRewardVideoAd("1")
                .addFeedAd("2", 1280, 720)
                .addSplashAd("3", 1080, 1920)
                .addInterstitialAd("4", 600, 900)
                .addFullScreenVideoAd("5")
                .addBannerAd("6", 600, 150)
                .addDrawFeedAd("7", 1080, 1920)
                .addPreloadAd(new CsjPreLoadManager.PreloadAdInfo(CsjPreLoadManager.TYPE_FEED, "8")
                        .setSize(640, 360).setExpress(360f, 0f))
                .preload(activity);

        assertAd("1", TTRewardVideoAd.class);
        assertAd("2", TTFeedAd.class);
        assertAd("3", CSJSplashAd.class);
        assertAd("5", TTFullScreenVideoAd.class);
        assertAd("7", TTDrawFeedAd.class);
        // A feed slot built by hand through PreloadAdInfo is cached just like one added with
        // addFeedAd.
        assertAd("8", TTFeedAd.class);
        // Interstitial and banner slots have digit ids the stub would fill, yet nothing is cached
        // for them, so preload leaves these two types out.
        assertNull(manager.getCachedAd("4"));
        assertNull(manager.getCachedAd("6"));
        assertNull(manager.getCachedAd(""));
    }

    @Test
    public void failedOrExpiredLoadsAreNotGiven() {
        manager.addRewardVideoAd("11")
                .addFeedAd("refused-feed", 1280, 720)
                .addSplashAd("refused-splash", 1080, 1920)
                .addDrawFeedAd("12", 1080, 1920)
                .preload(activity);

        // Ids that are not all digits get the stub's error callback, so no entry is stored.
        assertNull(manager.getCachedAd("refused-feed"));
        assertFalse(manager.hasValidCache("refused-splash"));
        assertTrue(manager.hasValidCache("12"));

        // 3 * 60 * 1000 = 180000 moves cacheTime three minutes into the past, treating it as
        // milliseconds; an entry that old counts as expired.
        manager.getCachedAd("11").cacheTime -= 3 * 60 * 1000;
        assertNull(manager.getCachedAd("11"));
        assertFalse(manager.hasValidCache("11"));
    }

    @Test
    public void clearDropsTheCacheUntilTheNextPreload() {
        manager.addRewardVideoAd("21").addFullScreenVideoAd("22").preload(activity);

        // Clearing one id removes only that entry.
        manager.clearCache("21");
        assertFalse(manager.hasValidCache("21"));
        assertTrue(manager.hasValidCache("22"));

        manager.clearAllCache();
        assertFalse(manager.hasValidCache("22"));

        // clearCache and clearAllCache keep the registered slots, so a second preload refills both
        // ids.
        manager.preload(activity);
        assertTrue(manager.hasValidCache("21"));
        assertTrue(manager.hasValidCache("22"));
    }

    @Test
    public void resetLeavesNothingToPreload() {
        manager.addRewardVideoAd("31").preload(activity);
        // clearPreloadAds removes the cached ad as well as the registrations, so the next preload
        // has nothing to load.
        manager.clearPreloadAds();
        assertFalse(manager.hasValidCache("31"));

        manager.preload(activity);
        assertFalse(manager.hasValidCache("31"));
    }
}
