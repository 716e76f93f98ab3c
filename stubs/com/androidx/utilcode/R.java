// Stand-in for the util SDK's resources (com.androidx.utilcode.R): ids of the app's own string resources.
package com.androidx.utilcode;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int core_agreement_is_click = com.sc.camera.ybxj.R.string.core_agreement_is_click;

        private string() {
        }
    }
}
