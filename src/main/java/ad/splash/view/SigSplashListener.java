/*
 * Receives splash ad callbacks from the WindMill SDK and turns them into cache updates, status
 * reports and listener calls. When a preload finishes, the ad stored under AdPlacementIds.SPLASH
 * in AdCacheManager is either the ready ad or null, and the LuckSceneCallBack is told success or
 * error. Once the ad is shown, show, click and close events go to the AdEventListener given to
 * setListener. The scaled eCPM is recorded in AdConfigManager, and a further splash load may be
 * started.
 */
package ad.splash.view;

import android.content.Context;
import android.util.Log;

import com.androidx.core.CoreManager;
import com.androidx.support.R;
import com.androidx.support.callback.LuckSceneCallBack;
import com.androidx.support.utils.LuckManager;
import com.androidx.utilcode.CoreStringUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;

import ad.core.splash.cache.AdCacheManager;
import luck.adsdk.core.preload.windmill.WindAdLoader;
import ad.core.splash.config.AdConfigManager;
import ad.core.splash.config.AdPlacementIds;
import ad.core.splash.config.NumberUtils;


public class SigSplashListener implements WMSplashAdListener {
    /**
     * Read in this class only to start the next splash load after a successful show.
     */
    public Context context;
    public WMSplashAd splashAd;
    public String TAG = "SigSplash";
    public AdEventListener eventListener;
    /**
     * Set together with the listener; with show mode 1 it decides whether a shown ad starts
     * another load.
     */
    public boolean autoShow;
    /**
     * Receives the preload outcome; when it is null, the failure status reports are skipped as
     * well.
     */
    public LuckSceneCallBack callback;


    public SigSplashListener(Context context, LuckSceneCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSplashAdSuccessLoad(String placementId) {
        // The load callback alone is not enough: isReady is also checked, so an ad that loaded but
        // is not ready is handled like a failed load.
        if (splashAd != null && splashAd.isReady()) {
            Log.e(TAG, "预缓存 开屏成功");
            AdCacheManager.getInstance().put(AdPlacementIds.SPLASH, splashAd);
            if (callback != null) {
                callback.success();
            }

        } else {
            Log.e(TAG, "预缓存 开屏失败isAdReady为false");
            AdCacheManager.getInstance().put(AdPlacementIds.SPLASH, null);
            if (callback != null) {

                // Two reports go out in order, status 0 with an empty message, then status 2 with
                // the reason, both tagged with the splash position name and id from
                // AdConfigManager.
                LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH, "", AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionName(), AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionId());
                LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH, "isAdReady为false", AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionName(), AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionId());
                callback.error("sigSplashAd isAdReady为false");
            }
        }
    }

    @Override
    public void onSplashAdFailToLoad(WindMillError windMillError, String placementId) {
        Log.e(TAG, "预加载 开屏失败 " + windMillError.getMessage());
        // Handled like an unready ad, except the SDK's error message is reported and passed on.
        AdCacheManager.getInstance().put(AdPlacementIds.SPLASH, null);
        if (callback != null) {
            LuckManager.getInstance().reportStatus(0, CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH, "", AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionName(), AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionId());
            LuckManager.getInstance().reportStatus(2, CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH, windMillError.getMessage(), AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionName(), AdConfigManager.getInstance().getPositionConfig(CoreManager.LUCK_SPLASH).getPositionId());
            callback.error(windMillError.getMessage());
        }

    }

    @Override
    public void onSplashAdSuccessPresent(AdInfo adInfo) {
        Log.d(TAG, "onSplashAdSuccessPresent" + adInfo.geteCPM());
        if (eventListener != null) {
            // Arguments map as network placement id for sceneId, network name for type, eCPM
            // divided by 100, and network id as channel, with no CoreEntry.
            eventListener.onSuccess(CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH, adInfo.getNetworkPlacementId(), adInfo.getNetworkName(), NumberUtils.divide(adInfo.geteCPM(), "100", 1), String.valueOf(adInfo.getNetworkId()), null);
        }
        // The same scaled eCPM string is also recorded in AdConfigManager.
        AdConfigManager.getInstance().updateEcpm(1, NumberUtils.divide(adInfo.geteCPM(), "100", 1));
        // A new splash load starts right after a show only when both conditions hold; it is given
        // a null callback.
        if (AdConfigManager.getInstance().getShowMode() == 1 && autoShow) {
            WindAdLoader.loadSplashAd(context, null);
        }
    }

    @Override
    public void onSplashAdClicked(AdInfo adInfo) {
        Log.d(TAG, "onSplashAdClicked");
        if (eventListener != null) {
            eventListener.onClick(CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH);
        }

    }

    @Override
    public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd) {
        Log.d(TAG, "onSplashClosed");
        if (eventListener != null) {
            eventListener.onClose(CoreStringUtils.getString(R.string.luck_source_type_s), AdPlacementIds.SPLASH);
        }

    }

    /**
     * Must be set to the ad before its load completes, since onSplashAdSuccessLoad reads this
     * field to check readiness and to cache it.
     */
    public void setSplashAd(WMSplashAd splashAd) {
        this.splashAd = splashAd;
    }

    /**
     * Both values are replaced together; a null listener silences show, click and close events but
     * not the load callback.
     */
    public void setListener(AdEventListener listener, boolean autoShow) {
        this.eventListener = listener;
        this.autoShow = autoShow;
    }

}
