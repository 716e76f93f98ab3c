/*
 * Logs any throwable with its stack trace; a null message prints "null".
 */
package ad.track.sdk.core.util;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "AdTrack";

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
