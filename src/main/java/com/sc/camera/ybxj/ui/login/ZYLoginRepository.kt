/*
 * Forwards login calls unchanged to the DataSource given at construction, keeping no state and
 * adding no checks of its own.
 */
package com.sc.camera.ybxj.ui.login

import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.ZYTokenBean
import com.sc.camera.ybxj.repository.datasource.DataSource

class ZYLoginRepository constructor(private val loginRemoteDataSource: DataSource) {

    /**
     * The headers map, phone and from value go to the data source as given, and its result comes
     * back untouched.
     */
    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): LPCommonResultData<Any> {
        return loginRemoteDataSource.getSMS(headers, phone, from)
    }

    /**
     * Both the map and the result pass through as they are; the token inside the result is not
     * kept here.
     */
    suspend fun login(map: Map<String, Any>, phone: String, code: String): LPCommonResultData<ZYTokenBean> {
        return loginRemoteDataSource.login(map, phone, code)
    }
}
