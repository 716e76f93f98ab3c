/*
 * Updates the home camera screen after a photo has been saved: it puts the image at
 * fragment.savedUri into the right slot of the chosen collage layout and moves the live preview to
 * the next empty slot. The fragment holds all the state: layoutType picks the layout, captureState
 * marks the slot being filled, cameraSize gives the full preview area, and previewParams carries
 * the size, gravity and top margin this class edits for the preview. Each run reads and advances
 * captureState, so runs must happen one per saved photo and in order. When the last slot of a
 * layout is filled, the capture controls and preview are hidden, upload is shown and captureState
 * returns to 0.
 */
package com.sc.camera.ybxj.ui.camera

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R

/**
 * Only the fragment is kept, and nothing is cached between runs, so every run looks up its views
 * again and reads the fragment's current fields. requireView() throws IllegalStateException when
 * the fragment has no view, so this must run while the view exists, and on the main thread since
 * it changes views.
 */
class ShowShotInLayoutRunnable(private val fragment: LPHomeCameraFragment):Runnable {
    /**
     * A captureState outside a layout's range matches no inner branch, so for that run only the
     * size, view state and completion panel change, and no image is loaded.
     */
    override fun run() {
        // The left panel is hidden first for every layoutType. For a value that no branch below
        // handles, this is the only change.
        fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE

        // captureState is the slot the new photo goes into; filling the last slot ends the capture
        when(fragment.layoutType){
            // Single-photo layout: one shot finishes the capture, so captureState is neither read
            // nor changed here.
            0 -> {
                // Sets view state 1, unlike the collage branches, which all set 3.
                fragment.currentViewState = 1
                // Glide loads asynchronously and ties the request to the activity's lifecycle, so
                // the image may appear after this method returns.
                Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show))
                // Hides the capture controls and the preview so the full-screen result in
                // home_camera_image_show stays in view.
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                // Shows the completion panel with return and upload, the same end state every
                // layout reaches after its last shot.
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
            }
            // Two stacked halves: the preview is full width and half height, for example 1080 by
            // 960 when cameraSize is 1080 by 1920.
            1 -> {
                fragment.run {
                    // Every collage branch sets view state 3 on each shot, including the ones in
                    // between.
                    currentViewState = 3
                    // Size is set before the slot check, so both slots get the same size and only
                    // the position changes.
                    previewParams?.width = cameraSize.width
                    previewParams?.height = cameraSize.height / 2
                    // The completion panel and return button are shown on every shot, not only the
                    // last.
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    // The first shot goes into the top half, and the preview then moves below it.
                    if (captureState == 0){
                        captureState = 1
                        // A top margin of half the height puts the preview over the empty bottom
                        // half, for example 960 for a height of 1920.
                        previewParams?.topMargin = cameraSize.height / 2
                        // The !! throws if cameraView is null or lacks this image view, so
                        // cameraView must hold the views for the current layoutType.
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_one_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        // Switch stays visible while slots remain; upload stays hidden until the
                        // last slot is filled.
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        captureState = 0
                        // This branch reads savedUri and cameraView through fragment, the same
                        // object the run receiver already provides.
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_one_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        // With every slot filled, the shutter, switch and preview are hidden and
                        // upload is shown.
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Gravity and margin go back to the top slot, so the next capture in this
                        // layout starts where state 0 expects the preview.
                        previewParams?.gravity = Gravity.TOP
                        previewParams?.topMargin = 0
                    }
                }
            }

