// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): events are only logged (android.util.Log), nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent " + eventId);
    }
}
