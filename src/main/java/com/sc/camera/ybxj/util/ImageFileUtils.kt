package com.sc.camera.ybxj.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import com.sc.camera.ybxj.app.LPMyApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * The app's file, Uri and image helpers. Paths may be plain paths or "file://" / "content://" Uri strings.
 * The album is DCIM/<app name>: through MediaStore from Android Q on, a plain file plus a media scan before.
 */
object ImageFileUtils {

    /** The app's own picture folder (external files Pictures, or files/Pictures without external storage). */
    @JvmStatic
    val outputDirectory: File
        get() = pictureDir(LPMyApplication.getContext())

    /** A File named [name] in the app's picture folder (the folder is created; the file is not). */
    @JvmStatic
    fun createFile(context: Context, name: String): File {
        val dir = pictureDir(context)
        if (!dir.isDirectory) dir.mkdirs()
        return File(dir, name)
    }

    /**
     * The File behind a path or a file/content Uri string; a content Uri without a file path is copied into the
     * cache folder. Null or empty input, or an unreadable content Uri, gives File(""), which does not exist.
     */
    @JvmStatic
    fun getFile(path: String?): File {
        if (path.isNullOrEmpty()) return File("")
        val uri = Uri.parse(path)
        return when (uri.scheme) {
            "file" -> File(uri.path ?: "")
            "content" -> fileOfContent(uri) ?: File("")
            else -> File(path)
        }
    }

    /** The bytes of the file at [path], or null when it cannot be read. */
    @JvmStatic
    fun readBytes(path: String?): ByteArray? {
        val file = getFile(path)
        return try {
            if (file.isFile) file.readBytes() else null
        } catch (e: IOException) {
            null
        }
    }

    /** Base64 text of [bytes] on one line (NO_WRAP); "" for null. */
    @JvmStatic
    fun encodeBase64(bytes: ByteArray?): String =
        if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** The bytes of Base64 [text] (a "data:...;base64," prefix is skipped); null when it is not Base64. */
    @JvmStatic
    fun decodeBase64(text: String?): ByteArray? {
        if (text.isNullOrEmpty()) return null
        return try {
            Base64.decode(text.substringAfter("base64,"), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    /**
     * Decodes a picture at the largest power-of-two sample that keeps it at least minWidth wide; null when it
     * can't be read.
     */
    fun decodeSampled(path: String?, minWidth: Int, mutable: Boolean = false): Bitmap? {
        val file = getFile(path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0) {
            return null
        }
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= minWidth) {
            sample *= 2
        }
        return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply {
            inSampleSize = sample
            inMutable = mutable
        })
    }

    fun decodeBitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    @JvmStatic
    fun decodeBitmap(file: File?): Bitmap? =
        if (file == null || !file.isFile) null else BitmapFactory.decodeFile(file.path)

    /** Saves [bitmap] to the album as a JPEG; returns the saved file's path, or null when nothing was saved. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        return writeToAlbum(context, "IMG_${System.currentTimeMillis()}.jpg", "image/jpeg") {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    /** Keeps [bitmap] as a JPEG in the app's own picture folder, not in the album; returns its path, or null. */
    @JvmStatic
    fun store(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        val file = createFile(context, "IMG_${System.currentTimeMillis()}.jpg")
        return try {
            if (file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }) file.path else null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Copies the image or video at [path] into the album as [type] (by default the type of its extension); returns
     * the saved file's path, or null when the source is missing or nothing was saved.
     */
    @JvmStatic
    fun saveToAlbum(context: Context, path: String?, type: String? = null): String? {
        val source = getFile(path)
        if (!source.isFile) return null
        val ext = source.extension.lowercase()
        val mime = type ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: if (ext in VIDEO_EXTENSIONS) "video/$ext" else "image/jpeg"
        val prefix = if (mime.startsWith("video/")) "VID" else "IMG"
        val name = "${prefix}_${System.currentTimeMillis()}" + if (ext.isEmpty()) "" else ".$ext"
        return writeToAlbum(context, name, mime) { out ->
            source.inputStream().use { it.copyTo(out) }
            true
        }
    }

    /**
     * Adds the file at the DATA path of [values] to the album as their MIME_TYPE, as inserting them did before
     * Android Q (the media store takes no DATA since); returns the saved file's path, or null.
     */
    @JvmStatic
    fun insertToAlbum(context: Context, values: ContentValues): String? = saveToAlbum(
        context, values.getAsString(MediaStore.MediaColumns.DATA), values.getAsString(MediaStore.MediaColumns.MIME_TYPE)
    )

    /** Asks the media scanner to index [file], so galleries show it. */
    @JvmStatic
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }

    private val VIDEO_EXTENSIONS = setOf("mp4", "avi", "3gp", "mkv", "webm", "mov")

    private fun pictureDir(context: Context): File =
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)

    private fun appName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    private fun fileOfContent(uri: Uri): File? {
        val context = LPMyApplication.getContext()
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val data = it.getString(0)
                    if (!data.isNullOrEmpty() && File(data).canRead()) return File(data)
                }
            }
        } catch (e: Exception) {
            // no readable DATA column: copy the content below
        }
        return try {
            val copy = File(context.cacheDir, "uri_${System.currentTimeMillis()}_${uri.lastPathSegment ?: "file"}")
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> FileOutputStream(copy).use { source.copyTo(it) } }
            copy
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes a new album item [name] of type [mime] with [write] and returns its file path. From Q on the item is
     * inserted into MediaStore (DCIM/<app name>); when no media provider takes the bytes, or before Q, the file is
     * written under the public DCIM folder and scanned.
     */
    private fun writeToAlbum(context: Context, name: String, mime: String, write: (OutputStream) -> Boolean): String? {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName(context))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val collection = if (mime.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName(context))
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val uri = try {
                resolver.insert(collection, values)
            } catch (e: Exception) {
                null
            }
            if (uri != null) {
                val written = try {
                    resolver.openOutputStream(uri)?.use(write) ?: false
                } catch (e: IOException) {
                    false
                }
                if (written) {
                    val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                    resolver.update(uri, done, null, null)
                    return pathOf(context, uri) ?: File(folder, name).path
                }
                try {
                    resolver.delete(uri, null, null)
                } catch (e: Exception) {
                    // nothing to undo
                }
            }
        }
        return try {
            if (!folder.isDirectory) folder.mkdirs()
            // pictures saved within the same millisecond get the same name: number them
            var file = File(folder, name)
            var n = 1
            while (file.exists()) {
                file = File(folder, name.substringBeforeLast('.') + "_" + n++ + name.removePrefix(name.substringBeforeLast('.')))
            }
            val ok = FileOutputStream(file).use(write)
            if (ok) {
                scanFile(context, file)
                file.path
            } else {
                file.delete()
                null
            }
        } catch (e: IOException) {
            null
        }
    }

    private fun pathOf(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
