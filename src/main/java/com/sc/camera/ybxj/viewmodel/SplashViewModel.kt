package com.sc.camera.ybxj.viewmodel

import com.sc.camera.ybxj.repository.SplRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

/**
 * Only holds the repository and adds no members of its own.
 */
class SplashViewModel(private val wmSplashRepository: SplRepository) :
    BaseViewModel()
