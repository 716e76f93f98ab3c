package com.sc.camera.ybxj

import standin.StandInServer

/** Starts the stand-in server once per test class loader and points the app's HTTP client at it. */
object TestEnv {
    val server: StandInServer by lazy {
        StandInServer(0).start().also { System.setProperty("app.api.baseUrl", it.baseUrl()) }
    }
}
