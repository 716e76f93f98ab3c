/*
 * Sends an SMS-code request and a login request through the repository on the IO dispatcher, then
 * posts each outcome to LiveData that observers read. Both requests report failures to the same
 * userBeanError, so that value alone does not show which request failed.
 */
package com.sc.camera.ybxj.ui.login

import androidx.lifecycle.MutableLiveData
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.ZYTokenBean
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class LoginViewModel(
    private val repository: ZYLoginRepository
) : BaseViewModel() {

    val sms = MutableLiveData<Any>()
    val userBean = MutableLiveData<ZYTokenBean>()

    /**
     * Holds the exception message from either request's Error result; the message can be null.
     */
    val userBeanError = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String): Job = launch {
        // The repository call runs inside withContext, so this coroutine waits for it; a Success
        // result updates sms and an Error reaches userBeanError.
        when (val result = withContext(Dispatchers.IO) { repository.getSMS(headers, phone, from) }) {
            is LPCommonResultData.Success -> {
                sms.value = result.data
            }
            is LPCommonResultData.Error -> {
                userBeanError.value = result.exception.message
            }
        }
    }

    /**
     * Follows the same flow as getSMS, but a Success stores the returned token bean in userBean.
     */
    fun login(map: Map<String, Any>, phone: String, code: String): Job = launch {
        when (val result = withContext(Dispatchers.IO) { repository.login(map, phone, code) }) {
            is LPCommonResultData.Success -> {
                userBean.value = result.data
            }
            is LPCommonResultData.Error -> {
                userBeanError.value = result.exception.message
            }
        }
    }
}
