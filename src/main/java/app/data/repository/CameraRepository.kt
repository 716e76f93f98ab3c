/*
 * Passes translation requests straight through to the DataSource and returns its result unchanged.
 */
package app.data.repository

import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.TranslationResponse
import com.sc.camera.ybxj.repository.datasource.DataSource

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

class CameraRepository(val dataSource: DataSource) {

    /**
     * Suspends until the data source returns. The text, request-body map and file part are
     * forwarded as given, with no checks.
     */
    suspend fun translate(text:String,map:HashMap<String, RequestBody>,part:MultipartBody.Part): LPCommonResultData<TranslationResponse> {
        return dataSource.getTranslation(text,map,part)
    }
}
