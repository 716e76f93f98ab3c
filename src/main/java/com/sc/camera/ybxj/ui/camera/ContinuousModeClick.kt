/*
 * Cycles the burst count on each call, 1 to 5 to 10 and back to 1, and updates the fragment's
 * burst icon, tip row and tip text to match. It is a () -> Unit, so it can be handed over as a
 * click action. The 5 and 10 branches set the new count before calling beginCountDown, while the
 * return to 1 starts no countdown. A count other than 1, 5 or 10 matches no branch, so nothing
 * changes and the count can't leave that state through this handler.
 */
package com.sc.camera.ybxj.ui.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sc.camera.ybxj.R

class ContinuousModeClick(private val fragment: LPHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // There is no else branch: a count outside 1, 5 and 10 leaves the count, icon and tip
        // untouched.
        when (fragment.getPhotographTimes()) {
            1 -> {
                fragment.setPhotographTimes(5)
                fragment.beginCountDown()
                val drawable = fragment.getResources().getDrawable(R.mipmap.icon_home_camera_continuous_5, null)
                // setCompoundDrawables draws a drawable at its own bounds, so they are set to its
                // minimum size first; without this it would have empty bounds and not show.
                drawable.setBounds(
                    0, 0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "5张连拍模式"
            }

            5 -> {
                fragment.setPhotographTimes(10)
                fragment.beginCountDown()
                val drawable = fragment.getResources().getDrawable(R.mipmap.icon_home_camera_continuous_10, null)
                drawable.setBounds(
                    0, 0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "10张连拍模式"
            }

            // Going back to 1 hides the tip row and clears its text, so no mode label stays
            // visible.
            10 -> {
                fragment.setPhotographTimes(1)
                val drawable = fragment.getResources().getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawable.setBounds(
                    0, 0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
            }
        }
    }
}
