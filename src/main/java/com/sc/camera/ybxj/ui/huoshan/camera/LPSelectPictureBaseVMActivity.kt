/*
 * Shows a four-column grid with a camera tile followed by photos from the device's media store,
 * lets the user pick one picture, and opens an editing screen chosen by the "type" extra. initV
 * reads the extras, attaches the adapter to dataList and runs the storage permission check, whose
 * action fills dataList through getSystemPhotoList. Grid taps either start the camera through a
 * permission request or switch the single selection. choosePicture, chooseTwoPicUrlList and the
 * adapter's selected state are cleared and set together, so they always describe the same picture.
 * A camera result marks position 1 as selected and reloads the list one second later. The confirm
 * button runs toEditType, which starts the target screen and finishes this one.
 */
package com.sc.camera.ybxj.ui.huoshan.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPChoosePicAdapter
import com.sc.camera.ybxj.model.LPChoosePicBean
import com.sc.camera.ybxj.ui.camera.LPTakeCamBaseActivity
import app.permission.dialog.PermissionTipDialog
import app.ui.click.requestPermissions
import app.ui.click.showNativeAd
import app.ui.click.cameraPermissions
import app.ui.click.checkPermissions
import app.ui.click.storagePermissions
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPAgeSelectDialog
import app.ad.dialog.CommonTipDialog
import com.sc.camera.ybxj.ui.huoshan.page.BbfxActivity
import com.sc.camera.ybxj.ui.huoshan.page.HzpActivity
import com.sc.camera.ybxj.ui.huoshan.page.LPHSRxmhPictureHcActivity
import com.sc.camera.ybxj.ui.huoshan.page.LzpxfActivity
import com.sc.camera.ybxj.util.ImageFileUtils
import com.sc.camera.ybxj.ui.huoshan.page.RxtxActivity
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import app.ui.click.openAppSettings
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Selection state lives in plain fields on the activity, so the grid callback, the camera result
 * and the confirm handler all read and write the same lists.
 */
