package com.sc.camera.ybxj.net

import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.model.LPCommonResultData
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.repository.FeedbackRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import com.sc.camera.ybxj.viewmodel.FeedbackViewModel
import com.sc.camera.ybxj.viewmodel.HsAiViewModel
import com.sc.camera.ybxj.viewmodel.LMTranslationViewModelLM
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** The data layer: Koin graph of LPMyApplication and requests sent to a local server by app.api.baseUrl. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var server: HttpServer
    private val paths = ArrayList<String>()
    private var previousBaseUrl: String? = null

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            paths.add(ex.requestURI.toString())
            val body = if (ex.requestURI.path.endsWith("pictrans/v1"))
                """{"error_code":"0","error_msg":"success","data":{"pasteImg":"aGk="}}"""
            else """{"code":200,"message":"ok","data":"提交成功"}"""
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        previousBaseUrl = System.getProperty("app.api.baseUrl")
        System.setProperty("app.api.baseUrl", "http://127.0.0.1:" + server.address.port)
    }

    @After
    fun tearDown() {
        previousBaseUrl?.let { System.setProperty("app.api.baseUrl", it) } ?: System.clearProperty("app.api.baseUrl")
        server.stop(0)
    }

    @Test
    fun koinGraphResolves() {
        assertNotNull(LPMyApplication.getContext())
        val koin = GlobalContext.get()
        assertNotNull(koin.get<FeedbackRepository>())
        assertNotNull(koin.get<FeedbackViewModel>())
        assertNotNull(koin.get<HsAiViewModel>())
        assertNotNull(koin.get<LMTranslationViewModelLM>())
    }

    @Test
    fun requestsGoToTheBaseUrl() = runBlocking {
        val result = DataSource().submitFeedback(LPFeedback())
        assertTrue(result is LPCommonResultData.Success)
        assertEquals("提交成功", (result as LPCommonResultData.Success).data)
        assertEquals("/ntyyap/agmbrv/feedback/add.json", paths.last())

        val image = MultipartBody.Part.createFormData("image", "a.jpg", "x".toByteArray().toRequestBody("image/jpeg".toMediaType()))
        val translated = DataSource().getTranslation("tok", HashMap(), image)
        assertEquals("aGk=", (translated as LPCommonResultData.Success).data!!.pasteImg)
        assertEquals("/file/2.0/mt/pictrans/v1?access_token=tok", paths.last())
    }
}
