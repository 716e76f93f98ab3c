/*
 * Lists images from the device's shared media store, lets the user tick a bounded number of them,
 * and returns the chosen file paths to the caller. initV reads the limit and content type from the
 * launching intent, then the storage permission check leads to getSystemPhotoList, which fills
 * albumPhotos and hands that list to the adapter. Tapping an item's selection icon toggles it
 * through the adapter while selectedCount keeps the running total. The next-step button collects
 * the selected paths, and returnResult sends them back in a form that depends on contentType.
 */
package com.sc.camera.ybxj.ui.translation

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_photo_album_fy.*

import app.ui.click.storagePermissions
import app.ui.click.REQUEST_CODE_ALL_FILES
import app.ui.click.checkPermissions
import app.ui.click.checkStorageAccess
import app.ui.click.showNativeAd
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper

class LMPhotoAlbumActivity : LPBaseActivity() {
    var selectedCount: Int = 0
    /**
     * The number of picks allowed is 6 minus this value; an extra of 2 allows 4, and contentType 4
     * forces it to 5, allowing one pick.
     */
    var selectorLimit: Int = 0
    var albumPhotos: MutableList<LMPhotoAlbumBean> = ArrayList()
    private val adapterLazy = lazy(
        mode = LazyThreadSafetyMode.SYNCHRONIZED,
        initializer = { LMChoosePictureAdapter(this) })
    var selectedPaths: MutableList<String> = mutableListOf()
    var contentType: Int? = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album_fy
    }

    /**
     * Delegates to adapterLazy, so the adapter is built with this activity on first use.
     */
    private val mAdapter: LMChoosePictureAdapter by adapterLazy

    @SuppressLint("SuspiciousIndentation")
    private fun buildSelectedPaths() {
        // A new list on each call stops repeated presses from piling up duplicate paths.
        selectedPaths = mutableListOf()
        albumPhotos.forEachIndexed { index, _ ->
            if (albumPhotos[index].isSelected) {
                if (!albumPhotos[index].path.isNullOrEmpty()) {
                    selectedPaths.add(albumPhotos[index].path!!)
                }
            }
        }

        returnResult()
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        checkPermissions(true, storagePermissions, 2, {
            getSystemPhotoList(this)
        })
    }


    /**
     * With contentType 4 the paths go into one LMPhotoAlbumBean named with a timestamp, under
     * result code 701; otherwise they go as a plain string list under code 101.
     */
    private fun returnResult() {
        val intent = Intent()
        if (contentType == 4) {
            intent.putExtra("photos", LMPhotoAlbumBean(photos = selectedPaths,name ="拍照翻译${convertMsToDate(System.currentTimeMillis())}" ))
            setResult(701, intent)
        } else {
            intent.putStringArrayListExtra("photos", selectedPaths as java.util.ArrayList<String>)
            setResult(101, intent)
        }
        finish()
    }


    override fun initD() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the all-files access screen, storage access is checked again and the
        // photos are loaded.
        if (requestCode == REQUEST_CODE_ALL_FILES) {
            checkStorageAccess { getSystemPhotoList(this) }
        }
    }

    fun convertMsToDate(ms: Long?): String? {
        val date = Date(ms!!)
        val calendar = GregorianCalendar()
        calendar.time = date
        // Renders the time as, for example, 2024-01-05 14:03:09, using the default locale.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)
    }

    override fun initV(savedInstanceState: Bundle?) {
        showNativeAd(fl_container)
        iv_back.setOnClickListener { finish() }
        intent?.let {
            selectorLimit = intent.getIntExtra("isSelectorqNumber", 0)
            contentType = intent.getIntExtra("contentType", 0)
            if (contentType == 4) {
                selectorLimit = 5
            }
        }
        ImmersiveHelper.fitTopView(this, ly_top_title)
        checkAndRequestPermission()
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_choose_state) {
                // At the cap, only unselected items are refused, so the user can still deselect
                // and then pick another.
                if (selectedCount == 6 - selectorLimit && !albumPhotos[position].isSelected) {
                    Toast.makeText(this, "最多支持选择${6 - selectorLimit}张", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    mAdapter.toggleSelection(position)
                    // isSelected is read after the toggle, so the count follows the new state of
                    // the item.
                    if (albumPhotos[position].isSelected) {
                        selectedCount += 1
                    } else {
                        selectedCount -= 1
                    }
                }
                tv_selector_number.text = "已选择图片${selectedCount}张"
            }
        }
        ClickBinder.bindClick(tv_next_step, object : ClickBinder.ClickAction {
            override fun run() {
                // Paths are gathered and returned only when at least one image is ticked.
                if (selectedCount > 0) {
                    buildSelectedPaths()
                } else {
                    Toast.makeText(this@LMPhotoAlbumActivity, "请选择图片", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    fun getSystemPhotoList(context: Context) {
        // Clearing first makes a reload after a permission grant replace the list rather than
        // append to it.
        albumPhotos.clear()
        val uri: Uri =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver

        val cursor: Cursor? = contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // File extension after the last dot of the path
            val type: String = path.substring(path.lastIndexOf(".") + 1, path.length)
            // Keeps jpg, png, jpeg and bmp regardless of case, so IMG_1.JPG gives "jpg" and is
            // kept. A path with no dot is compared whole, because lastIndexOf returns -1 and the
            // substring then starts at 0.
            if ((type.lowercase(Locale.getDefault())
                    .equals("jpg"))
                || (type.lowercase(Locale.getDefault())
                    .equals("png"))
                || (type.lowercase(Locale.getDefault())
                    .equals("jpeg"))
                || (type.lowercase(Locale.getDefault())
                    .equals("bmp"))
            ) {
                val file: File = File(path)
                // Media rows whose file is gone from disk are skipped.
                if (file.exists()) {
                    val bean = LMPhotoAlbumBean()
                    bean.path = path
                    albumPhotos.add(bean)
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        // The adapter is attached only after the list is built, then given the full list in one
        // call.
        rv_photo_album.adapter = mAdapter
        mAdapter.setNewData(albumPhotos)
    }
}