class LPSelectPictureBaseVMActivity : LPBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }


    /**
     * Set from the "isCameraToGallery" extra. When true, the string "111" is posted on the default
     * EventBus before the camera opens and after every navigation in toEditType except type 4.
     */
    var isCameraToGallery = false

    /**
     * Request code that takeCamera sends and onActivityResult checks, so only the camera screen's
     * result is handled.
     */
    val TAKEPICTURE = 1

    /**
     * Overwritten from the "type" extra in initV before the adapter is built. It picks the
     * destination in toEditType, and the value 7 sends a camera result to chooseOnePicUrlList
     * instead.
     */
    var intentType = 1

    /**
     * The adapter holds this list itself, so getSystemPhotoList refills it in place and then
     * notifies. Index 0 is always the LPChoosePicBean(4) tile, and photos follow from index 1.
     */
    private val dataList = mutableListOf<LPChoosePicBean>()
    /**
     * Filled only by a camera result when intentType is 7, and nothing in this class reads it.
     */
    val chooseOnePicUrlList = mutableListOf<String>()
    /**
     * Holds at most one path, because every writer clears it before adding. toEditType sends index
     * 0 on as "imageUri".
     */
    val chooseTwoPicUrlList = mutableListOf<String>()

    /**
     * Created the first time type 4 is confirmed and reused afterwards. Its age listener is
     * replaced each time it is shown.
     */
    private var ageSelectDialog: LPAgeSelectDialog? = null

    private var wmPermissionsDialog: PermissionTipDialog? = null

    var again: String? = null

    private var rxrhTipDialog: CommonTipDialog? = null

    /**
     * The bean is read before the view id is checked, so every item must be an LPChoosePicBean.
     * Example: with nothing selected, tapping position 3 marks 3 and stores its url. Tapping 3
     * again clears the selection and redraws only item 3.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bean = adapter.data[position] as LPChoosePicBean
        when (view.id) {
            R.id.iv_choose_camera -> {
                if (isCameraToGallery) {
                    EventBus.getDefault().post("111")
                }
                requestCameraPermission()
            }
            R.id.iv_choose_pic -> {
                // Keys are adapter positions. A position shifts if dataList is rebuilt while it is
                // selected.
                if (choosePicture.containsKey(position)) {
                    choosePicture.clear()
                    choosePicAdapter!!.clearSelected()
                    chooseTwoPicUrlList.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    choosePicture.clear()
                    choosePicAdapter!!.clearSelected()
                    chooseTwoPicUrlList.clear()

                    choosePicture[position] = true
                    chooseTwoPicUrlList.add(bean.url)
                    choosePicAdapter!!.setSelected(position, true)
                    // A full refresh is needed because the previously selected item at another
                    // position must also be redrawn as unselected.
                    adapter.notifyDataSetChanged()

                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Checks the storage permissions with code 2 and passes the photo-list loader as the
        // action. This method is also the reload path used after a camera result.
        checkPermissions(true, storagePermissions, 2) { getSystemPhotoList(this) }
    }

    /**
     * Works only when a picture is selected; otherwise it shows a toast. The outer list filters
     * the types. Any other value, including 7, does nothing. Example: intentType 2 starts
     * LzpxfActivity with type 2 and the chosen path, then finishes.
     */
    private fun toEditType() {
        if (chooseTwoPicUrlList.size > 0) {
            when (intentType) {
                1, 2, 3, 4, 5, 6, 8, 9, 20, 21, 22, 23 -> {
                    when (intentType) {
                        1 -> {
                            val intent = Intent(this, LPHSRxmhPictureHcActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                        5 -> {
                            val intent = Intent(this, HzpActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                        // Type 4 asks for an age first. Navigation and finish happen only inside
                        // the dialog callback, with the age sent as "target_age", and no EventBus
                        // post is made.
                        4 -> {
                            if (ageSelectDialog == null) ageSelectDialog = LPAgeSelectDialog(this)
                            ageSelectDialog?.let {
                                it.setOnSelectButtonListener(object : LPAgeSelectDialog.OnAgeSelectedListener {
                                    override fun onAgeSelected(age: Int) {
                                        val intent = Intent(
                                            this@LPSelectPictureBaseVMActivity,
                                            LzpxfActivity::class.java
                                        )
                                        intent.putExtra("type", intentType)
                                        intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                                        intent.putExtra("target_age", age)
                                        startActivity(intent)
                                        finish()
                                    }


                                })
                                it.show()
                            }
                        }
                        8 -> {
                            val intent = Intent(this, BbfxActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                        9 -> {
                            val intent = Intent(this, HzpActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                        22 -> {
                            val intent = Intent(this, RxtxActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                        // These types share one destination and differ only by the "type" value
                        // they pass on.
                        2, 3, 6, 20, 21, 23 -> {
                            val intent = Intent(this, LzpxfActivity::class.java)
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseTwoPicUrlList[0])
                            startActivity(intent)
                            finish()
                            if (isCameraToGallery) {
                                EventBus.getDefault().post("111")
                            }
                        }
                    }
                }
                else -> {

                }
            }
        } else {
            ToastUtils.showToast("未选择照片")
        }
    }


    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // Uses request code 1. takeCamera is passed as the action to run once the camera
        // permissions are handled.
        requestPermissions(cameraPermissions, 1) {
            takeCamera()
        }
    }

    /**
     * A flag of 1 retries the storage check; any other value opens the app settings page. The
     * dialog is created once and gets a new click callback on each call.
     */
    private fun showPermissionDialog(flag: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = PermissionTipDialog(this, 2)
        }
        wmPermissionsDialog?.let {
            it.setOnClickCallback(object : PermissionTipDialog.ClickCallback {
                override fun onClick() {
                    if (flag == 1) {
                        checkAndRequestPermission()
                    } else {
                        this@LPSelectPictureBaseVMActivity.openAppSettings()
                    }
                }
            })
            it.show()
        }
    }

    private fun takeCamera() {
        val intent = Intent(this, LPTakeCamBaseActivity::class.java)
        intent.putExtra("isTake", true)
        // The "isTake" extra is set to true, and the result comes back in onActivityResult under
        // TAKEPICTURE.
        startActivityForResult(intent, TAKEPICTURE)
    }


    /**
     * Acts only when the request is TAKEPICTURE, the result is RESULT_OK and an "imageUri" string
     * extra is present. Any other result leaves the list and the selection as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)
        if (requestCode == TAKEPICTURE) {
            if (resultCode == RESULT_OK) {
                if (dataIntent != null) {
                    val imageUri = dataIntent.getStringExtra("imageUri")
                    imageUri?.let {
                        // Album insertion is skipped for OPPO and XIAOMI devices on Android Q or
                        // later. The manufacturer is upper-cased first, so letter case does not
                        // matter. On other devices, an exception during insertion is caught and
                        // ignored.
                        if (!(Build.MANUFACTURER.toUpperCase().equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            && !(Build.MANUFACTURER.toUpperCase().equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

                        ) {
                            try {
                                val values = ContentValues()
                                values.put(MediaStore.MediaColumns.DATA, imageUri)
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                                ImageFileUtils.insertToAlbum(this, values)
                            } catch (_: Exception) {
                            }
                        }
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://$imageUri")
                            )
                        )

                        // Reloads the photo list after one second on the current thread's looper.
                        // The selection set below therefore applies to the list as it is now, not
                        // to the reloaded one.
                        Handler().postDelayed({
                            checkAndRequestPermission()
                        }, 1000)

                        // Clears any earlier selection and marks position 1, the first slot after
                        // the camera tile. Only that item is notified.
                        choosePicAdapter!!.clearSelected()
                        choosePicture.clear()

                        chooseOnePicUrlList.clear()
                        chooseTwoPicUrlList.clear()
                        choosePicture[1] = true

                        // Type 7 stores the photo in the one-pic list and changes the confirm
                        // label to a first-of-two-steps text. Every other type uses the usual
                        // single selection.
                        if (intentType == 7) {
                            chooseOnePicUrlList.add(imageUri)
                            choosePicAdapter!!.setSelectedOne(1, true)
                            findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"

                        } else {
                            chooseTwoPicUrlList.add(imageUri)
                            choosePicAdapter!!.setSelected(1, true)
                            findViewById<TextView>(R.id.tv_sure).text = "下一步"
                        }
                        choosePicAdapter?.notifyItemChanged(1)

                    }
                }
            }
        }

    }

    /**
     * Assigned in initV. The !! uses elsewhere depend on initV having already run.
     */
    var choosePicAdapter: LPChoosePicAdapter? = null
    /**
     * Maps an adapter position to its selected flag. Every write clears the map first, so it holds
     * at most one entry.
     */
    var choosePicture: MutableMap<Int, Boolean> =
        mutableMapOf<Int, Boolean>()

    /**
     * The close button only finishes. The confirm button is bound through ClickBinder and runs
     * toEditType.
     */
    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_sure), object : ClickBinder.ClickAction {
            override fun run() {
                toEditType()
            }
        })
    }

    /**
     * 读取系统图片的方法
     */
    fun getSystemPhotoList(context: Context): List<String>? {
        // Rebuilds dataList starting with the camera tile, queries every column of external images
        // with no filter, and keeps only existing files. Example: "/x/a.PNG" gives "png" and is
        // kept. A path without a dot makes lastIndexOf return -1, so the whole path becomes the
        // "extension" and the file is skipped.
        dataList.clear()
        dataList.add(LPChoosePicBean(4))
        val photoPathList = mutableListOf<String>()
        // 得到一个ContentResolver对象
        val cr = context.contentResolver
        // 图片媒体库的 Uri
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // 得到 image media 的数据游标
        val cursor = cr.query(uri, null, null, null, null)
        // 游标不空
        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // 获得图片的文件路径
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // 获得文件扩展名
                val extension = path.substring(path.lastIndexOf(".") + 1, path.length).toLowerCase()
                if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg") || extension.equals("bmp")) {
                    if (File(path).exists()) {
                        photoPathList.add(path)
                    }
                }
            }
            cursor.close()
            // Adds the photos in the reverse of the cursor's order. It returns the list in
            // unreversed order, or null when the cursor is null or empty. In that case dataList
            // holds only the tile and the adapter is not notified.
            photoPathList.reversed().forEach { path ->
                val bean = LPChoosePicBean(path, 1)
                dataList.add(bean)
            }
            choosePicAdapter?.notifyDataSetChanged()
            return photoPathList
        }
        cursor?.close()
        return null
    }

    /**
     * The extras are read before the adapter is built because the adapter constructor takes
     * intentType. The permission check runs right after the adapter is attached, so the loader
     * always has an adapter to notify.
     */
    override fun initV(savedInstanceState: Bundle?) {
        //广告
        showNativeAd(
            findViewById<FrameLayout>(R.id.fl_container)
        )

        val rootLayout = findViewById<LinearLayout>(R.id.rl)

        //设置沉浸式状态栏
        ImmersiveHelper.fitTopView(this, rootLayout)
        ImmersiveHelper.setImmersive(this)
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery",false)
        // 设置列表四列
        val layoutManager = GridLayoutManager(this, 4)
        // 设置 item 排列方式
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // Item animations are turned off, so notifyItemChanged and notifyDataSetChanged redraw
        // selection changes in place.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null

        choosePicAdapter = LPChoosePicAdapter(this, dataList, intentType)
        findViewById<RecyclerView>(R.id.rv).adapter = choosePicAdapter
        checkAndRequestPermission()

        // 按 item 类型决定所占列数
        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // Of the four columns, view type 2 spans three. Type 1 and every other type span one.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })

        // Child clicks are routed to onItemChildClick, which handles only the camera tile and the
        // picture view ids.
        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(
                adapter,
                view,
                position
            )
        }

    }

}
