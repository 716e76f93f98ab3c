// Stand-in for the util SDK (com.androidx.utilcode.CoreStringUtils): reads a string resource through the Context kept by StandInContext.
package com.androidx.utilcode;

import android.content.Context;
import android.content.res.Resources;

/** Without a kept Context only the system's own strings resolve (Resources.getSystem()); app ids then throw NotFoundException. */
public final class CoreStringUtils {
    private CoreStringUtils() {
    }

    public static String getString(int resId) {
        Context context = StandInContext.get();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getString(resId);
    }
}
