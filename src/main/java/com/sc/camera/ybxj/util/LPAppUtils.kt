package com.sc.camera.ybxj.util

import android.content.Context
import android.content.pm.PackageManager

object LPAppUtils {

    /**
     * The install channel: the manifest's application meta-data "CHANNEL" when present, otherwise the build's
     * channel (app.core.ui.camera.BuildConfig.CHANNEL); "default" when both are empty.
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        val fromManifest = try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return fromManifest?.takeIf { it.isNotEmpty() }
            ?: app.core.ui.camera.BuildConfig.CHANNEL.takeIf { it.isNotEmpty() }
            ?: "default"
    }
}
