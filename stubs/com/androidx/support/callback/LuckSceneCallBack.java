// Stand-in for the ad SDK (com.androidx.support.callback.LuckSceneCallBack): outcome of an ad preload.
package com.androidx.support.callback;

public interface LuckSceneCallBack {
    void success();

    void error(String message);
}
