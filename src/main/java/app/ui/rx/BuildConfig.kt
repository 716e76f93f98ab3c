package app.ui.rx

object BuildConfig {

    /** The app's version name (app.core.ui.camera.BuildConfig.VERSION_NAME). */
    @JvmStatic
    fun getAppVersionName(): String = app.core.ui.camera.BuildConfig.VERSION_NAME
}
