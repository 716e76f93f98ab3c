/*
 * Network helpers: a connectivity check based on the system ConnectivityManager, and a wrapper
 * that turns exceptions from a suspending API call into an error result instead of throwing. The
 * check reports whether a usable transport is active, not whether a server is actually reachable.
 */
package com.sc.camera.ybxj.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.model.LPCommonResultData
import java.io.IOException
import kotlinx.coroutines.CancellationException

fun isInternetAvailable(): Boolean {
    val connectivityManager =
        LPMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager != null) {
            val network = connectivityManager.activeNetwork
            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return false

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )
                || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET
                )
            ) {
                return true
            }
        }
    } else {
        //noinspection deprecation
        if (connectivityManager != null) {
            return when (connectivityManager.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE -> true
                else -> false
            }
        }
    }
    return false
}

suspend fun <T: Any> safeApiCall(call: suspend () -> LPCommonResultData<T>): LPCommonResultData<T> {
    return try {
        call.invoke()
    }catch (e: Exception) {
        // Rethrowing cancellation lets coroutine cancellation propagate instead of becoming an
        // Error result. Throwables that are not Exceptions are not caught at all.
        if (e is CancellationException) throw e
        LPCommonResultData.Error(IOException("Failed to ad$e"))
    }
}
