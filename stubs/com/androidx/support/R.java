// Stand-in for the ad SDK's resources (com.androidx.support.R): ids of the app's own string resources.
package com.androidx.support;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int luck_source_type_s = com.sc.camera.ybxj.R.string.luck_source_type_s;

        private string() {
        }
    }
}
