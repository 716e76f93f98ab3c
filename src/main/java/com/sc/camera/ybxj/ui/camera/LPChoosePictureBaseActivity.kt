/*
 * Lists the device's stored images in a three-column grid, lets the user toggle pictures into a
 * selection, and starts a puzzle screen with two to six of them. getSystemPhotoList rebuilds
 * dataList, which the grid adapter holds by reference. choosePicUrlList keeps the chosen paths in
 * the order they were picked and feeds the horizontal strip adapter and the count label. The photo
 * load runs behind a permission check at setup and again on every restart. When the puzzle screen
 * returns RESULT_OK, this screen closes.
 */
package com.sc.camera.ybxj.ui.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidx.utilcode.CoreMmkvUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPCheckedPicAdapter
import com.sc.camera.ybxj.adapter.LPMultiChoosePicAdapter
import com.sc.camera.ybxj.model.LPChoosePicBean
import com.sc.camera.ybxj.ui.base.LPBaseActivity

import java.io.File
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.permission.dialog.PermissionTipDialog
import app.ui.click.checkPermissions
import app.ui.click.showNativeAd
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils

class LPChoosePictureBaseActivity : LPBaseActivity() {

    /**
     * Built in initD around dataList; it stays null until then, so the listeners that reach it
     * assert it with !!.
     */
    var jigsawChoosePicAdapter: LPMultiChoosePicAdapter? = null
    /**
     * Read from the "type" extra in initV, with 1 when the extra is absent, and handed to the grid
     * adapter's constructor.
     */
    var intentType = 1
    /**
     * Shared with the grid adapter, so clearing and refilling it here changes what the grid shows
     * once the adapter is refreshed.
     */
    private val dataList: MutableList<LPChoosePicBean> = ArrayList()
    /**
     * The selection kept across reloads; it is the list sent to the puzzle screen and shown in the
     * strip.
     */
    val choosePicUrlList = ArrayList<String>()
    var jigsawCheckedPicAdapter = LPCheckedPicAdapter()
    var again: String? = null
    var isCameraToGallery = false
    private var wmPermissionsDialog: PermissionTipDialog? = null
    /**
     * Request code for the puzzle screen, matched again in onActivityResult.
     */
    val PUZZLEPICTURE = 2
    override fun setLayoutId() = R.layout.qt_activity_choose_picture

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The callback reloads the photos and then passes dataList to the grid adapter, so the
        // grid redraws with the rebuilt contents.
        checkPermissions(
            true, storagePermissions, 2
        ) {
            getSystemPhotoList(this)
            jigsawChoosePicAdapter?.setList(dataList)
        }
    }

    /**
     * 查询系统相册列表
     */
    @SuppressLint("Recycle")
    private fun getSystemPhotoList(context: Context): List<String>? {
        // The list is cleared first because this runs again on every restart and would otherwise
        // duplicate entries; the chosen pictures stay chosen. With a null or empty cursor it returns
        // null and dataList stays empty.
        dataList.clear()
        val result: MutableList<String> = ArrayList()
        val imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val cursor = resolver.query(imgUri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // 获取图片的绝对路径
                val pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val path = cursor.getString(pathIndex)
                // Takes the text after the last dot, so "/x/IMG_1.JPG" gives "JPG". A path with no
                // dot yields the whole path, which matches no case below.
                val exName = path.substring(path.lastIndexOf(".") + 1, path.length)
                // Lower-casing lets "JPG" match "jpg". Types other than png, jpg, jpeg and bmp are
                // skipped, and so are rows whose file is gone.
                when (exName.lowercase(Locale.getDefault())) {
                    "png", "jpg", "jpeg", "bmp" -> {
                        val file = File(path)
                        // 判断图片的存在
                        if (file.exists()) {
                            result.add(path)
                        }
                    }
                }
            }
            cursor.close()
            // Walking result backwards makes the last cursor row the first grid item.
            for (str in result.reversed()) {
                val bean = LPChoosePicBean(str, 1)
                // A picture chosen before the reload keeps its mark.
                bean.isChecked = str in choosePicUrlList
                dataList.add(bean)
            }
            return result
        }
        cursor?.close()
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the puzzle screen closes this one; any other result leaves
        // the grid and the selection as they were.
        if (resultCode == RESULT_OK && requestCode == PUZZLEPICTURE) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloading here picks up photos added while the screen was in the background.
        checkAndRequestPermission()
    }

    override fun initD() {
        jigsawChoosePicAdapter = LPMultiChoosePicAdapter(dataList, intentType)
        // A viewType of 2 spans all three columns, and every other type takes one. So a
        // header-like item of type 2 fills a row, while pictures sit three to a row.
        jigsawChoosePicAdapter!!.setGridSpanSizeLookup { gridLayoutManager, viewType, _ ->
            if (viewType != 1) {
                if (viewType == 2) {
                    3
                } else 1
            } else {
                1
            }
        }
        jigsawChoosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as LPChoosePicBean
            // The whole file is decoded only to test that it can be read and to get its height. A
            // null result means the file can't be shown, and the tap ends with a toast.
            val currentBitmap = BitmapFactory.decodeFile(bean.url)
            if (currentBitmap == null) {
                ToastUtils.showToast("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }
            // Images taller than 3000 pixels are refused before any toggle. A 4000-pixel-tall
            // photo therefore can't be selected at all.
            if (currentBitmap.height > 3000) {
                ToastUtils.showToast("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }
            // Only a tap on the picture view changes the selection; other child views stop after
            // the checks above.
            if (view.id == R.id.item_choose_picture_pic) {
                bean.isChecked = !bean.isChecked
                if (bean.isChecked) {
                    choosePicUrlList.add(bean.url)
                } else {
                    choosePicUrlList.remove(bean.url)
                }
                jigsawChoosePicAdapter!!.notifyItemChanged(position)
                // The strip receives the same list object, so it always mirrors the selection
                // order.
                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                if (choosePicUrlList.size > 0) {
                    // Scrolls the strip to the picture that was appended last.
                    findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(
                        choosePicUrlList.size - 1
                    )
                }
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = "${choosePicUrlList.size}"
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = jigsawChoosePicAdapter
    }

    override fun initV(savedInstanceState: Bundle?) {
        val fyLayoutChoosePic: FrameLayout = findViewById(R.id.fy_choose_pic)
        showNativeAd(fyLayoutChoosePic)
        CacheStore.put("isFirst", true)
        CoreMmkvUtils.set("is_photo_native", true)
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        ImmersiveHelper.setImmersive(this)
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        // The three columns here match the span of 3 returned for full-width items in initD.
        val manager: RecyclerView.LayoutManager = GridLayoutManager(this, 3).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).apply {
            layoutManager = manager
            // With no item animator, notifyItemChanged redraws the toggled cell without a change
            // animation.
            itemAnimator = null
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).apply {
            layoutManager = LinearLayoutManager(this@LPChoosePictureBaseActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            itemAnimator = null
            adapter = jigsawCheckedPicAdapter
        }
        checkAndRequestPermission()

        /**
         * 关闭
         */
        ClickBinder.bindClick(findViewById<ImageView>(R.id.choose_picture_close), object : ClickBinder.ClickAction {
            override fun run() {
                finish()
            }
        })
        /**
         * 开始拼图
         */
        ClickBinder.bindClick(findViewById<TextView>(R.id.choose_picture_start_puzzle), object : ClickBinder.ClickAction {
            override fun run() {
                // Accepts 2 to 6 pictures inclusive. With 1 picture the first toast shows, with 7
                // the second, and with 4 the puzzle screen starts.
                if (choosePicUrlList.size < 2) {
                    ToastUtils.showToast("请选择至少2张图片")
                } else if (choosePicUrlList.size > 6) {
                    ToastUtils.showToast("图片不能超过6张")
                } else {
                    showProgressDialog(R.string.pic_loading)
                    // Shows the progress dialog for 1.2 seconds, then opens the puzzle screen for
                    // a result, passing the paths under "imageUriList".
                    GlobalScope.launch {
                        delay(1200L)
                        dismissProgressDialog()
                        startActivityForResult(
                            Intent(
                                this@LPChoosePictureBaseActivity, LPPuzzleBaseActivity::class.java
                            ).apply {
                                putStringArrayListExtra("imageUriList", choosePicUrlList)
                            }, PUZZLEPICTURE
                        )
                    }
                }
            }
        })


        jigsawCheckedPicAdapter.setOnItemDeleteListener(object : LPCheckedPicAdapter.OnItemDeleteListener {
            override fun delete(position: Int) {
                // Finds the grid item whose url equals the removed path and unchecks it. The whole
                // grid is refreshed because that item's grid position isn't known here.
                dataList.firstOrNull { it.url == choosePicUrlList[position] }!!.isChecked = false
                jigsawChoosePicAdapter!!.notifyDataSetChanged()
                // Removal has to come after the lookup above, because the lookup reads
                // choosePicUrlList at this position.
                choosePicUrlList.removeAt(position)
                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = choosePicUrlList.size.toString()
            }
        })
    }

}
