/*
 * Keeps a singleton list of ad slot configurations that callers build through chained add calls,
 * then turns each one into a load request to the ad SDK. preload walks the list and hands each
 * entry to loadAdInternal. loadAdInternal stores a fresh CachedAd under the slot id and dispatches
 * on the ad type to a loader. Each loader's listener later fills that CachedAd with the ad object
 * or an error message. getCachedAd returns an entry only while it is loaded and younger than three
 * minutes. The SDK must be initialised and slots added before preload does anything; the clear
 * methods drop cached entries, configurations, or both.
 */
package com.bravevan.supplier.csj;

import android.app.Activity;

import com.bravevan.utils.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿山甲SDK预加载管理器
 * <p>
 * 用于通过代码形式调用穿山甲SDK自带的广告预加载能力
 * 支持激励视频、信息流、开屏、全屏视频、Draw信息流广告的预加载
 * </p>
 * <p>
 * 使用规范：
 * 1. 激励视频广告预加载可以通过loadRewardVideoAd实现
 * 2. 全屏视频广告预加载可以通过loadFullScreenVideoAd实现
 * 3. 其他不支持预加载的广告类型将在展示时实时加载（保留接口但逻辑最小化）
 * </p>
 * <p>
 * 使用方式：
 * CsjPreLoadManager.getInstance()
 * .addRewardVideoAd("激励视频广告位ID")
 * .addFeedAd("信息流广告位ID", 1280, 720)
 * .addSplashAd("开屏广告位ID", 1080, 1920)
 * .preload(activity);
 * </p>
 */
public class CsjPreLoadManager {

    private static final String TAG = "[CsjPreLoadManager] ";

    /**
     * 广告类型枚举
     */
    public static final int TYPE_REWARD_VIDEO = 1;      // 激励视频
    /**
     * These values are switched on in loadAdInternal and getAdTypeName; any other int reaches the
     * default branch, which only logs in loadAdInternal and yields an "unknown type" label in
     * getAdTypeName.
     */
    public static final int TYPE_FEED = 2;               // 信息流
    public static final int TYPE_SPLASH = 3;             // 开屏
    public static final int TYPE_INTERSTITIAL = 4;       // 插屏
    public static final int TYPE_FULL_SCREEN_VIDEO = 5;  // 全屏视频
    public static final int TYPE_BANNER = 6;             // Banner
    public static final int TYPE_DRAW_FEED = 7;          // Draw信息流

    /**
     * PreloadAdInfo内部类，用于存储预加载广告位信息
     */
    public static class PreloadAdInfo {
        public int adType;                 // 广告类型
        public String adSlotId;            // 广告位ID
        /**
         * Width and height stay 0 unless setSize is called; loaders pass them to the SDK only when
         * both are positive.
         */
        public int width;                  // 广告宽度 - 用于信息流、开屏等
        public int height;                 // 广告高度 - 用于信息流、开屏等
        /**
         * Only setExpress turns this on, and only loadFeedAd reads it or the express width and
         * height.
         */
        public boolean isExpress;          // 是否需要模板广告
        public float expressWidth;         // 模板广告宽度
        public float expressHeight;        // 模板广告高度
        
        public PreloadAdInfo(int adType, String adSlotId) {
            this.adType = adType;
            this.adSlotId = adSlotId;
        }
        
        /**
         * Returns the same instance so size can be set inline, as the add methods do when building
         * the entry.
         */
        public PreloadAdInfo setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        
        public PreloadAdInfo setExpress(float width, float height) {
            this.isExpress = true;
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }
    }

    /**
     * Entries persist across preload calls, so each call reloads every configured slot; the same
     * slot id added twice is kept twice and loaded twice.
     */
    private List<PreloadAdInfo> preloadAdInfos = new ArrayList<>();
    /**
     * Keyed by slot id, so for duplicate ids the entry written last replaces the earlier one, and
     * listeners of the replaced entry keep writing to an object no longer in the map.
     */
    private Map<String, CachedAd> cachedAds = new HashMap<>();

    private static CsjPreLoadManager instance;
    /**
     * Guards against re-entering the loop in preload; it is reset once all requests have been
     * issued, not when their listener callbacks arrive.
     */
    private boolean isPreloading = false;

