package luck.adsdk.core.common;

import android.content.Context;

import app.ui.rx.DensityUtil;

public class DpUtil {

    /**
     * dp to pixels with the display density.
     */
    public static int dp2px(float dp) {
        return DensityUtil.dp2px(dp);
    }

    /**
     * Width of the app's display area in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
