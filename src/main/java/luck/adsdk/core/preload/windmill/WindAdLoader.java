/*
 * Preloads ads through the WindMill SDK and stores each loaded ad object in AdCacheManager under
 * its placement id, so later code can take it from the cache. Most loaders first set the id's
 * cache entry to null, build a request, attach a listener and start the load. The listener then
 * stores the ad on success, or null on failure. Most loaders also pass the outcome to a
 * LuckSceneCallBack, send two status reports through LuckManager on SDK load errors, and raise the
 * shared static loadCount before handing it to a StatusCallback. Each started load is followed by
 * AdConfigManager.markPreload.
 */
package luck.adsdk.core.preload.windmill;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.androidx.core.CoreManager;
import com.androidx.core.entry.CoreEntry;
import com.androidx.support.R;
import com.androidx.support.callback.LuckSceneCallBack;
import com.androidx.support.utils.LuckManager;
import com.androidx.utilcode.CoreStringUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRequest;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import luck.adsdk.core.common.AdConfigManager;
import luck.adsdk.core.common.AdPlacementIds;
import luck.adsdk.core.common.DpUtil;
import luck.adsdk.core.common.ScreenUtil;
import ad.splash.view.SigSplashListener;
import ad.splash.view.StatusCallback;
import luck.adsdk.core.preload.AdCacheManager;

/**
 * Every member is static, so the class is never instantiated. loadCount is shared by every loader
 * and every call, and nothing in this class resets it.
 */
public class WindAdLoader {
    //已完成的加载回调次数
    public static int loadCount;

