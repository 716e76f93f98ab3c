package com.sc.camera.ybxj

import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/**
 * Starts the stand-in server once per test class loader; each use points the app's HTTP client at it (test classes in
 * other Robolectric sandboxes start their own).
 */
object TestEnv {
    private val started: StandInServer by lazy { StandInServer(0).start() }

    val server: StandInServer
        get() = started.also { System.setProperty("app.api.baseUrl", it.baseUrl()) }

    /** Idles the main looper until [cond] holds (network calls run on their own threads), for 30 s at most. */
    fun waitFor(cond: () -> Boolean) {
        for (i in 0 until 1200) {
            if (cond()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(cond())
    }

    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    /** Adds a copy of [file] to the device's media store (Robolectric's own), as a camera app does; gives the copy. */
    fun addToAlbum(file: File): File {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension))
        })!!
        resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
        return resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0))
        }
    }

    /** The files of the media store's picture and video rows, oldest first. */
    fun album(): List<File> = listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        .flatMap { collection ->
            resolver.query(collection, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA), null, null, null)!!
                .use { generateSequence { if (it.moveToNext()) it.getLong(0) to File(it.getString(1)) else null }.toList() }
        }.distinctBy { it.first }.sortedBy { it.first }.map { it.second }
}
