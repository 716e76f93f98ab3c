package com.sc.camera.ybxj.repository

import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPUpdateBean
import com.sc.camera.ybxj.model.LPUpdateRequest
import com.sc.camera.ybxj.repository.datasource.DataSource

class MaRepository(val mainDatasource: DataSource) {

    /**
     * The data source result comes back unchanged, success or not; exceptions from getUpdateStatus
     * reach the caller.
     */
    suspend fun getUpdate(request: LPUpdateRequest): LPCommonResultData<LPUpdateBean> {
        return mainDatasource.getUpdateStatus(request)

    }
}
