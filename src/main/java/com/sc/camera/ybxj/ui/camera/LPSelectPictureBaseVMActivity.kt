/*
 * Shows a four-column grid of the device's images so the user can pick one photo, then sends that
 * photo to a crop, edit or LPPictureHcBaseActivity screen chosen by the "type" extra. initV reads
 * the extras, builds the grid and adapter, and loads photos through the storage-permission check.
 * getSystemPhotoList fills dataList from MediaStore and refreshes the adapter. Taps on a tile
 * update choosePicture and chooseTwoPicUrlList together, and launchNext reads the first URL from
 * that list. A photo taken from the camera tile comes back in onActivityResult, which registers it
 * with the media store, reloads the grid and resets the selection.
 */
package com.sc.camera.ybxj.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPChoosePicAdapter
import app.permission.dialog.PermissionTipDialog
import app.ui.click.checkPermissions
import app.ui.click.showNativeAd
import app.ui.click.storagePermissions
import com.sc.camera.ybxj.model.LPChoosePicBean
import com.sc.camera.ybxj.ui.base.LPBaseVMActivity
import com.sc.camera.ybxj.ui.crop.LPCropBaseActivity
import com.sc.camera.ybxj.ui.edit.LPPhotoEditBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.viewmodel.HsAiViewModel
import java.io.File
import kotlinx.android.synthetic.main.qt_choose_picture_activity_wm.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LPSelectPictureBaseVMActivity : LPBaseVMActivity<HsAiViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }

    override fun startObserve() {}

    override fun initVM(): HsAiViewModel {
        return getViewModel()
    }

    private var wmPermissionsDialog: PermissionTipDialog? = null
    /**
     * Request code that onActivityResult matches against the camera screen's result.
     */
    val TAKEPICTURE = 1

    var again: String? = null
    /**
     * When true, the string event "111" is posted on EventBus before opening the camera and after
     * leaving through the default branch of launchNext.
     */
    var isCameraToGallery = false


    /**
     * Read from the "type" extra in initV, with a default of 1. It decides where launchNext goes,
     * whether getSystemPhotoList adds a leading item, and it is passed to the adapter.
     */
    var intentType = 1

    /**
     * Wires the close icon to finish and the confirm text to launchNext through ClickBinder.
     */
    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
       var tvSure= findViewById<TextView>(R.id.tv_sure)
        ClickBinder.bindClick(tvSure, object : ClickBinder.ClickAction {
            override fun run() {
                launchNext()
            }

        })


    }

    /**
     * Works only while a photo is selected. It forwards chooseTwoPicUrlList[0] as "imageUri" and
     * finishes this screen, so selection state is not reused afterwards.
     */
    private fun launchNext() {
        if (chooseTwoPicUrlList.size > 0) {
            // Route the chosen picture to the screen that matches the entry type
            when (intentType) {
                // Types 11 and 12 both open the crop screen and differ only in crop_type (1 or 9).
                // Types 13 to 16 open the edit screen with edit_type 1 to 4.
                11 -> {
                    val intent = Intent(this, LPCropBaseActivity::class.java)
                    intent.putExtra("crop_type", 1)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()

                }
                12 -> {
                    val intent = Intent(this, LPCropBaseActivity::class.java)
                    intent.putExtra("crop_type", 9)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()

                }
                13 -> {
                    val intent = Intent(this, LPPhotoEditBaseActivity::class.java)
                    intent.putExtra("edit_type", 1)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()


                }
                14 -> {
                    val intent =
                        Intent(this, LPPhotoEditBaseActivity::class.java)
                    intent.putExtra("edit_type", 2)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()

                }
                15 -> {
                    val intent = Intent(this, LPPhotoEditBaseActivity::class.java)
                    intent.putExtra("edit_type", 3)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()

                }
               16 -> {
                    val intent = Intent(this, LPPhotoEditBaseActivity::class.java)
                    intent.putExtra("edit_type", 4)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()

                }
                else -> {
                    // Every other type, including the default 1, goes to LPPictureHcBaseActivity
                    // with the type passed through unchanged.
                    val intent = Intent(this, LPPictureHcBaseActivity::class.java)
                    intent.putExtra("type", intentType)
                    intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                }
            }
        } else {
            // With nothing selected, it shows a toast saying no photo was chosen and the screen
            // stays open.
            ToastUtils.showToast("未选择照片")
        }
    }

    override fun initV(savedInstanceState: Bundle?) {
        CacheStore.put("isFirst", true)
        CoreMmkvUtils.set("is_photo_native", true)

        ImmersiveHelper.fitTopView(this, findViewById<LinearLayout>(R.id.rl))
        ImmersiveHelper.setImmersive(this)
        // The extras must be read before the adapter is built, because intentType is passed to
        // LPChoosePicAdapter.
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        val mLayoutManager = GridLayoutManager(this, 4)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        rv.layoutManager = mLayoutManager
        // Without an item animator, notifyItemChanged redraws a tile in place instead of
        // cross-fading it.
        rv.itemAnimator = null

        choosePicAdapter = LPChoosePicAdapter(this, dataList, intentType)
        rv.adapter = choosePicAdapter
        checkAndRequestPermission()
        // Against the 4-column grid, viewType 2 fills 3 spans and viewType 1 or any other type
        // fills 1. For example, a viewType 2 item followed by a viewType 1 item fills one row
        // exactly.
        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager, viewType: Int, position: Int
            ): Int {
                return if (viewType == 1) 1 else if (viewType == 2) 3 else 1
            }

        })
        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as LPChoosePicBean
            when (view.id) {
                R.id.iv_choose_camera  ->{
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }

                    val intent = Intent(this, LPTakeCamBaseActivity::class.java)
                    intent.putExtra("isTake", true)
                    startActivityForResult(intent, TAKEPICTURE)

                }
                // Selection is single-choice and keyed by adapter position. Tapping the selected
                // tile clears everything, and tapping another tile clears the old choice and then
                // records the new one.
                R.id.iv_choose_pic -> {
                    //再次点击自己，删除
                    if (choosePicture.containsKey(position)) {
                        choosePicture.clear()
                        choosePicAdapter!!.clearChoose()
                        chooseTwoPicUrlList.clear()
                        // Only this tile was marked, so redrawing just this position is enough.
                        adapter.notifyItemChanged(position)
                    } else {
                        choosePicture.clear()
                        choosePicAdapter!!.clearChoose()
                        chooseTwoPicUrlList.clear()
                        choosePicture[position] = true
                        chooseTwoPicUrlList.add(data.url)
                        choosePicAdapter!!.setChoose(position, true)
                        // A previously chosen tile elsewhere must also lose its mark, so the whole
                        // list is redrawn.
                        adapter.notifyDataSetChanged()
                    }
                    setSureBg(choosePicture.size != 0)
                }
            }
        }
        var fl = findViewById<FrameLayout>(R.id.fl_container)
        showNativeAd(fl)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the camera screen that carries a non-null "imageUri"
        // string is handled.
        if (requestCode == TAKEPICTURE && resultCode == RESULT_OK) {
            data?.let {
                val imageUri = it.getStringExtra("imageUri")
                if (imageUri != null) {
                    // The album insert is skipped only when the manufacturer name matches one of
                    // the two checked names and the device runs Android 10 (Q) or later. In every
                    // other case the path is written into the album as a JPEG.
                    if (Build.MANUFACTURER.toUpperCase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.MANUFACTURER.toUpperCase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.DATA, imageUri)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            ImageFileUtils.insertToAlbum(this, values)!!
                        }
                    }
                    // The scan broadcast is sent in every case, so the file path gets indexed even
                    // when the album insert was skipped.
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri")
                        )
                    )
                    // Re-queries the gallery after a one-second delay rather than at once, so the
                    // new photo has time to reach MediaStore after the scan request.
                    Handler().postDelayed({
                        checkAndRequestPermission()
                    }, 1000)

                    // A reload shifts the positions, so all selection state is cleared to keep
                    // position keys from pointing at the wrong photos.
                    choosePicAdapter!!.clearChoose()
                    choosePicture.clear()
                    chooseOnePicUrlList.clear()
                    chooseTwoPicUrlList.clear()

                }
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The gallery is loaded only from this callback, after the storage permissions are
        // checked.
        checkPermissions(true, storagePermissions, 2) {
            getSystemPhotoList(this)
        }
    }

    /**
     * Rebuilds dataList from scratch on each call. It returns the matching paths in MediaStore
     * order, and returns null when the query gives no cursor or zero rows.
     */
    fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        // Only type 1 gets the extra LPChoosePicBean(4) item placed ahead of the photos.
        if (intentType == 1) {
            dataList.add(LPChoosePicBean(4))
        }

        //得到所有照片的路径
        var list: MutableList<String> = ArrayList()
        //直接搜索所有图片
        var mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        //解析器
        val contentResolver = context.contentResolver
        //查询数据
        val cursor = contentResolver.query(mImageUri, null, null, null, null)
        // Extensions are compared in lower case, so a file ending ".JPG" gives "JPG", then "jpg",
        // and is accepted.
        val containsPicTypeList = listOf("jpg", "png", "jpeg", "bmp")
        if (cursor != null) {
            //有数据，直接遍历 所有数据的地址
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    // The extension is the text after the last dot. A path with no dot has
                    // lastIndexOf of -1, so the whole path is compared and normally rejected. Rows
                    // whose file no longer exists on disk are also dropped.
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
                    //获取文件类型
                    val type = path.substring(path.lastIndexOf(".") + 1, path.length)
                    //防止首字母是大写
                    if (type.toLowerCase() in containsPicTypeList) {
                        //防止本地文件被删除
                        if (File(path).exists()) {
                            list.add(path)
                        }
                    }
                }
                cursor.close()
                // The list is appended in reverse, so the last rows of the query appear first in
                // the grid.
                list.reversed().forEach {
                    dataList.add(LPChoosePicBean(it, 1))
                }
                choosePicAdapter?.notifyDataSetChanged()
                return list
            }
        } else {
            return null
        }
        // With zero rows, dataList keeps only the optional leading item and the adapter is not
        // notified here.
        cursor.close()
        return null
    }

    fun setSureBg(choose: Boolean) {

    }

     /**
      * Maps each selected adapter position to true. The tap handler keeps it to at most one entry.
      */
     var choosePicture = mutableMapOf<Int, Boolean>()

    //图片+拍照
    private val dataList = mutableListOf<LPChoosePicBean>()

    /**
     * Created in initV. The code uses !! on it after that point, and ?. in getSystemPhotoList.
     */
    var choosePicAdapter: LPChoosePicAdapter? = null
    val chooseOnePicUrlList = mutableListOf<String>()
    /**
     * Holds the URL of the current selection, at most one entry, in step with choosePicture.
     * launchNext reads index 0.
     */
    val chooseTwoPicUrlList = mutableListOf<String>()


}
