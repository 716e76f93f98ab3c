/*
 * Gives the full display's height and width in pixels, each call filling a new DisplayMetrics from
 * the default display of the context's WindowManager.
 */
package luck.adsdk.core.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Full screen size in pixels, system bars included.
 */
public class ScreenUtil {

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the system bar areas, which the resources' display metrics used by
        // DpUtil.getDisplayWidth leave out.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
