// Stand-in for the WindMill ad SDK (com.windmill.sdk.natives.WMNativeAdData): one loaded native ad; the stand-in's are template (express) ads.
package com.windmill.sdk.natives;

public class WMNativeAdData {
    public boolean isExpressAd() {
        return true;
    }
}
