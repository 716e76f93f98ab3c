// Stand-in for the ad SDK (com.androidx.support.utils.LuckManager): no network; reports are logged, init and preload only keep the Context.
package com.androidx.support.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.androidx.utilcode.StandInContext;

public final class LuckManager {
    private static final String TAG = "LuckManager";
    private static final LuckManager INSTANCE = new LuckManager();

    private LuckManager() {
    }

    public static LuckManager getInstance() {
        return INSTANCE;
    }

    public void reportStatus(int status, String source, String placementId, String message,
                             String positionName, String positionId) {
        Log.i(TAG, "reportStatus " + status + " source=" + source + " placement=" + placementId
                + " message=" + message + " position=" + positionName + "/" + positionId);
    }

    public void initLuckSDK(Context context) {
        StandInContext.remember(context);
        Log.i(TAG, "initLuckSDK");
    }

    public void preLoad(Activity activity) {
        StandInContext.remember(activity);
        Log.i(TAG, "preLoad");
    }
}
