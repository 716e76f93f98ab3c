package com.sc.camera.ybxj.net

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Base-URL setting: when the system property `app.api.baseUrl` (e.g. http://127.0.0.1:8080) is
 * set, every request goes to its scheme, host and port, keeping path and query. Unset, requests
 * go to the hosts as written.
 */
class BaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty("app.api.baseUrl")?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
