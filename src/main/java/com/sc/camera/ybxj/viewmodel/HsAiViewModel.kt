package com.sc.camera.ybxj.viewmodel

import com.sc.camera.ybxj.repository.HsRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

/**
 * Keeps hsRepository private and adds no LiveData or methods of its own.
 */
class HsAiViewModel(private val hsRepository: HsRepository):BaseViewModel() {

}
