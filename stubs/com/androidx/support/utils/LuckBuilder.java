// Stand-in for the ad SDK (com.androidx.support.utils.LuckBuilder): with standin.ads on, a placeholder "广告" view and the callbacks of a shown ad; off, onFailed then onFinish.
package com.androidx.support.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidx.core.CoreManager;
import com.androidx.core.entry.CoreEntry;
import com.androidx.support.callback.LuckResultListener;
import com.androidx.utilcode.StandInContext;

/**
 * start() answers on the main thread. Ads on (see CoreManager): the placeholder goes into the container (if one
 * was given) and stays there; the listener gets onSuccess at once, then after SHOW_MILLIS onComplete(0, null) and
 * onFinish, as an ad watched to its end. Ads off: onFailed, then onFinish, so callers go straight on.
 */
public final class LuckBuilder {
    static final long SHOW_MILLIS = 1000L;

    private final Activity activity;
    private final ViewGroup container;
    private final LuckResultListener listener;

    private LuckBuilder(Builder builder) {
        activity = builder.activity;
        container = builder.container;
        listener = builder.listener;
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!CoreManager.getCoreAllIsShow()) {
            main.post(() -> {
                if (listener != null) {
                    listener.onFailed();
                    listener.onFinish();
                }
            });
            return;
        }
        main.post(() -> {
            if (container != null) {
                container.removeAllViews();
                container.addView(placeholder(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (listener != null) {
                listener.onSuccess();
                main.postDelayed(() -> {
                    listener.onComplete(0, null);
                    listener.onFinish();
                }, SHOW_MILLIS);
            }
        });
    }

    private TextView placeholder() {
        TextView view = new TextView(activity);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.parseColor("#5D4037"));
        view.setBackgroundColor(Color.parseColor("#FFE082"));
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup container;
        private LuckResultListener listener;

        /** entry may be null (the SDK then picks the position itself); the stand-in does not need it. */
        public Builder(Activity activity, @Nullable CoreEntry entry) {
            this.activity = activity;
            StandInContext.remember(activity);
        }

        /** Nothing is cached ahead, so this changes nothing. */
        public Builder addPreload(boolean preload) {
            return this;
        }

        public Builder addContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /** Every type gets the same placeholder. */
        public Builder addType(int type) {
            return this;
        }

        public Builder addLuckResultListener(LuckResultListener listener) {
            this.listener = listener;
            return this;
        }

        public LuckBuilder builder() {
            return new LuckBuilder(this);
        }
    }
}
