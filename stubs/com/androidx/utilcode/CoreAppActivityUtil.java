// Stand-in for the util SDK (com.androidx.utilcode.CoreAppActivityUtil): the list of live activities.
package com.androidx.utilcode;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class CoreAppActivityUtil {
    private static final CoreAppActivityUtil INSTANCE = new CoreAppActivityUtil();

    private final List<Activity> activities = new ArrayList<>();

    private CoreAppActivityUtil() {
    }

    public static CoreAppActivityUtil getInstance() {
        return INSTANCE;
    }

    /** Also keeps the application Context for CoreMmkvUtils and CoreStringUtils. */
    public void addActivity(Activity activity) {
        StandInContext.remember(activity);
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Removes the activity from the list and finishes it unless it is already finishing or destroyed. */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
