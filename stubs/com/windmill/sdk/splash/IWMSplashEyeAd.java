// Stand-in for the WindMill ad SDK (com.windmill.sdk.splash.IWMSplashEyeAd): handed to onSplashClosed; carries nothing here.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
