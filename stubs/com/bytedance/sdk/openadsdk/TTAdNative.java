// Stand-in for the CSJ ad SDK, which no registry here serves; an app brings the real one.
// Each load answers on the calling thread: a code id of digits only, as the console issues them,
// is filled; any other gets the listener's error call.
package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    /**
     * Each refusal here carries this one code, while the real SDK reports different codes for
     * different failures.
     */
    private static final int NO_AD = -1;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    /**
     * Null when the slot is filled, else why not.
     */
    private static String refusal(AdSlot adSlot) {
        return adSlot.codeId != null && adSlot.codeId.matches("\\d+")
                ? null : "no ad for code id: " + adSlot.codeId;
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        String refusal = refusal(adSlot);
        if (refusal != null) {
            listener.onError(NO_AD, refusal);
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd();
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached();
        listener.onRewardVideoCached(ad);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        String refusal = refusal(adSlot);
        if (refusal != null) {
            listener.onError(NO_AD, refusal);
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        listener.onFullScreenVideoAdLoad(ad);
        listener.onFullScreenVideoCached();
        listener.onFullScreenVideoCached(ad);
    }

    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        String refusal = refusal(adSlot);
        if (refusal != null) {
            listener.onError(NO_AD, refusal);
            return;
        }
        // This stub always answers with exactly one ad, while the real SDK can return several feed
        // ads for one request.
        listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd()));
    }

    public void loadDrawFeedAd(AdSlot adSlot, DrawFeedAdListener listener) {
        String refusal = refusal(adSlot);
        if (refusal != null) {
            listener.onError(NO_AD, refusal);
            return;
        }
        listener.onDrawFeedAdLoad(Collections.singletonList(new TTDrawFeedAd()));
    }

    /**
     * The timeout is not waited on: the answer comes at once.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        String refusal = refusal(adSlot);
        if (refusal != null) {
            listener.onSplashLoadFail(new CSJAdError(refusal));
            return;
        }
        CSJSplashAd ad = new CSJSplashAd();
        listener.onSplashLoadSuccess(ad);
        listener.onSplashRenderSuccess(ad);
    }
}
