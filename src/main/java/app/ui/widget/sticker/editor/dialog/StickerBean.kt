/*
 * Mutable holder for one sticker: a float bounding rect, two integer rects, rotation in degrees, a
 * centre point, and an image given as a Bitmap or a resource id.
 */
package app.ui.widget.sticker.editor.dialog

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerBean {

    var rectF: RectF? = null
    var remoteDst: Rect? = null
    var deleteDst: Rect? = null
    var degrees = 0
    var centerX = 0
    var centerY = 0
    var bitmap: Bitmap? = null
    var resId: Int? = null
    var select: Boolean? = false

    override fun toString(): String {
        // Prints every field, with the bitmap shown only through its own toString.
        return "StickerBean(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
    }
}
