/*
 * Wraps a SplashRepository in a BaseViewModel subclass that adds no members.
 */
package com.sc.camera.ybxj.viewmodel

import app.data.repository.SplashRepository
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

class SplashViewModel(private val wmSplashRepository: SplashRepository) :
    BaseViewModel()
