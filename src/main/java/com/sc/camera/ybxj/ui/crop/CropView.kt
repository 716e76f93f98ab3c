/*
 * Shows a picture scaled to fit the view and lets the user move and resize a crop frame over it,
 * then cuts that frame out at the picture's own resolution. setBitmap and onSizeChanged both run
 * layoutPicture, which fixes imageRect and resets frame. onDraw paints from those two rects,
 * onTouchEvent edits frame within imageRect, and getCroppedBitmap maps frame back to picture
 * pixels by the ratio of bitmap width to imageRect width. square is read by layoutPicture,
 * dragCorner and getCroppedBitmap, so it should be set before setBitmap for the first frame to be
 * square.
 */
package com.sc.camera.ybxj.ui.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it, dragging a corner resizes it; the frame stays on the picture. With [square] set the frame
 * keeps a 1:1 shape (nine-grid) and shows its 3 x 3 guides.
 */
class CropView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Set only through setBitmap, so every new picture also lays out the view again and resets the
     * frame.
     */
    var bitmap: Bitmap? = null
        private set
    /**
     * Read when the frame is laid out, resized or cut; changing it does not reshape the current
     * frame until layoutPicture runs again.
     */
    var square = false

    /** Where the picture is drawn, in view coordinates. */
    private val imageRect = RectF()

    /** The crop frame, in view coordinates. */
    private val frame = RectF()

    private val density = resources.displayMetrics.density
    /**
     * Half the side of the square around each corner that counts as grabbing it, so a corner is
     * easier to hit than its exact point.
     */
    private val touchSlop = 24 * density
    /**
     * Smallest width and height dragCorner allows, unless the picture edge leaves less room.
     */
    private val minSize = 48 * density
    private val picturePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Translucent black laid over the picture outside the frame.
     */
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x99FFFFFF.toInt()
        strokeWidth = density
    }

    /** 0 none, 1..4 the corner being dragged (top-left, top-right, bottom-right, bottom-left), 5 move. */
    private var dragging = 0
    /**
     * Position of the previous touch event; a move drags the frame by the difference from it.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Before the view has a size, layoutPicture returns early and onSizeChanged sets the frame
     * later.
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        layoutPicture()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutPicture()
    }

    /**
     * Fits the picture in the view and resets the frame: the whole picture, or its centred square.
     */
    private fun layoutPicture() {
        val b = bitmap ?: return
        if (width == 0 || height == 0) {
            return
        }
        // Fits by the tighter ratio: a 4000 x 3000 picture in a 1000 x 1500 view gives scale
        // min(0.25, 0.5) = 0.25, drawn 1000 x 750 at (0, 375, 1000, 1125); a square frame then has
        // side 750 and spans (125, 375, 875, 1125).
        val scale = min(width.toFloat() / b.width, height.toFloat() / b.height)
        val w = b.width * scale
        val h = b.height * scale
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        frame.set(imageRect)
        if (square) {
            val side = min(w, h)
            frame.set(
                imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = bitmap ?: return
        canvas.drawBitmap(b, null, imageRect, picturePaint)
        // The four shade rects cover the picture above, below, left and right of the frame,
        // leaving the frame itself unshaded.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint)
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint)
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint)
        canvas.drawRect(frame, framePaint)
        // Draws two lines each way, at a third and two thirds of the frame, whatever square is.
        for (i in 1..2) {
            val x = frame.left + frame.width() * i / 3
            val y = frame.top + frame.height() * i / 3
            canvas.drawLine(x, frame.top, x, frame.bottom, guidePaint)
            canvas.drawLine(frame.left, y, frame.right, y, guidePaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a picture or a laid-out frame the touch is not consumed.
        if (bitmap == null || frame.isEmpty) {
            return false
        }
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Corners are tested before the inside of the frame, so a touch within touchSlop
                // of a corner resizes even if it is also inside; a touch outside the frame and
                // away from the corners gives 0.
                dragging = when {
                    near(x, y, frame.left, frame.top) -> 1
                    near(x, y, frame.right, frame.top) -> 2
                    near(x, y, frame.right, frame.bottom) -> 3
                    near(x, y, frame.left, frame.bottom) -> 4
                    frame.contains(x, y) -> 5
                    else -> 0
                }
                lastX = x
                lastY = y
                // Returning false for a miss means this view gets no more events for the gesture.
                return dragging != 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging == 5) {
                    // Clamps the step so the frame goes no further than the picture edges: with
                    // frame left at 125 and imageRect left at 0, a step of -200 becomes -125.
                    val dx = (x - lastX).coerceIn(imageRect.left - frame.left, imageRect.right - frame.right)
                    val dy = (y - lastY).coerceIn(imageRect.top - frame.top, imageRect.bottom - frame.bottom)
                    frame.offset(dx, dy)
                } else if (dragging != 0) {
                    dragCorner(x, y)
                }
                lastX = x
                lastY = y
                invalidate()
            }
            // Ending the gesture clears the drag, so later moves do nothing until the next touch
            // down.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }

    private fun near(x: Float, y: Float, cx: Float, cy: Float) = abs(x - cx) <= touchSlop && abs(y - cy) <= touchSlop

    /**
     * The corner opposite the dragged one stays put.
     */
    private fun dragCorner(x: Float, y: Float) {
        // Corners 2 and 3 move the right edge and corners 3 and 4 the bottom edge; the opposite
        // edges hold the fixed corner.
        val toRight = dragging == 2 || dragging == 3
        val toBottom = dragging == 3 || dragging == 4
        val fixedX = if (toRight) frame.left else frame.right
        val fixedY = if (toBottom) frame.top else frame.bottom
        // The new size is the distance from the fixed corner to the finger, held to the picture
        // edge and at least minSize: dragging corner 3 with the fixed corner at x 100, image right
        // at 1000 and the finger at 1200 gives 900.
        var w = max(minSize, if (toRight) min(x, imageRect.right) - fixedX else fixedX - max(x, imageRect.left))
        var h = max(minSize, if (toBottom) min(y, imageRect.bottom) - fixedY else fixedY - max(y, imageRect.top))
        // Caps the size again by the room left to the picture edge, so near an edge this wins over
        // minSize.
        w = min(w, if (toRight) imageRect.right - fixedX else fixedX - imageRect.left)
        h = min(h, if (toBottom) imageRect.bottom - fixedY else fixedY - imageRect.top)
        // In square mode the smaller side is used for both, so the frame stays square and within
        // the picture.
        if (square) {
            w = min(w, h)
            h = w
        }
        frame.set(
            if (toRight) fixedX else fixedX - w, if (toBottom) fixedY else fixedY - h,
            if (toRight) fixedX + w else fixedX, if (toBottom) fixedY + h else fixedY
        )
    }

    /**
     * The part of the picture under the frame, in the picture's own pixels. Before the view has
     * been laid out this is the whole picture, or its centred square.
     */
    fun getCroppedBitmap(): Bitmap? {
        val b = bitmap ?: return null
        if (frame.isEmpty) {
            val side = min(b.width, b.height)
            return if (square) Bitmap.createBitmap(b, (b.width - side) / 2, (b.height - side) / 2, side, side) else b
        }
        // View pixels to picture pixels: a 4000-pixel-wide picture drawn 1000 wide gives 4, so a
        // frame starting 125 past imageRect.left starts at picture column 500.
        val scale = b.width / imageRect.width()
        val left = ((frame.left - imageRect.left) * scale).toInt().coerceIn(0, b.width - 1)
        val top = ((frame.top - imageRect.top) * scale).toInt().coerceIn(0, b.height - 1)
        // Clamping keeps the cut at least one pixel and inside the bitmap after truncation.
        var w = (frame.width() * scale).toInt().coerceIn(1, b.width - left)
        var h = (frame.height() * scale).toInt().coerceIn(1, b.height - top)
        // Truncation can leave the two sides a pixel apart, so they are made equal again.
        if (square) {
            w = min(w, h)
            h = w
        }
        return Bitmap.createBitmap(b, left, top, w, h)
    }
}
