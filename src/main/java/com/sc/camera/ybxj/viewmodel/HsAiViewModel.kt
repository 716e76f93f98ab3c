/*
 * A view model built on BaseViewModel that holds an HsAiRepository instance.
 */
package com.sc.camera.ybxj.viewmodel

import app.data.repository.HsAiRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

class HsAiViewModel(private val hsRepository: HsAiRepository):BaseViewModel() {

}
