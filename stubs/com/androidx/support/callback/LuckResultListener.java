// Stand-in for the ad SDK (com.androidx.support.callback.LuckResultListener): ad result callbacks, all no-ops by default.
package com.androidx.support.callback;

import androidx.annotation.Nullable;

public abstract class LuckResultListener {
    /** The ad is shown. */
    public void onSuccess() {
    }

    /** The ad ran to its end (a reward is earned). */
    public void onComplete(int code, @Nullable String message) {
    }

    /** No ad could be shown. */
    public void onFailed() {
    }

    /** Always last, shown or not. */
    public void onFinish() {
    }
}
