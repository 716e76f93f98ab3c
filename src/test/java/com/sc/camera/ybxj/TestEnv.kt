package com.sc.camera.ybxj

import standin.StandInServer

/**
 * Starts the stand-in server once per test class loader; each use points the app's HTTP client at it (test classes in
 * other Robolectric sandboxes start their own).
 */
object TestEnv {
    private val started: StandInServer by lazy { StandInServer(0).start() }

    val server: StandInServer
        get() = started.also { System.setProperty("app.api.baseUrl", it.baseUrl()) }
}
