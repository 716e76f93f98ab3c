/*
 * Holds a picture with strokes and stickers on it, shows it fitted in the view and turns touches
 * into edits in the picture's own coordinates. fit builds toView from the picture and view sizes
 * and inverts it into toPicture; onDraw draws through toView, and onTouchEvent maps each touch
 * through toPicture before touchSticker or touchStroke handles it, by mode. drawContent paints the
 * picture, then the strokes in the order they were made, then the stickers in list order, so the
 * last sticker is on top. render runs the same drawing on a fresh bitmap of the picture's size,
 * without handles.
 */
package com.sc.camera.ybxj.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.core.ui.camera.sticker.HandleIds
import app.core.ui.camera.sticker.StickerView
import com.sc.camera.ybxj.R
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The picture being edited, fitted into the view, with what is drawn on it: stickers
 * (MODE_STICKER: tap to select, drag to move, the corner handles delete, flip, rotate and scale) or
 * strokes (MODE_BRUSH in brushColor). Everything is kept
 * in the picture's own pixels, so render() gives the result at full size.
 */
class PhotoEditView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * MODE_NONE leaves touches unconsumed, so the view only reacts once a tool sets the mode.
     */
    var mode = MODE_NONE
    /**
     * Read only when a stroke starts, so a change affects later strokes only.
     */
    var brushColor = 0xFFFF3B30.toInt()

    var picture: Bitmap? = null
        private set
    /**
     * Drawn in list order; the end of the list is the top sticker and is hit first.
     */
    val stickers = mutableListOf<StickerView>()
    /**
     * Each stroke keeps its own Paint, fixing its colour and width when it starts.
     */
    private val strokes = mutableListOf<Pair<Path, Paint>>()

    /** Picture pixels to view pixels, and back. */
    private val toView = Matrix()
    private val toPicture = Matrix()
    private val picturePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * What the current gesture does to touched: move, rotate or scale.
     */
    private var action = ACTION_NONE
    private var touched: StickerView? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * Sticker position, angle offset, finger distance and scale at touch down; moves are measured
     * from these and not from the previous event, so rounding does not build up.
     */
    private var downPosition = Point()
    private var downAngle = 0f
    private var downDistance = 1f
    private var downScale = 1f

    /**
     * A new picture refits the matrices; strokes and stickers keep their picture coordinates.
     */
    fun setPicture(bitmap: Bitmap) {
        picture = bitmap
        fit()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val b = picture ?: return
        if (width == 0 || height == 0) {
            return
        }
        // A 2000 x 1000 picture in a 1000 x 1000 view gets scale 0.5 and is shifted down by (1000
        // - 500) / 2 = 250, so a touch at view point (500, 500) maps to picture point (1000, 500).
        val scale = min(width.toFloat() / b.width, height.toFloat() / b.height)
        toView.setScale(scale, scale)
        toView.postTranslate((width - b.width * scale) / 2, (height - b.height * scale) / 2)
        toView.invert(toPicture)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Saving and restoring keeps the matrix from applying to later drawing on this canvas.
        canvas.save()
        canvas.concat(toView)
        drawContent(canvas, true)
        canvas.restore()
    }

    private fun drawContent(canvas: Canvas, withHandles: Boolean) {
        val b = picture ?: return
        canvas.drawBitmap(b, 0f, 0f, picturePaint)
        strokes.forEach { (path, paint) -> canvas.drawPath(path, paint) }
        stickers.forEach {
            it.drawImage(canvas)
            // Handles are drawn only on screen and only for the selected sticker.
            if (withHandles && it.isSelected) {
                it.draw(canvas)
            }
        }
    }

    /** The picture with its strokes and stickers (without handles) at the picture's size. */
    fun render(): Bitmap? {
        val b = picture ?: return null
        // The merge is drawn on a new bitmap, so the picture itself is not changed.
        val result = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
        drawContent(Canvas(result), false)
        return result
    }

    /**
     * Puts [image] selected in the middle of the picture, a quarter of the picture's width wide.
     */
    fun addSticker(image: Bitmap) {
        val b = picture ?: return
        // Handle size is a sixteenth of the picture width, but at least 24: a 1080-wide picture
        // gives 67.
        val icon = max(24, b.width / 16)
        val sticker = StickerView(
            image, b.width / 2, b.height / 2,
            handle(R.mipmap.ic_sticker_scale, icon), handle(R.mipmap.ic_sticker_delete, icon),
            handle(R.mipmap.ic_sticker_rotate, icon), handle(R.mipmap.ic_sticker_flip, icon)
        )
        sticker.updateBounds()
        // Scale that makes the sticker a quarter of the picture wide: a 135-wide image on a
        // 1080-wide picture gets 1080 / 4 / 135 = 2.
        sticker.setScale(b.width / 4f / image.width)
        // Only the new sticker stays selected, so its handles are the ones shown.
        stickers.forEach { it.setSelected(false) }
        sticker.setSelected(true)
        stickers.add(sticker)
        invalidate()
    }

    private fun handle(resId: Int, size: Int): Bitmap =
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, resId), size, size, true)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no picture yet, touches are not consumed.
        val b = picture ?: return false
        val p = floatArrayOf(event.x, event.y)
        toPicture.mapPoints(p)
        val x = p[0]
        val y = p[1]
        when (mode) {
            MODE_STICKER -> touchSticker(event.actionMasked, x, y)
            MODE_BRUSH -> touchStroke(event.actionMasked, x, y, b)
            else -> return false
        }
        // Every consumed event redraws, whatever the edit did.
        invalidate()
        return true
    }

    private fun touchSticker(action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                this.action = ACTION_NONE
                // Handles of the topmost selected sticker are tested before any sticker body, so a
                // handle lying over another sticker still works.
                val selected = stickers.lastOrNull { it.isSelected }
                if (selected != null) {
                    when {
                        selected.hitTestHandle(x, y, HandleIds.TOP_LEFT) -> {
                            // Deleting and flipping happen on touch down and return before touched
                            // is set; touched is null after the previous gesture's up or cancel,
                            // so the rest of this gesture changes nothing.
                            stickers.remove(selected)
                            return
                        }
                        selected.hitTestHandle(x, y, HandleIds.TOP_RIGHT) -> {
                            selected.setFlipX(!selected.isFlipX)
                            return
                        }
                        selected.hitTestHandle(x, y, HandleIds.BOTTOM_LEFT) -> this.action = ACTION_ROTATE
                        selected.hitTestHandle(x, y, HandleIds.BOTTOM_RIGHT) -> this.action = ACTION_SCALE
                    }
                }
                if (this.action == ACTION_NONE) {
                    // lastOrNull picks the topmost sticker under the finger; a touch on bare
                    // picture deselects all and starts no gesture.
                    val hit = stickers.lastOrNull { it.containsPoint(x, y) }
                    stickers.forEach { it.setSelected(it === hit) }
                    if (hit == null) {
                        return
                    }
                    // the touched sticker comes to the top
                    stickers.remove(hit)
                    stickers.add(hit)
                    this.action = ACTION_MOVE
                }
                // After a handle hit this is the selected sticker; after a body hit it is the one
                // just moved to the end.
                val sticker = stickers.last { it.isSelected }
                touched = sticker
                downX = x
                downY = y
                downPosition = Point(sticker.position)
                // Storing the finger's angle minus the current rotation keeps the sticker from
                // jumping: a touch at 30° on a sticker rotated 10° gives 20, and moving the finger
                // to 90° sets rotation 70.
                downAngle = angle(sticker, x, y) - sticker.rotation
                // At least 1, so the scale step never divides by zero when the touch is on the
                // centre.
                downDistance = max(1f, hypot(x - sticker.position.x, y - sticker.position.y))
                downScale = sticker.scale
            }
            MotionEvent.ACTION_MOVE -> {
                val sticker = touched ?: return
                when (this.action) {
                    // Passes the gap between the target and the current position, the target being
                    // the start position plus the finger's travel: starting at (100, 100) with the
                    // finger moved by (30, -10) targets (130, 90).
                    ACTION_MOVE -> sticker.moveBy(
                        (downPosition.x + x - downX).roundToInt() - sticker.position.x,
                        (downPosition.y + y - downY).roundToInt() - sticker.position.y
                    )
                    ACTION_ROTATE -> {
                        sticker.setRotation(angle(sticker, x, y) - downAngle)
                        sticker.updateBounds()
                    }
                    // Scale follows the finger's distance from the centre: down at 100 pixels with
                    // scale 1, a finger at 150 gives 1.5.
                    ACTION_SCALE -> sticker.setScale(
                        downScale * hypot(x - sticker.position.x, y - sticker.position.y) / downDistance
                    )
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                this.action = ACTION_NONE
                touched = null
            }
        }
    }

    /**
     * Angle of the point around the sticker's position, in degrees from -180 to 180.
     */
    private fun angle(sticker: StickerView, x: Float, y: Float): Float =
        Math.toDegrees(atan2((y - sticker.position.y).toDouble(), (x - sticker.position.x).toDouble())).toFloat()

    private fun touchStroke(action: Int, x: Float, y: Float, b: Bitmap) {
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path()
                path.moveTo(x, y)
                // Each touch down starts a new stroke with a paint made now.
                strokes.add(path to strokePaint(b))
            }
            // Moves extend the latest stroke; up and cancel need nothing, since the path is
            // already stored.
            MotionEvent.ACTION_MOVE -> strokes.lastOrNull()?.first?.lineTo(x, y)
        }
    }

    private fun strokePaint(b: Bitmap) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // Stroke width is an eightieth of the picture's longer side: a 1080 x 1440 picture draws
        // 18 pixels wide.
        strokeWidth = max(b.width, b.height) / 80f
        color = brushColor
    }

    companion object {
        const val MODE_NONE = 0
        const val MODE_STICKER = 2
        const val MODE_BRUSH = 3

        private const val ACTION_NONE = 0
        private const val ACTION_MOVE = 1
        private const val ACTION_ROTATE = 2
        private const val ACTION_SCALE = 3
    }
}
