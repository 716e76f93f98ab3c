/*
 * Submits a feedback record through the repository on Dispatchers.IO and publishes the returned
 * string only when the result is a Success.
 */
package com.sc.camera.ybxj.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.repository.FeedbackRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository): BaseViewModel() {


    val feedback = MutableLiveData<String>()



    /**
     * The returned Job lets callers cancel or await the submission.
     */
    fun submitFeedback(feedbackBean: LPFeedback): Job {

        return   launch {
            val result = withContext(Dispatchers.IO) {
                feedbackRepository.submitFeedback(feedbackBean)
            }
              // Other results are dropped, so observers see no change on failure.
              if (result is LPCommonResultData.Success<String>){


                  feedback.value=result.data

              }
        }


    }
}