            // Two-by-two grid: each slot is half width and half height, filled top-left,
            // top-right, bottom-left, then bottom-right.
            2 -> {
                fragment.run {
                    currentViewState = 3
                    // Set before the slot check, so every cell gets the same size, 540 by 960 for
                    // a 1080 by 1920 camera.
                    previewParams?.width = cameraSize.width / 2
                    previewParams?.height = cameraSize.height / 2
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    if (captureState == 0){
                        captureState = 1
                        // After the top-left shot, END gravity with no margin moves the preview to
                        // the top-right quarter.
                        previewParams?.gravity = Gravity.TOP or Gravity.END
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_two_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        captureState = 2
                        // After the top-right shot, the preview drops by half the height, for
                        // example a margin of 960 for a height of 1920.
                        previewParams?.topMargin = cameraSize.height / 2
                        // START with that margin places the preview in the bottom-left quarter.
                        previewParams?.gravity = Gravity.START
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_two_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 2){
                        captureState = 3
                        previewParams?.topMargin = cameraSize.height / 2
                        // The same margin with END moves the preview to the bottom-right quarter,
                        // the last empty slot.
                        previewParams?.gravity = Gravity.END
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_two_camera_image_3)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 3){
                        captureState = 0
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_two_camera_image_4)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Restores top-left placement with no margin, the position the first slot
                        // uses.
                        previewParams?.gravity = Gravity.TOP or Gravity.START
                        previewParams?.topMargin = 0
                    }
                }
            }

            // Two side-by-side halves: the preview is half width and full height, filled left then
            // right.
            3 -> {
                fragment.run {
                    currentViewState = 3
                    // For a 1080 by 1920 camera this gives a 540 by 1920 preview.
                    previewParams?.width = cameraSize.width / 2
                    previewParams?.height = cameraSize.height
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    if (captureState == 0){
                        captureState = 1
                        // After the left shot, END gravity moves the preview to the right half. No
                        // margin is needed because the slot spans the full height.
                        previewParams?.gravity = Gravity.END
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_three_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        // The second shot fills the right half and finishes the capture.
                        captureState = 0
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_three_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // START puts the preview back over the left half for the next capture.
                        previewParams?.gravity = Gravity.START
                        previewParams?.topMargin = 0
                    }
                }
            }

            // Three stacked strips: full width and one third of the height each, filled top to
            // bottom.
            4 -> {
                fragment.run {
                    currentViewState = 3
                    previewParams?.width = cameraSize.width
                    // For 1080 by 1920 this gives 1080 by 640; integer division drops any
                    // remainder.
                    previewParams?.height = cameraSize.height / 3
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    if (captureState == 0){
                        captureState = 1
                        // A margin of one third moves the preview to the middle strip, for example
                        // 640 for a height of 1920.
                        previewParams?.topMargin = cameraSize.height / 3
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_four_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        captureState = 2
                        // The division happens before the multiplication, so the margin is twice
                        // the rounded-down third. A height of 1000 gives 333 * 2 = 666, which
                        // lines up with two strips of height 333.
                        previewParams?.topMargin = cameraSize.height / 3 * 2
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_four_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                        // START gravity is set while the bottom strip is the empty slot.
                        previewParams?.gravity = Gravity.START
                    }else if (captureState == 2){
                        // The third strip completes the layout and ends the capture.
                        captureState = 0
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_four_camera_image_3)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Restores TOP gravity and zero margin so the preview covers the top strip
                        // again.
                        previewParams?.gravity = Gravity.TOP
                        previewParams?.topMargin = 0
                    }
                }
            }

            // The first slot is the full-width top half. The next two are the bottom-left and
            // bottom-right quarters. Because slot sizes differ within this layout, the size is set
            // per slot and previewParams is assigned to the preview explicitly.
            5 -> {
                // Unlike the other collage branches, the size is not set before the slot check;
                // each branch sets the size its empty slot needs.
                fragment.run {
                    currentViewState = 3
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    if (captureState == 0){
                        // Half width and half height match the bottom quarters, which is 540 by
                        // 960 for a 1080 by 1920 camera.
                        previewParams?.width = cameraSize.width / 2
                        previewParams?.height = cameraSize.height / 2
                        // The !! throws here if previewParams is null, whereas the ?. calls
                        // elsewhere just skip the change.
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewParams!!
                        captureState = 1
                        // After the top-half shot, the preview goes to the bottom-left quarter,
                        // shifted down by half the height.
                        previewParams?.gravity = Gravity.START
                        previewParams?.topMargin = cameraSize.height / 2
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_five_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        previewParams?.width = cameraSize.width / 2
                        previewParams?.height = cameraSize.height / 2
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewParams!!
                        // After the bottom-left shot, END gravity with the same margin moves the
                        // preview to the bottom-right quarter.
                        captureState = 2
                        previewParams?.gravity = Gravity.END
                        previewParams?.topMargin = cameraSize.height / 2
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_five_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 2){
                        captureState = 0
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_five_camera_image_3)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        previewParams?.gravity = Gravity.TOP
                        previewParams?.topMargin = 0
                        // After the gravity and margin reset, the size returns to the full-width
                        // half the first slot needs, and the params are assigned to the preview
                        // once more.
                        previewParams?.width = cameraSize.width
                        previewParams?.height = cameraSize.height / 2
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewParams!!
                    }
                }
            }

            // Two-by-three grid: each cell is half width and one third height, filled row by row,
            // left then right.
            6 -> {
                fragment.run {
                    currentViewState = 3
                    // For a 1080 by 1920 camera each cell is 540 by 640.
                    previewParams?.width = cameraSize.width / 2
                    previewParams?.height = cameraSize.height / 3
                    requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (captureState == 0){
                        captureState = 1
                        // After the top-left shot, TOP|END puts the preview in the top-right cell.
                        previewParams?.gravity = Gravity.TOP or Gravity.END
                        Glide.with(requireActivity()).load(savedUri).into(cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_1)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 1){
                        // After the top-right shot, a one-third margin with START gives the
                        // middle-left cell, for example a margin of 640 for a height of 1920.
                        captureState = 2
                        previewParams?.topMargin = cameraSize.height / 3
                        previewParams?.gravity = Gravity.START
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_2)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 2){
                        // Same row with END gives the middle-right cell.
                        captureState = 3
                        previewParams?.topMargin = cameraSize.height / 3
                        previewParams?.gravity = Gravity.END
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_3)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 3){
                        // A two-thirds margin, again divided first, gives the bottom-left cell:
                        // 1280 for a height of 1920.
                        captureState = 4
                        previewParams?.topMargin = cameraSize.height / 3 * 2
                        previewParams?.gravity = Gravity.START
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_4)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 4){
                        // END on the bottom row selects the bottom-right cell, the last empty one.
                        captureState = 5
                        previewParams?.topMargin = cameraSize.height / 3 * 2
                        previewParams?.gravity = Gravity.END
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_5)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }else if (captureState == 5){
                        // The sixth shot fills the grid and ends the capture.
                        captureState = 0
                        Glide.with(fragment.requireActivity()).load(fragment.savedUri).into(fragment.cameraView?.findViewById<ImageView>(R.id.type_six_camera_image_6)!!)
                        requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Returns the preview to the top-left cell with no margin for the next
                        // capture.
                        previewParams?.gravity = Gravity.TOP or Gravity.START
                        previewParams?.topMargin = 0
                    }
                }
            }
        }
    }
}
