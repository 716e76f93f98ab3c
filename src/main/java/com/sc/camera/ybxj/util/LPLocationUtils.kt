/*
 * Wraps an AMap location client in a lazily created singleton that takes one high-accuracy fix
 * with address lookup and reports it as an LPCityBean. startLocation stores the listener and
 * restarts the client, and the SDK then calls handleLocation. handleLocation fills the shared city
 * bean, caches a successful fix in CacheStore, notifies the listener and stops the client. The
 * same bean is reused across requests, so a failed fix only sets state to 0 and leaves earlier
 * fields in place.
 */
package com.sc.camera.ybxj.util

import android.text.TextUtils
import android.util.Log
import app.ui.rx.CacheStore
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.model.LPCityBean
import kotlin.LazyThreadSafetyMode

class LPLocationUtils private constructor() {

    /**
     * Both lateinit fields are assigned in init(), which the constructor runs, so they are set
     * before any outside call can reach them.
     */
    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption

    private var mListener: OnCityListener? = null

    /**
     * Must stay declared above the init block: Kotlin runs initializers in source order, and
     * init() registers this listener with the client.
     */
    var mLocationListener: AMapLocationListener =
        AMapLocationListener { location -> handleLocation(location) }

    /**
     * Shared result object that every callback mutates and hands to the listener. Callers receive
     * this same instance each time.
     */
    var city = LPCityBean()

    init {
        init()
    }

    private fun init() {
        //初始化定位
        mLocationClient = AMapLocationClient(LPMyApplication.getContext())
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()

        mLocationOption.apply {
            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否只定位一次
            isOnceLocation = true
            //只取最近一次的定位结果
            isOnceLocationLatest = true
            //设置是否返回地址信息
            isNeedAddress = true

            // 设置网络请求超时时间，单位是毫秒
            httpTimeOut = 10000

        }

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    /**
     * A null location reports nothing to the listener, but the client is still stopped.
     */
    private fun handleLocation(location: AMapLocation?) {

        if (location != null) {// 解析定位结果
            if (location.errorCode == 0) {//定位成功

                Log.e("123:", "province:" + location.province + "=city:" + location.city + "=district" + location.district)
                Log.e("123:", "poiName:" + location.poiName + "=aoiName:" + location.aoiName)

                //可在其中解析amapLocation获取相应内容。
                Log.e("123:", "amapLocation:" + location)
                // A fix with errorCode 0 but an empty adCode is still treated as a failure.
                if (TextUtils.isEmpty(location.adCode)) {
                    city.state = 0
                } else {
                    // The Hong Kong and Macau branches set a fixed code instead of adCode and
                    // leave province, district and aoiName at their previous values.
                    if (location.city.contains("香港")) {
                        city.city = location.city
                        city.state = 1
                        city.code = "810000"
                        city.latitude = location.latitude
                        city.longitude = location.longitude
                    } else if (location.city.contains("澳门")) {
                        city.city = location.city
                        city.state = 1
                        city.code = "820000"
                        city.latitude = location.latitude
                        city.longitude = location.longitude
                    } else {
                        city.province = location.province
                        city.city = location.city
                        city.district = location.district
                        city.aoiName = location.aoiName
                        city.latitude = location.latitude
                        city.longitude = location.longitude
                        city.state = 1
                        city.code = location.adCode
                    }
                }
            } else {
                city.state = 0
            }
            // A fix is kept under the keys the watermark templates read (LPMarkAdapter).
            if (city.state == 1) {
                CacheStore.put("location_city_aoiname", city.aoiName)
                CacheStore.put("location_city_latitude", city.latitude)
                CacheStore.put("location_city_longitude", city.longitude)
            }
            // Called for success and failure alike, so the listener must check state.
            mListener?.onCityLocated(city)
        }

        //停止定位
        mLocationClient.stopLocation()
    }

    fun startLocation(listener: OnCityListener) {
        mListener = listener

        // Stopping first restarts any request already in flight. Only the most recently passed
        // listener receives the result.
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
    }

    interface OnCityListener{
        fun onCityLocated(city: LPCityBean)
    }

    companion object {
        /**
         * SYNCHRONIZED guarantees one instance even with concurrent first calls. Construction
         * needs LPMyApplication.getContext() to be ready.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LPLocationUtils() }
        fun getInstance():LPLocationUtils = lazyInstance.value
    }
}
