/*
 * Passes a feedback submission straight to the injected DataSource and returns its result
 * unchanged.
 */
package com.sc.camera.ybxj.repository

import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.repository.datasource.DataSource

class FeedbackRepository(val feedbackDataSource: DataSource) {
    suspend fun submitFeedback(feedback: LPFeedback): LPCommonResultData<String> {
        // Exceptions from the data source propagate to the caller.
        return feedbackDataSource.submitFeedback(feedback)
    }
}
