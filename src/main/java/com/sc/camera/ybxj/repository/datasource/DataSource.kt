/*
 * Turns remote API calls for an SMS code, phone login, config info, feedback and image translation
 * into LPCommonResultData results. Each request builds a fresh RetrofitClientLP for
 * ApiHosts.APP_API_TYPE, reads the response code and returns Success with the response data or an
 * error variant. The SMS, login, config and feedback calls each have a public entry point that
 * hands the request to safeApiCall. getTranslation runs directly and treats code 0 as success. The
 * class holds no state between calls.
 */
package com.sc.camera.ybxj.repository.datasource

import app.ui.rx.ValueChecks
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.model.LPUpdateBean
import com.sc.camera.ybxj.model.LPUpdateRequest
import com.sc.camera.ybxj.model.TranslationResponse
import com.sc.camera.ybxj.model.ZYTokenBean
import com.sc.camera.ybxj.net.CommonResultLP
import app.config.ApiHosts
import com.sc.camera.ybxj.net.RetrofitClientLP
import com.sc.camera.ybxj.util.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException
import java.util.HashMap

class DataSource {

    suspend fun requestSMS(
        map: Map<String, Any>,
        phone: String,
        from: String
    ): LPCommonResultData<Any> {
        // A new client is built on every call, since nothing is cached in this class.
        val resultMessage =
            RetrofitClientLP(ApiHosts.APP_API_TYPE).service.sendAuthSms(map, phone, from)
        // Only code 200 counts as success. Any other code becomes an Error wrapping an IOException
        // whose text is the message converted with toString.
        return if (resultMessage.code == 200) {
            LPCommonResultData.Success(resultMessage.data)
        } else {
            LPCommonResultData.Error(IOException(resultMessage.message.toString()))
        }
    }


    suspend fun getSMS(
        headers: Map<String, Any>,
        phone: String,
        from: String
    ): LPCommonResultData<Any> {
        // This only passes requestSMS to safeApiCall. Because requestSMS is public, calling it
        // directly skips that wrapper.
        return safeApiCall({ requestSMS(headers, phone, from) })
    }

    private suspend fun requestLogin(
        map: Map<String, Any>,
        phone: String,
        code: String
    ): LPCommonResultData<ZYTokenBean> {
        val resultMessage =
            RetrofitClientLP(ApiHosts.APP_API_TYPE).service.loginByPhone(phone, code, map)
        return if (resultMessage.code == 200) {
            LPCommonResultData.Success(resultMessage.data)
        } else {
            LPCommonResultData.Error(IOException(resultMessage.message.toString()))
        }
    }

    suspend fun login(map: Map<String, Any>, phone: String, code: String): LPCommonResultData<ZYTokenBean> {
        return safeApiCall({ requestLogin(map, phone, code) })
    }


    private suspend fun updateStatus(
        request: LPUpdateRequest
    ): LPCommonResultData<LPUpdateBean> {
        val resultMessage =
            RetrofitClientLP(ApiHosts.APP_API_TYPE).service.getConfigInfoList(request)
        return if (resultMessage.code == 200) {
            LPCommonResultData.Success(resultMessage.data)
        } else {
            LPCommonResultData.Error(IOException("Failed to ad" + resultMessage.message))
        }
    }

    suspend fun getUpdateStatus(body: LPUpdateRequest): LPCommonResultData<LPUpdateBean> {
        return safeApiCall({ updateStatus(body) })
    }

    private suspend fun requestFeedback(
        feedbackBean: LPFeedback
    ): LPCommonResultData<String> {
        val resultMessage = RetrofitClientLP(ApiHosts.APP_API_TYPE).service.addFeedback(feedbackBean)
        return if (resultMessage.code == 200) {
            LPCommonResultData.Success(resultMessage.data)
        } else {
            // The server message is joined straight after the fixed text, with no separator.
            LPCommonResultData.Error(IOException("Failed to get feedback" + resultMessage.message))
        }
    }

    suspend fun submitFeedback(feedbackBean: LPFeedback): LPCommonResultData<String> {
        return safeApiCall({ requestFeedback(feedbackBean) })
    }

    suspend fun getTranslation(
        access_token: String,
        mRequstBody: HashMap<String, RequestBody>,
        request_img_part: MultipartBody.Part
    ): LPCommonResultData<TranslationResponse> {
        // No safeApiCall wraps this call, so any exception thrown by translateImage propagates to
        // the caller.
        val resultMessage = RetrofitClientLP(ApiHosts.APP_API_TYPE)
            .service
            .translateImage(access_token, mRequstBody, request_img_part)
        // Code 0 means success here, not 200. Failures come back as ErrorMessage rather than
        // Error, so callers must handle both failure variants.
        return if (resultMessage.code == 0) {
            // A success code with data that ValueChecks.isEmpty considers empty is still reported
            // as a failure.
            if (ValueChecks.isEmpty(resultMessage.data)) {
                LPCommonResultData.ErrorMessage("failed to translation")
            } else
                LPCommonResultData.Success(resultMessage.data)
        } else {
            LPCommonResultData.ErrorMessage(resultMessage.message)
        }

    }

}
