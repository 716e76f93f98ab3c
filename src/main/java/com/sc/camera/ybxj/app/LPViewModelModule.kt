/*
 * Maps each view model class to a lambda that Koin runs to build that view model for a screen.
 */
package com.sc.camera.ybxj.app

import app.data.repository.CameraRepository
import app.data.repository.HsAiRepository
import com.sc.camera.ybxj.ui.login.LoginViewModel
import com.sc.camera.ybxj.ui.login.ZYLoginRepository
import com.sc.camera.ybxj.viewmodel.HsAiViewModel
import com.sc.camera.ybxj.viewmodel.LMTranslationViewModelLM
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Every view model a screen gets with getViewModel()/viewModel(); the repositories come from
 * [repositoryModule].
 */
internal val viewModelModule = module {
    // Here this is the Koin scope and it holds the parameters given at lookup; both pass straight
    // to the definition object.
    viewModel { FeedbackViewModelDefinition.invoke(this, it) }
    viewModel { MainViewModelDefinition.invoke(this, it) }
    viewModel { SplashViewModelDefinition.invoke(this, it) }
    // get finds the repository only when this lambda runs, so a missing binding fails when this
    // screen opens, not at startup.
    viewModel { HsAiViewModel(get<HsAiRepository>()) }
    viewModel { LMTranslationViewModelLM(get<CameraRepository>()) }
    viewModel { LoginViewModel(get<ZYLoginRepository>()) }
}