    /**
     * 获取单例
     */
    public static synchronized CsjPreLoadManager getInstance() {
        // Lazy creation inside a synchronized method, so concurrent first calls still produce one
        // instance.
        if (instance == null) {
            instance = new CsjPreLoadManager();
        }
        return instance;
    }

    /**
     * 缓存的广告对象内部类
     */
    public static class CachedAd {
        public int adType;
        public String adSlotId;
        /**
         * Holds whichever SDK ad type the loader received, so callers must cast it according to
         * adType.
         */
        public Object adObject;  // TTRewardVideoAd / TTFullScreenVideoAd / TTFeedAd / TTDrawFeedAd / CSJSplashAd
        public long cacheTime;   // 缓存时间戳
        /**
         * Set to true only by a success callback; failures leave it false and fill errorMsg
         * instead.
         */
        public boolean isLoaded; // 加载是否成功
        public String errorMsg;  // 错误信息（如果加载失败）

        public CachedAd(int adType, String adSlotId) {
            this.adType = adType;
            this.adSlotId = adSlotId;
            // The timestamp is taken when the request is issued, not when the ad arrives, so load
            // time counts against the validity window.
            this.cacheTime = System.currentTimeMillis();
        }

        /**
         * Example: a request issued at t=0 whose ad arrives at t=30000 ms stays valid until just
         * before t=180000 ms, because the age is measured from cacheTime.
         */
        public boolean isValid() {
            // 缓存3分钟内有效
            return isLoaded && adObject != null
                    && (System.currentTimeMillis() - cacheTime) < PRELOAD_VALID_TIME;
        }
    }

    /**
     * 预加载有效时间（3分钟）
     */
    private static final long PRELOAD_VALID_TIME = 3 * 60 * 1000;

    /**
     * 添加激励视频广告预加载
     *
     * @param adSlotId 广告位ID
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addRewardVideoAd(String adSlotId) {
        // Reward and full-screen video entries carry no size, so their loaders build slots with
        // only the code id.
        return addPreloadAd(new PreloadAdInfo(TYPE_REWARD_VIDEO, adSlotId));
    }

    /**
     * 添加信息流广告预加载
     *
     * @param adSlotId 广告位ID
     * @param width    广告宽度
     * @param height   广告高度
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addFeedAd(String adSlotId, int width, int height) {
        return addPreloadAd(new PreloadAdInfo(TYPE_FEED, adSlotId).setSize(width, height));
    }

    /**
     * 添加开屏广告预加载
     *
     * @param adSlotId 广告位ID
     * @param width    广告宽度
     * @param height   广告高度
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addSplashAd(String adSlotId, int width, int height) {
        return addPreloadAd(new PreloadAdInfo(TYPE_SPLASH, adSlotId).setSize(width, height));
    }

    /**
     * 添加插屏广告预加载
     *
     * @param adSlotId 广告位ID
     * @param width    广告宽度
     * @param height   广告高度
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addInterstitialAd(String adSlotId, int width, int height) {
        return addPreloadAd(new PreloadAdInfo(TYPE_INTERSTITIAL, adSlotId).setSize(width, height));
    }

    /**
     * 添加全屏视频广告预加载
     *
     * @param adSlotId 广告位ID
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addFullScreenVideoAd(String adSlotId) {
        return addPreloadAd(new PreloadAdInfo(TYPE_FULL_SCREEN_VIDEO, adSlotId));
    }

    /**
     * 添加Banner广告预加载
     *
     * @param adSlotId 广告位ID
     * @param width    广告宽度
     * @param height   广告高度
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addBannerAd(String adSlotId, int width, int height) {
        return addPreloadAd(new PreloadAdInfo(TYPE_BANNER, adSlotId).setSize(width, height));
    }

    /**
     * 添加Draw信息流广告预加载
     *
     * @param adSlotId 广告位ID
     * @param width    广告宽度
     * @param height   广告高度
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addDrawFeedAd(String adSlotId, int width, int height) {
        return addPreloadAd(new PreloadAdInfo(TYPE_DRAW_FEED, adSlotId).setSize(width, height));
    }

    /**
     * 添加预加载广告
     *
     * @param info 预加载广告信息
     * @return this，支持链式调用
     */
    public CsjPreLoadManager addPreloadAd(PreloadAdInfo info) {
        // Null or empty slot ids are silently dropped and the chain continues, so a bad id only
        // shows up as a missing log line.
        if (info != null && info.adSlotId != null && !info.adSlotId.isEmpty()) {
            preloadAdInfos.add(info);
            LogUtil.simple(TAG + "添加预缓存广告位: " + info.adSlotId + ", 类型: " + getAdTypeName(info.adType));
        }
        return this;
    }

