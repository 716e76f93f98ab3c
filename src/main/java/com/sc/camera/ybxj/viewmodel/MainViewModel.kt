/*
 * Asks MaRepository for update info on the IO dispatcher and puts a success result into the data
 * LiveData; any other result shows a toast. The returned Job comes from BaseViewModel's launch, so
 * callers can cancel it.
 */
package com.sc.camera.ybxj.viewmodel

import androidx.lifecycle.MutableLiveData
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPUpdateBean
import com.sc.camera.ybxj.model.LPUpdateRequest
import com.sc.camera.ybxj.repository.MaRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(private val maRepository: MaRepository) :
    BaseViewModel() {

    /**
     * Observers get the update bean here. It is set only on success, so a failed check keeps the
     * previous value.
     */
    val data = MutableLiveData<LPUpdateBean>()

    /* Fetches update info; any non-success result means the app is already up to date */
    fun getMainUpdate(body: LPUpdateRequest): Job {
        return launch {
            when (val data = withContext(Dispatchers.IO) {
                maRepository.getUpdate(body)
            }) {
                is LPCommonResultData.Success -> {
                    // The qualified name is needed because the when-subject val data hides this
                    // property.
                    this@MainViewModel.data.value = data.data
                }
                else -> {
                    ToastUtils.showToast("您已是最新版本")
                }
            }

        }
    }
}
