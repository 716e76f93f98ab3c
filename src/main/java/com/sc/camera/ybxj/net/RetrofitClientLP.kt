/*
 * Builds a Retrofit implementation of AppApi for one host type, only when service is first read.
 * The OkHttpClient runs its interceptors in the order they are added: BaseUrlInterceptor, a
 * HeaderInterceptor given a header map, BASIC-level HTTP logging, and then an interceptor that
 * reads each response body fully into a string and rewraps it with the same content type.
 */
package com.sc.camera.ybxj.net

import android.annotation.SuppressLint
import app.config.ApiHosts
import app.config.AppApi
import app.config.HeaderInterceptor
import app.ui.rx.BuildConfig
import app.ui.rx.CacheStore
import app.ui.rx.DeviceUtils
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClientLP(hostType: Int) {

    companion object {
        const val defaultTimeout = 20
    }

    /**
     * The lazy initializer captures the constructor's hostType, so the client and the Retrofit
     * instance are built only on first access.
     */
    val service: AppApi by lazy { createService(AppApi::class.java, hostType) }

    //日志拦截器
    @SuppressLint("BinaryOperationInTimber")
    private val loggingInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            val contentType = response.body?.contentType()
            val body = response.body
                // Calling string() consumes the original body, so a new body must be built from
                // that string before the response is returned; a null body stays null.
                val string=body?.string()
            return response.newBuilder()
                .body(
                        if (string!=null)
                            string.toResponseBody(contentType)
                        else
                            null)
                    .build()
        }
    }

    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        //Log Interceptor logging
        val interceptor = HttpLoggingInterceptor()
        //Set log level
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        //设置拦截器  拦截器：HeaderInterceptor
        builder.addInterceptor(BaseUrlInterceptor())
        // The header map, including its reqtime, is built once here when the client is created,
        // not once per request.
        builder.addInterceptor(HeaderInterceptor(getCommonHeadParams()))
                .addInterceptor(interceptor).addInterceptor(loggingInterceptor)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
        return builder.build()
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, using ApiHosts.hostFor(hostType)
     * as the base URL.
     */
    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        val retrofit = Retrofit.Builder()
                .client(createClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ApiHosts.hostFor(hostType))
                .build()

        return retrofit.create(serviceClass)
    }


    //获取头部基础参数
    open fun getCommonHeadParams(): Map<String, Any>? {
        val headerMap = HashMap<String, Any>()
        val brand = DeviceUtils.getManufacturer().toLowerCase()
        val currentTime = System.currentTimeMillis()
        val versionName = BuildConfig.getAppVersionName()
        // version name without dots, e.g. "1.2.3" -> 123
        val appVersionCode = Integer.parseInt(versionName.replace(".", ""))
        //设置手机品牌
        headerMap["brand"] = brand
        //设置请求头时间戳
        headerMap["reqtime"] = currentTime
        headerMap["reqAppSource"] = "ybxj"
        headerMap["appver"] = appVersionCode
        headerMap["reqimei"] = ""
        // When no "cpt_chl" value is cached, the channel is sent as an empty string.
        headerMap["channel"] = CacheStore.getString("cpt_chl") ?: ""
        return headerMap
    }
}
