// Stand-in for the key service SDK (com.ny.key.KeyInfro): no network; keys come from system properties with fixed stand-in defaults.
package com.ny.key;

import android.os.Handler;
import android.os.Looper;

/**
 * getAcccount answers all three callbacks on the main thread, in the order zijie, baidu, jisu. Keys (system
 * properties, default in brackets): standin.keys.zijie.ak [stand-in-zijie-ak], standin.keys.zijie.sk
 * [stand-in-zijie-sk], standin.keys.baidu.ak [stand-in-baidu-ak], standin.keys.baidu.sk [stand-in-baidu-sk],
 * standin.keys.jisu [stand-in-jisu-appkey]. The app id, flag and secret arguments are not checked.
 */
public final class KeyInfro {
    private KeyInfro() {
    }

    public static void getAcccount(String appId, boolean flag, String secret, final AccountCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callBack.zijieInfro(System.getProperty("standin.keys.zijie.ak", "stand-in-zijie-ak"),
                    System.getProperty("standin.keys.zijie.sk", "stand-in-zijie-sk"));
            callBack.baiduInfro(System.getProperty("standin.keys.baidu.ak", "stand-in-baidu-ak"),
                    System.getProperty("standin.keys.baidu.sk", "stand-in-baidu-sk"));
            callBack.jishuInfro(System.getProperty("standin.keys.jisu", "stand-in-jisu-appkey"));
        });
    }
}