    /**
     * 执行预加载
     * <p>
     * 建议在应用启动时、开屏页或进入首页时调用
     * </p>
     *
     * @param activity 当前Activity
     */
    public void preload(Activity activity) {
        try {
            // 检查穿山甲SDK是否初始化
            if (!TTAdSdk.isInitSuccess()) {
                // Returning here leaves isPreloading untouched and creates no cache entries.
                LogUtil.e(TAG + "穿山甲SDK未初始化，无法执行预缓存");
                return;
            }

            // 检查广告位
            if (preloadAdInfos.isEmpty()) {
                LogUtil.simple(TAG + "没有需要预缓存的广告位");
                return;
            }

            // 防止并发重复调用
            if (this.isPreloading) {
                // Only a call made while the loop below is running, such as from another thread,
                // is skipped.
                LogUtil.simple(TAG + "正在预缓存中，跳过本次调用");
                return;
            }

            // Set only after every early-exit check, so those returns never leave the flag stuck
            // at true.
            this.isPreloading = true;

            LogUtil.high(TAG + "开始执行穿山甲广告预缓存，广告位数量: " + preloadAdInfos.size());

            // Each iteration issues a request and returns; results are written later by listener
            // callbacks, so cache entries may still be unloaded when this loop ends.
            for (PreloadAdInfo info : preloadAdInfos) {
                // 直接在当前线程发起加载
                loadAdInternal(activity, info);
            }

            this.isPreloading = false;
        } catch (Throwable throwable) {
            LogUtil.e(TAG + "预缓存执行异常: " + throwable.getMessage());
            throwable.printStackTrace();
            // Reset on failure as well, so a thrown error does not block later preload calls.
            this.isPreloading = false;
        }
    }

