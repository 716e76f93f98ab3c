// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): no GPS or network; each startLocation reports one fix from the system property standin.location.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * standin.location = "province,city,district,poiName,aoiName,adCode,latitude,longitude", for example
 * "广东省,深圳市,南山区,深圳湾公园,深圳湾,440305,22.5186,113.9426". Unset or malformed: the fix has errorCode
 * ERROR_NO_LOCATION and empty fields. The fix reaches the listener on the main thread; stopLocation drops a fix
 * that has not been delivered yet.
 */
public class AMapLocationClient {
    static final int ERROR_NO_LOCATION = 12;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Ignored: every start gives one fix, with address. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }

    private void report() {
        if (listener != null) {
            listener.onLocationChanged(configured());
        }
    }

    private static AMapLocation configured() {
        String value = System.getProperty("standin.location");
        if (value != null) {
            String[] f = value.split(",", -1);
            if (f.length == 8) {
                try {
                    return new AMapLocation(0, f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(),
                            f[5].trim(), Double.parseDouble(f[6].trim()), Double.parseDouble(f[7].trim()));
                } catch (NumberFormatException ignored) {
                    // falls through to the error fix
                }
            }
        }
        return new AMapLocation(ERROR_NO_LOCATION, "", "", "", "", "", "", 0, 0);
    }
}
