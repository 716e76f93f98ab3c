package com.sc.camera.ybxj.app

import android.app.Application
import android.content.Context
import com.androidx.support.utils.LuckManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class LPMyApplication : Application() {

    companion object {
        private lateinit var app: LPMyApplication

        @JvmStatic
        fun getContext(): Context = app

        @JvmStatic
        fun getApp(): LPMyApplication = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // Koin is global: a new Application (e.g. one per Robolectric test) starts it afresh.
        stopKoin()
        startKoin {
            androidContext(this@LPMyApplication)
            modules(repositoryModule, viewModelModule)
        }
    }

    /**
     * Starts the SDKs that may run only after the user accepted the agreement.
     */
    fun initSdk() {
        LuckManager.getInstance().initLuckSDK(this)
    }
}
