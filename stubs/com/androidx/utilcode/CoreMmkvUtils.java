// Stand-in for the util SDK (com.androidx.utilcode.CoreMmkvUtils): a key-value store on the SharedPreferences file "app_store", shared with the app's own key-value helpers.
package com.androidx.utilcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Needs the Context kept by StandInContext (an activity through CoreAppActivityUtil.addActivity, or
 * LuckManager.initLuckSDK); before that it throws IllegalStateException.
 */
public final class CoreMmkvUtils {
    private static final String FILE = "app_store";

    private CoreMmkvUtils() {
    }

    /** False when the key is missing; a stored String reads as Boolean.parseBoolean. */
    public static boolean getBoolean(String key) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    /** Stores Boolean, Integer, Long, Float and String as such, anything else as its toString; null removes the key. */
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        Context context = StandInContext.get();
        if (context == null) {
            throw new IllegalStateException("CoreMmkvUtils: no Context yet (no activity went through CoreAppActivityUtil.addActivity)");
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