    /**
     * 加载插屏广告(缓存插屏广告)
     */
    public static void loadInterstitialAd(Context context, String id, LuckSceneCallBack callback, StatusCallback statusCallback) {
        //广告配置
        AdCacheManager.getInstance().putAd(id, null);
        // Reads the interstitial position config once, at call time. The listener's status reports
        // later use its position name and id. The context must be an Activity, because the ad
        // constructor below casts it.
        CoreEntry coreEntry = AdConfigManager.getInstance().getCoreEntry(CoreManager.LUCK_INTERSTITIAL);
        WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(id, null, null);
        //广告视频预加载(插屏广告)
        WMInterstitialAd interstitialAd = new WMInterstitialAd((Activity) context, adRequest);
        // The listener is set before loadAd so that the load outcome reaches it. Of its callbacks,
        // only load success and load error do anything, and each of them ends by counting the
        // result.
        interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                // A success event alone is not enough. The ad is cached only if isReady also
                // holds; otherwise the entry stays null and the caller gets an error, just as for
                // a load error.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    Log.e("sig", "预缓存成功 插屏");
                    AdCacheManager.getInstance().putAd(id, interstitialAd);
                    if (callback != null) {
                        callback.success();
                    }
                } else {
                    Log.e("sig", "预缓存失败isAdReady为false 插屏");
                    AdCacheManager.getInstance().putAd(id, null);
                    if (callback != null) {
                        // Status reports are sent only when a callback exists. Both use the same
                        // source type string and coreEntry's position name and id: first code 0
                        // with an empty message, then code 2 with the reason.
                        LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                        LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, "isAdReady为false", coreEntry.getPositionName(), coreEntry.getPositionId());
                        callback.error("windInterstitialAd isAdReady为false");
                    }
                }
                // loadCount is static and shared across all loaders, so the value passed on is the
                // total of results counted from every load made with a StatusCallback, not a count
                // for this id. Starting from 0, one earlier counted reward result makes this
                // report 2.
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                // A load failure sets the entry for id to null, reports the SDK error message and
                // forwards it to the callback. It counts toward loadCount the same way a success
                // does.
                Log.e("sig", "预加载 插屏 失败" + windMillError.getMessage());
                AdCacheManager.getInstance().putAd(id, null);
                if (callback != null) {
                    LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                    LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, windMillError.getMessage(), coreEntry.getPositionName(), coreEntry.getPositionId());
                    callback.error(windMillError.getMessage());
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }
        });
        // If the new ad object already reports ready, no load is started and markPreload is
        // skipped, though the listener stays attached. The entry for id is set to null again right
        // before loading.
        if (!interstitialAd.isReady()) {//未准备好需要预缓存操作
            AdCacheManager.getInstance().putAd(id, null);
            interstitialAd.loadAd();//预缓存
            AdConfigManager.getInstance().markPreload();
        }
    }

    /**
     * 加载激励视频广告(缓存激励广告)
     */
    public static void loadRewardVideoAd(Context context, String id, LuckSceneCallBack callback, StatusCallback statusCallback) {
        //广告配置
        AdCacheManager.getInstance().putAd(id, null);
        // Follows the interstitial flow, but with the rewarded-video config and WMRewardAd. The
        // playback and reward callbacks are left empty, so only load results have an effect.
        CoreEntry coreEntry = AdConfigManager.getInstance().getCoreEntry(CoreManager.LUCK_REWARDVIDEO);
        WMRewardAdRequest adRequest = new WMRewardAdRequest(id, null, null);
        //广告视频预加载(激励广告)
        WMRewardAd rewardAd = new WMRewardAd((Activity) context, adRequest);
        rewardAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {

            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String placementId) {
            }

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // Caching again depends on isReady, not on the success event alone. The error text
                // passed on names the rewarded ad.
                if (rewardAd != null && rewardAd.isReady()) {
                    Log.e("sig", "预缓存 激励成功");
                    AdCacheManager.getInstance().putAd(id, rewardAd);
                    if (callback != null) {
                        callback.success();
                    }
                } else {
                    Log.e("sig", "预缓存 激励失败isAdReady为false");
                    AdCacheManager.getInstance().putAd(id, null);
                    if (callback != null) {
                        LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                        LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, "isAdReady为false", coreEntry.getPositionName(), coreEntry.getPositionId());
                        callback.error("windRewardedVideoAd isAdReady为false");
                    }
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                // Mirrors the interstitial error path: a null entry, two status reports carrying
                // the SDK message, a callback error, then the shared counter.
                Log.e("sig", "预缓存 激励失败 " + windMillError.getMessage());
                AdCacheManager.getInstance().putAd(id, null);
                if (callback != null) {
                    LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                    LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, windMillError.getMessage(), coreEntry.getPositionName(), coreEntry.getPositionId());
                    callback.error(windMillError.getMessage());
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }
        });
        // A load, and with it markPreload, happens only when the ad is not already ready.
        if (!rewardAd.isReady()) {//未准备好需要预缓存操作
            AdCacheManager.getInstance().putAd(id, null);
            rewardAd.loadAd();//预缓存
            AdConfigManager.getInstance().markPreload();
        }
    }


    /**
     * 加载开屏广告(缓存开屏广告)
     */
    public static void loadSplashAd(Context context, final LuckSceneCallBack callback) {
        // The splash loader takes no placement id and always uses AdPlacementIds.splashId. It has
        // no StatusCallback, so it leaves loadCount untouched.
        Map<String, Object> options = new HashMap<>();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // The requested size is the screen size plus dp2px(100) in each direction. For a
        // 1080-pixel-wide screen where dp2px(100) yields 300, ad_key_width is 1380.
        options.put("ad_key_width", DpUtil.dp2px(100.0F) + screenWidth);
        options.put("ad_key_height", DpUtil.dp2px(100.0F) + screenHeight);
        //开屏请求
        WMSplashAdRequest request = new WMSplashAdRequest(AdPlacementIds.splashId, null, options);
        // Splash results go through SigSplashListener, built with the caller's callback and stored
        // in AdCacheManager. This method does not itself put the loaded splash ad into the cache.
        SigSplashListener listener = new SigSplashListener(context, callback);
        AdCacheManager.getInstance().setSplashListener(listener);
        //开屏广告预加载
        WMSplashAd splashAd = new WMSplashAd((Activity) context, request, listener);
        // The ad needs the listener in its constructor, so the listener can only be given the ad
        // after construction.
        listener.setSplashAd(splashAd);
        if (!splashAd.isReady()) {//未准备好需要预缓存操作
            AdCacheManager.getInstance().putAd(AdPlacementIds.splashId, null);
            // loadAdOnly is used here, where the other loaders call loadAd. The splash entry is
            // set to null only on this path.
            splashAd.loadAdOnly();//预缓存
            AdConfigManager.getInstance().markPreload();
        }
    }

    /**
     * 加载信息流广告(缓存信息流广告)
     */
    public static void loadNativeFeedAd(Context context, String id) {
        //缓存信息流广告
        AdCacheManager.getInstance().putAd(id, null);
        // The feed loader has no callback, no counter and no status reports. Apart from logging,
        // its only effect is the cache entry.
        Map<String, Object> options = new HashMap<>();
        int screenWidth = DpUtil.getDisplayWidth(context);
        // The width is 80% of the display width, truncated to int, so 1080 gives 864. The height
        // is passed as 0.
        options.put("ad_key_width", (int) (screenWidth * 0.80));
        options.put("ad_key_height", 0);
        WMNativeAdRequest request = new WMNativeAdRequest(id, null, 3, options);
        final WMNativeAd nativeAd = new WMNativeAd(context, request);
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onFeedAdLoad(String placementId) {
                // Only the first returned ad is checked. An express ad causes the whole WMNativeAd
                // to be cached, while a self-rendered one leaves null. A null or empty list
                // changes nothing, so the entry keeps the null set at the start.
                List<WMNativeAdData> adDataList = nativeAd.getNativeADDataList();
                if (adDataList != null && adDataList.size() > 0) {
                    //是否是模板渲染信息流广告
                    boolean isExpressAd = adDataList.get(0).isExpressAd();
                    if (isExpressAd) {
                        Log.e("sig", "预缓存 信息流成功");
                        AdCacheManager.getInstance().putAd(id, nativeAd);
                    } else {
                        Log.e("sig", "预缓存 信息流失败 是自渲染");
                        AdCacheManager.getInstance().putAd(id, null);
                    }
                }
            }

            @Override
            public void onError(WindMillError windMillError, String placementId) {
                Log.e("sig", "预加载  信息流失败 " + windMillError.getMessage());
                AdCacheManager.getInstance().putAd(id, null);
            }
        });
        // markPreload runs as soon as loading is requested, without the isReady check used by the
        // interstitial and reward loaders.
        AdConfigManager.getInstance().markPreload();
    }

    /**
     * 加载自渲染信息流广告(缓存信息流广告)
     */
    public static void loadNativeRenderAd(Context context, String id, LuckSceneCallBack callback, StatusCallback statusCallback) {
        //缓存信息流广告
        AdCacheManager.getInstance().putAd(id, null);
        // This is the counterpart of the feed loader and wants the opposite ad type: it caches
        // only when the first ad is not express. It reports back through both the callback and the
        // StatusCallback.
        CoreEntry coreEntry = AdConfigManager.getInstance().getCoreEntry(CoreManager.LUCK_NATIVE_RENDER);
        Map<String, Object> options = new HashMap<>();
        int screenWidth = DpUtil.getDisplayWidth(context);
        options.put("ad_key_width", (int) (screenWidth * 0.80));
        options.put("ad_key_height", 0);
        WMNativeAdRequest request = new WMNativeAdRequest(id, null, 3, options);
        final WMNativeAd nativeAd = new WMNativeAd(context, request);
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onFeedAdLoad(String placementId) {
                List<WMNativeAdData> adDataList = nativeAd.getNativeADDataList();
                // When the list is null or empty, or the first ad is express, the callback gets an
                // error.
                if (adDataList != null && adDataList.size() > 0) {
                    //是否是模板渲染信息流广告
                    boolean isExpressAd = adDataList.get(0).isExpressAd();
                    // The cached object is the WMNativeAd itself, not the first data item, so
                    // readers of the cache get the full list.
                    if (!isExpressAd) {
                        Log.e("sig", "预缓存 自渲染信息流成功");
                        AdCacheManager.getInstance().putAd(id, nativeAd);
                        if (callback != null) {
                            callback.success();
                        }
                    } else {
                        Log.e("sig", "预缓存 自渲染信息流失败 是原生");
                        AdCacheManager.getInstance().putAd(id, null);
                        if (callback != null) {
                            callback.error("预缓存 自渲染信息流失败 是原生");
                        }
                    }
                } else if (callback != null) {
                    callback.error("预缓存 自渲染信息流失败 无广告");
                }
                // Every onFeedAdLoad counts exactly one result, whichever branch ran.
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }

            @Override
            public void onError(WindMillError windMillError, String placementId) {
                // Matches the other loaders' error path, using the self-render position config for
                // the reports.
                Log.e("sig", "预加载  自渲染信息流失败" + windMillError.getMessage());
                AdCacheManager.getInstance().putAd(id, null);
                if (callback != null) {
                    LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                    LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, windMillError.getMessage(), coreEntry.getPositionName(), coreEntry.getPositionId());
                    callback.error(windMillError.getMessage());
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }
        });
        // As in the feed loader, markPreload is not gated on readiness.
        AdConfigManager.getInstance().markPreload();
    }

    /**
     * 加载全屏视频广告(缓存全屏广告)
     */
    public static void loadFullScreenAd(Context context, String id, LuckSceneCallBack callback, StatusCallback statusCallback) {
        //广告配置
        AdCacheManager.getInstance().putAd(id, null);
        // Full-screen ads use the same interstitial classes as loadInterstitialAd. Only the config
        // key, the log text and the LUCK_FULLVIDEO position in the reports differ, while the
        // ready-false error text is the same.
        CoreEntry coreEntry = AdConfigManager.getInstance().getCoreEntry(CoreManager.LUCK_FULLVIDEO);
        WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(id, null, null);
        //广告视频预加载(插屏广告)
        WMInterstitialAd interstitialAd = new WMInterstitialAd((Activity) context, adRequest);
        interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                // Uses the same isReady check as the interstitial loader: a success event with a
                // not-ready ad becomes an error and a null entry.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    Log.e("sig", "预缓存成功 全屏");
                    AdCacheManager.getInstance().putAd(id, interstitialAd);
                    if (callback != null) {
                        callback.success();
                    }
                } else {
                    Log.e("sig", "预缓存失败isAdReady为false 全屏");
                    AdCacheManager.getInstance().putAd(id, null);
                    if (callback != null) {
                        LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                        LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, "isAdReady为false", coreEntry.getPositionName(), coreEntry.getPositionId());
                        callback.error("windInterstitialAd isAdReady为false");
                    }
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                // The reports carry the full-video position name and id from coreEntry, read when
                // the loader was called.
                Log.e("sig", "预加载 全屏失败" + windMillError.getMessage());
                AdCacheManager.getInstance().putAd(id, null);
                if (callback != null) {
                    LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), id, "", coreEntry.getPositionName(), coreEntry.getPositionId());
                    LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), id, windMillError.getMessage(), coreEntry.getPositionName(), coreEntry.getPositionId());
                    callback.error(windMillError.getMessage());
                }
                if (statusCallback != null) {
                    loadCount++;
                    statusCallback.onResult(loadCount);
                }
            }
        });
        // The ad is loaded only if it is not ready, so markPreload follows only loads that were
        // actually started.
        if (!interstitialAd.isReady()) {//未准备好需要预缓存操作
            AdCacheManager.getInstance().putAd(id, null);
            interstitialAd.loadAd();//预缓存
            AdConfigManager.getInstance().markPreload();
        }
    }
}
