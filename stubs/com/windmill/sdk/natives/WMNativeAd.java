// Stand-in for the WindMill ad SDK (com.windmill.sdk.natives.WMNativeAd): with standin.ads on a load yields one express ad; off, onError. Results on the main thread.
package com.windmill.sdk.natives;

import android.content.Context;

import com.windmill.sdk.StandInAds;
import com.windmill.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final WMNativeAdRequest request;
    private final List<WMNativeAdData> adDataList = new ArrayList<>();

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.request = request;
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return adDataList;
    }

    /**
     * Success always leaves exactly one ad, whatever count was requested; the real SDK asks its
     * servers for that count.
     */
    public void loadAd(final NativeAdLoadListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.enabled()) {
                adDataList.clear();
                adDataList.add(new WMNativeAdData());
                listener.onFeedAdLoad(request.placementId);
            } else {
                listener.onError(StandInAds.noFill(), request.placementId);
            }
        });
    }

    public interface NativeAdLoadListener {
        void onFeedAdLoad(String placementId);

        void onError(WindMillError error, String placementId);
    }
}
