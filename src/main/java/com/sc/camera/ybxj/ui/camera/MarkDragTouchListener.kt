/*
 * Lets the user drag a view by changing its margins, keeping it inside a bounding area.
 * ACTION_DOWN records the raw touch point. Each ACTION_MOVE shifts the margins by the change since
 * the last event and clamps them between zero and the bound minus the view's measured size. It
 * then copies them into the object from getMarkMode(). The bounds are read from shared IntRefs at
 * every move, so later changes to them take effect.
 */
package com.sc.camera.ybxj.ui.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class MarkDragTouchListener(private val maxWidth: Ref.IntRef ,private val maxHeight:Ref.IntRef,private val activity: LPHomeCameraActivity): View.OnTouchListener{
    /**
     * Raw screen coordinates of the previous event, first set on ACTION_DOWN.
     */
    var lastX = 0
    var lastY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val offsetX = event.rawX.toInt() - lastX
                val offsetY = event.rawY.toInt() - lastY
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                val layoutParams = v.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val left = layoutParams.leftMargin //距离左上角的距离(子视图坐标系)
                    val top = layoutParams.topMargin

                    // With a bound of 1080 and a view 200 wide, leftMargin stays within 0..880.
                    val maxLeft = maxWidth.element - v.measuredWidth //右边最大值
                    val maxTop = maxHeight.element - v.measuredHeight; //底部最大值
                    // 判断是否超出左右边界
                    if (left + offsetX < 0) {
                        layoutParams.leftMargin = 0
                    } else if (left + offsetX > maxLeft) {
                        layoutParams.leftMargin = maxLeft
                    } else {
                        layoutParams.leftMargin = left + offsetX
                    }        // 判断是否超出上下边界
                    if (top + offsetY < 0) {
                        layoutParams.topMargin = 0
                    } else if (top + offsetY > maxTop) {
                        layoutParams.topMargin = maxTop
                    } else{
                        layoutParams.topMargin = top + offsetY
                    }

                    // The !! throws if getMarkMode() returns null.
                    activity.getMarkMode()!!.left = layoutParams.leftMargin
                    activity.getMarkMode()!!.top = layoutParams.topMargin


                    v.layoutParams = layoutParams
                }
            }
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }
        }
        // Consumes every event, so this view keeps receiving the rest of the gesture.
        return true
    }
}