    /**
     * 内部方法：加载单个广告
     */
    private void loadAdInternal(Activity activity, PreloadAdInfo info) {
        try {
            TTAdManager adManager = TTAdSdk.getAdManager();
            // A new native loader is created per slot from the given activity; a failure here is
            // caught below before any cache entry is written.
            TTAdNative ttAdNative = adManager.createAdNative(activity);

            // 创建缓存记录
            CachedAd cachedAd = new CachedAd(info.adType, info.adSlotId);
            // Written before the request so getCachedAd sees an entry at once, though isValid
            // rejects it until a success callback sets isLoaded and adObject.
            cachedAds.put(info.adSlotId, cachedAd);

            // Interstitial and banner cases never contact the SDK; their entries only ever receive
            // an error message.
            switch (info.adType) {
                case TYPE_REWARD_VIDEO:
                    loadRewardVideo(ttAdNative, info, cachedAd);
                    break;
                case TYPE_FEED:
                    loadFeedAd(ttAdNative, info, cachedAd);
                    break;
                case TYPE_SPLASH:
                    loadSplashAd(ttAdNative, info, cachedAd);
                    break;
                case TYPE_INTERSTITIAL:
                    loadInterstitialAd(ttAdNative, info, cachedAd);
                    break;
                case TYPE_FULL_SCREEN_VIDEO:
                    loadFullScreenVideo(ttAdNative, info, cachedAd);
                    break;
                case TYPE_BANNER:
                    loadBannerAd(ttAdNative, info, cachedAd);
                    break;
                case TYPE_DRAW_FEED:
                    loadDrawFeedAd(ttAdNative, info, cachedAd);
                    break;
                default:
                    LogUtil.e(TAG + "未知的广告类型: " + info.adType);
                    break;
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG + "加载广告失败: " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * 加载激励视频广告（预加载）
     */
    private void loadRewardVideo(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        // Reward name and amount are fixed here, not taken from PreloadAdInfo, so every preloaded
        // reward slot requests the same reward settings.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(info.adSlotId)
                .setSupportDeepLink(true)
                .setRewardName("奖励")
                .setRewardAmount(1)
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only errorMsg is set, so isLoaded stays false and getCachedAd keeps returning
                // null for this slot.
                cachedAd.errorMsg = message;
                LogUtil.e(TAG + "激励视频预加载失败: " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored on load; the cached callbacks below only log and do not change
                // validity.
                cachedAd.adObject = ad;
                cachedAd.isLoaded = true;
                LogUtil.simple(TAG + "激励视频预加载成功: " + cachedAd.adSlotId);
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.simple(TAG + "激励视频缓存完成: " + cachedAd.adSlotId);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtil.simple(TAG + "激励视频缓存完成(带参数): " + cachedAd.adSlotId);
            }
        });
    }

    /**
     * 加载信息流广告（预加载）
     */
    private void loadFeedAd(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(info.adSlotId)
                .setSupportDeepLink(true);
        
        // 设置广告尺寸
        if (info.width > 0 && info.height > 0) {
            builder.setImageAcceptedSize(info.width, info.height);
        }
        
        // 设置模板广告尺寸（如果需要）
        if (info.isExpress) {
            // Requested only when setExpress was called; express and image sizes may both be sent
            // for the same slot.
            builder.setExpressViewAcceptedSize(
                    info.expressWidth,
                    info.expressHeight
            );
        }
        
        AdSlot adSlot = builder.build();

        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                cachedAd.errorMsg = message;
                LogUtil.e(TAG + "信息流预加载失败: " + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    // Only the first ad of the returned list is kept; an empty or null list leaves
                    // the entry unloaded without any error message.
                    cachedAd.adObject = ads.get(0);
                    cachedAd.isLoaded = true;
                    LogUtil.simple(TAG + "信息流预加载成功: " + cachedAd.adSlotId);
                }
            }
        });
    }

    /**
     * 加载开屏广告（预加载）
     */
    private void loadSplashAd(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(info.adSlotId)
                .setSupportDeepLink(true);
        
        // 设置广告尺寸
        if (info.width > 0 && info.height > 0) {
            builder.setImageAcceptedSize(info.width, info.height);
        }
        
        AdSlot adSlot = builder.build();

        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Loading alone stores nothing; the entry becomes usable only after
            // onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // 渲染成功后再保存广告对象
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // A null error object is replaced by a fixed message so errorMsg is never null
                // after a failure callback.
                cachedAd.errorMsg = error != null ? error.getMsg() : "未知错误";
                LogUtil.e(TAG + "开屏预加载失败: " + cachedAd.errorMsg);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // Storing on render success means a splash that loads but fails to render stays
                // invalid.
                cachedAd.adObject = ad;
                cachedAd.isLoaded = true;
                LogUtil.simple(TAG + "开屏预加载成功: " + cachedAd.adSlotId);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                cachedAd.errorMsg = error != null ? error.getMsg() : "渲染失败";
                LogUtil.e(TAG + "开屏渲染失败: " + cachedAd.errorMsg);
            }
        }, 5000); // 超时时间5秒
    }

    /**
     * 加载插屏广告（预加载）
     * 插屏广告不做预加载，这里保留接口但逻辑最小化
     */
    private void loadInterstitialAd(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        // 仅记录错误信息，将在展示时实时加载
        LogUtil.simple(TAG + "插屏广告不支持预加载，将在展示时实时加载: " + info.adSlotId);
        // No request is made, so this entry can never pass isValid and callers must load the ad
        // themselves.
        cachedAd.errorMsg = "插屏广告不支持预加载";
    }

    /**
     * 加载全屏视频广告（预加载）
     */
    private void loadFullScreenVideo(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(info.adSlotId)
                .setSupportDeepLink(true)
                .build();

        // Built without size or reward fields; success and cached callbacks behave as in
        // loadRewardVideo.
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                cachedAd.errorMsg = message;
                LogUtil.e(TAG + "全屏视频预加载失败: " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                cachedAd.adObject = ad;
                cachedAd.isLoaded = true;
                LogUtil.simple(TAG + "全屏视频预加载成功: " + cachedAd.adSlotId);
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtil.simple(TAG + "全屏视频缓存完成: " + cachedAd.adSlotId);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                LogUtil.simple(TAG + "全屏视频缓存完成(带参数): " + cachedAd.adSlotId);
            }
        });
    }

    /**
     * 加载Banner广告（预加载）
     * Banner广告不做预加载，这里保留接口但逻辑最小化
     */
    private void loadBannerAd(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        // 仅记录错误信息，将在展示时实时加载
        LogUtil.simple(TAG + "Banner广告不支持预加载，将在展示时实时加载: " + info.adSlotId);
        // Like the interstitial case, this entry only records why no ad exists.
        cachedAd.errorMsg = "Banner广告不支持预加载";
    }

    /**
     * 加载Draw信息流广告（预加载）
     */
    private void loadDrawFeedAd(TTAdNative ttAdNative, PreloadAdInfo info, CachedAd cachedAd) {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(info.adSlotId)
                .setSupportDeepLink(true);
        
        // 设置广告尺寸
        if (info.width > 0 && info.height > 0) {
            builder.setImageAcceptedSize(info.width, info.height);
        }
        
        AdSlot adSlot = builder.build();

        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                cachedAd.errorMsg = message;
                LogUtil.e(TAG + "Draw信息流预加载失败: " + message);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    // As with feed ads, only the first draw ad is cached and an empty list sets no
                    // error.
                    cachedAd.adObject = ads.get(0);
                    cachedAd.isLoaded = true;
                    LogUtil.simple(TAG + "Draw信息流预加载成功: " + cachedAd.adSlotId);
                }
            }
        });
    }

    /**
     * 获取缓存的广告
     * <p>
     * 在实际展示广告时调用此方法获取预加载的广告对象
     * </p>
     *
     * @param adSlotId 广告位ID
     * @return 缓存的广告对象，如果不存在或已过期返回null
     */
    public CachedAd getCachedAd(String adSlotId) {
        // Expired or still-pending entries are not removed here; they stay in the map until
        // cleared or replaced by the next preload.
        CachedAd cachedAd = cachedAds.get(adSlotId);
        if (cachedAd != null && cachedAd.isValid()) {
            return cachedAd;
        }
        return null;
    }

    /**
     * 检查是否有有效的缓存广告
     */
    public boolean hasValidCache(String adSlotId) {
        // True only under the same conditions as getCachedAd: loaded, non-null ad object and under
        // three minutes old.
        return getCachedAd(adSlotId) != null;
    }

    /**
     * 清除指定广告位的缓存
     * <p>
     * 广告展示后或不再需要时调用
     * </p>
     *
     * @param adSlotId 广告位ID
     */
    public void clearCache(String adSlotId) {
        // Removes only the cache entry; the slot configuration stays, so the next preload loads it
        // again.
        cachedAds.remove(adSlotId);
        LogUtil.simple(TAG + "清除缓存: " + adSlotId);
    }

    /**
     * 清除所有缓存的广告
     */
    public void clearAllCache() {
        // Configurations survive, so calling preload afterwards repopulates every slot.
        cachedAds.clear();
        LogUtil.simple(TAG + "清除所有缓存");
    }

    /**
     * 清除所有预缓存广告配置
     * <p>
     * 包括预缓存广告位列表和已缓存的广告
     * </p>
     */
    public void clearPreloadAds() {
        // After this, preload returns early at the empty-list check until new slots are added.
        preloadAdInfos.clear();
        clearAllCache();
        LogUtil.simple(TAG + "已清除所有预缓存配置");
    }

    /**
     * 获取广告类型名称（用于日志）
     */
    private String getAdTypeName(int adType) {
        // Used only for log text; unknown values are shown with their number, e.g. 9 becomes
        // "未知类型(9)".
        switch (adType) {
            case TYPE_REWARD_VIDEO:
                return "激励视频";
            case TYPE_FEED:
                return "信息流";
            case TYPE_SPLASH:
                return "开屏";
            case TYPE_INTERSTITIAL:
                return "插屏";
            case TYPE_FULL_SCREEN_VIDEO:
                return "全屏视频";
            case TYPE_BANNER:
                return "Banner";
            case TYPE_DRAW_FEED:
                return "Draw信息流";
            default:
                return "未知类型(" + adType + ")";
        }
    }
}
