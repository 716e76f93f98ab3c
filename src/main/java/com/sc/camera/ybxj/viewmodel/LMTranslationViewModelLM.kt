/*
 * Sends an image plus form parts to the repository for translation and offers a fixed list of
 * languages, publishing results through LiveData. Both functions run in coroutines started by
 * BaseViewModel's launch. A translation call sets either translation on success or
 * translationError on failure, never both. getTranslations builds its list locally and replaces
 * translations in one assignment.
 */
package com.sc.camera.ybxj.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sc.camera.ybxj.model.LMTranslationBean
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.TranslationResponse
import app.data.repository.CameraRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LMTranslationViewModelLM(private val cameraRepositoryLM: CameraRepository) : BaseViewModel() {

    val translations = MutableLiveData<List<LMTranslationBean>>()

    /**
     * Only ever set to true in this class. Nothing here resets it to false.
     */
    var translationError = MutableLiveData<Boolean>()

    val translation = MutableLiveData<TranslationResponse>()

    fun getTranslation(accessToken: String, params: HashMap<String, RequestBody>, imagePart: MultipartBody.Part) = launch {
        // The repository call runs on Dispatchers.IO. The LiveData values below are set after
        // withContext returns to the launch's dispatcher.
        // A failed request (e.g. no network) is reported like an error answer.
        val result = try {
            withContext(Dispatchers.IO) {
                cameraRepositoryLM.translate(accessToken, params, imagePart)
            }
        } catch (e: Exception) {
            LPCommonResultData.Error(e)
        }
        when (result) {
            is LPCommonResultData.Success -> {
                // A success leaves translationError untouched, so an earlier true stays in place.
                translation.value = result.data
            }
            is LPCommonResultData.ErrorMessage, is LPCommonResultData.Error -> {
                translationError.value = true
            }
        }
    }

    fun getTranslations() = launch {
        var list=ArrayList<LMTranslationBean>()
        // Each entry pairs a display name with a code. An empty pair is placed first and last, so
        // the 20 real choices sit at indices 1 to 20 of the 22 entries, with "auto" at index 1.
        list.add(LMTranslationBean("","")) //占位
        list.add(LMTranslationBean("自动检测","auto"))
        list.add(LMTranslationBean("英语","en"))
        list.add(LMTranslationBean("中文","zh"))
        list.add(LMTranslationBean("日语","jp"))
        list.add(LMTranslationBean("韩语","kor"))
        list.add(LMTranslationBean("葡萄牙语","pt"))
        list.add(LMTranslationBean("法语","fra"))
        list.add(LMTranslationBean("德语","de"))
        list.add(LMTranslationBean("意大利语","it"))
        list.add(LMTranslationBean("西班牙","spa"))
        list.add(LMTranslationBean("俄语","ru"))
        list.add(LMTranslationBean("荷兰语","nl"))
        list.add(LMTranslationBean("马来语","may"))
        list.add(LMTranslationBean("瑞典语","swe"))
        list.add(LMTranslationBean("印尼语","id"))
        list.add(LMTranslationBean("波兰语","pl"))
        list.add(LMTranslationBean("罗马尼亚语","rom"))
        list.add(LMTranslationBean("土耳其语","tr"))
        list.add(LMTranslationBean("希腊语","el"))
        list.add(LMTranslationBean("匈牙利语","hu"))
        list.add(LMTranslationBean("","")) //占位
        // Observers receive the whole list at once, never a partly built one.
        translations.value=list
    }
}
