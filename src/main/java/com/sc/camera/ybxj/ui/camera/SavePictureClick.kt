/*
 * Saves the captured picture when invoked, but only if isClickAllowed returns true for the
 * fragment's root view. It picks the view that shows the capture from fragment.layoutType, either
 * the fragment's image view for type 0 or a layout-specific container inside cameraView for types
 * 1 to 6. It then passes that view with the fragment's current savedUri to saveCapturedImage. No
 * branch matches a layoutType outside 0 to 6, so nothing is saved.
 */
package com.sc.camera.ybxj.ui.camera

import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.click.isClickAllowed
import com.sc.camera.ybxj.R

class SavePictureClick(private val fragment: LPHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // When this returns false the whole call is skipped and no save happens.
        if (fragment.requireView().isClickAllowed()) {
            // The layout type picks which container id is looked up; each id exists only in its
            // own layout, so the type must match the layout inflated into cameraView.
            when (fragment.layoutType) {
                0 -> {
                    // Type 0 passes the fragment's own image view rather than a container from
                    // cameraView.
                    val savedUri = fragment.savedUri
                    // savedUri is read again in each branch at call time, so a value stored after
                    // an earlier capture is the one passed on.
                    fragment.saveCapturedImage(savedUri, fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show))
                }

                1 -> {
                    val savedUri = fragment.savedUri
                    // Types 1 to 6 each pass their own container; cameraView must be non-null
                    // here or the !! throws.
                    val typeOneCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_one_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeOneCameraImageAll)
                }

                2 -> {
                    val savedUri = fragment.savedUri
                    val typeTwoCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_two_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeTwoCameraImageAll)
                }
                3 -> {
                    val savedUri = fragment.savedUri
                    val typeThreeCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_three_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeThreeCameraImageAll)
                }

                4 -> {
                    val savedUri = fragment.savedUri
                    val typeFourCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_four_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeFourCameraImageAll)
                }

                5 -> {
                    val savedUri = fragment.savedUri
                    val typeFiveCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_five_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeFiveCameraImageAll)
                }

                6 -> {
                    val savedUri = fragment.savedUri
                    val typeSixCameraImageAll = fragment.cameraView!!.findViewById<LinearLayout>(R.id.type_six_camera_image_all)
                    fragment.saveCapturedImage(savedUri, typeSixCameraImageAll)
                }
            }
        }
    }
}
