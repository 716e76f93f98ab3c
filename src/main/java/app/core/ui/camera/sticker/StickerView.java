/*
 * Models a movable, scalable, rotatable bitmap sticker with an icon at each corner, drawn on an
 * Android canvas. position is the sticker's center. updateBounds derives radius (half the scaled
 * diagonal) and diagonalAngle from the image size and scale. Each corner getter then places a
 * point on that circle at rotation plus an offset angle. draw renders the icons and border at
 * those corners, drawImage renders the bitmap, and containsPoint and hitTestHandle run their touch
 * tests against the same corners. Until updateBounds runs (via setScale, moveBy or onTap), radius
 * is 0 and every corner sits on the center.
 */
package app.core.ui.camera.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StickerView {

	public boolean flipX;
	public boolean flipY;
	public float radius;
	public float rotation;
	public float scale = 1;
	public float diagonalAngle;
	public Point position = new Point();
	public Bitmap image;
	/**
	 * Distance in pixels within which hitTestHandle counts a touch as hitting a handle.
	 */
	public final int handleSize = 50;
	public Paint paint = new Paint();
	public Canvas imageCanvas = null;
	public int state = 0;
	public boolean selected;
	public boolean locked;
	public Bitmap scaleIcon;
	public Bitmap rotateIcon;
	public Bitmap deleteIcon;
	public Bitmap flipIcon;

	public StickerView() {
	}

	public StickerView(Bitmap image, int x, int y, Bitmap scaleIcon,
                       Bitmap deleteIcon, Bitmap rotateIcon, Bitmap flipIcon) {
		// Copies the source into a new ARGB_8888 bitmap, so imageCanvas draws into this copy
		// rather than the caller's bitmap.
		this.image = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(this.image);
		imageCanvas.drawBitmap(image, 0, 0, paint);
		this.position.x = x;
		this.position.y = y;
		this.scaleIcon = scaleIcon;
		this.deleteIcon = deleteIcon;
		this.rotateIcon = rotateIcon;
		this.flipIcon = flipIcon;
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
	}

	public StickerView(String text) {
	}

	/**
	 * Leaves position at (0,0) and rotateIcon and flipIcon null, so those public fields must be
	 * set before draw is called.
	 */
	public StickerView(Bitmap image, Bitmap scaleIcon, Bitmap deleteIcon) {
		this.image = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(this.image);
		imageCanvas.drawBitmap(image, 0, 0, paint);
		this.scaleIcon = scaleIcon;
		this.deleteIcon = deleteIcon;
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
	}

	// Absolute position of the point at the given angle on the rotated bounding circle.
	private PointF cornerAt(final float offsetAngle) {
		PointF corner = new PointF();
		// Angles are degrees converted via PI/180. For example, radius 50, rotation 0 and offset 0
		// give (x+50, y).
		corner.x = getPosition().x
				+ (float) (radius * Math.cos(Math.PI * (rotation + offsetAngle)
						/ 180));
		corner.y = getPosition().y
				+ (float) (radius * Math.sin(Math.PI * (rotation + offsetAngle)
						/ 180));
		return corner;
	}

	/**
	 * Same point as cornerAt, but relative to the center instead of absolute.
	 */
	public PointF offsetAt(final float offsetAngle) {
		PointF corner = new PointF();
		corner.x = (float) (radius * Math.cos(Math.PI
				* (rotation + offsetAngle) / 180));
		corner.y = (float) (radius * Math.sin(Math.PI
				* (rotation + offsetAngle) / 180));
		return corner;
	}

	public void setScale(float scale) {
		// Ignores any scale that would make either scaled side smaller than 25 px. For example, a
		// 100x40 image accepts 0.625 (40*0.625 = 25) but not 0.6. With no image both sides are 0,
		// so every scale is ignored.
		if (getImageWidth() * scale >= 25 && getImageHeight() * scale >= 25) {
			this.scale = scale;
			updateBounds();
		}
	}

	public float getScale() {
		return scale;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}

	public void draw(Canvas canvas) {

		// Each icon is placed outside its corner: delete above-left, flip above-right, rotate
		// below-left and scale below-right.
		PointF topLeftCorner = getTopLeftCorner();
		canvas.drawBitmap(deleteIcon, topLeftCorner.x - deleteIcon.getWidth(),
				topLeftCorner.y - deleteIcon.getHeight(), paint);
		PointF topRightCorner = getTopRightCorner();
		canvas.drawBitmap(flipIcon, topRightCorner.x, topRightCorner.y
				- flipIcon.getHeight(), paint);
		PointF bottomLeftCorner = getBottomLeftCorner();
		canvas.drawBitmap(rotateIcon, bottomLeftCorner.x
				- rotateIcon.getWidth(), bottomLeftCorner.y, paint);
		PointF bottomRightCorner = getBottomRightCorner();
		canvas.drawBitmap(scaleIcon, bottomRightCorner.x,
				bottomRightCorner.y, paint);
		// Four segments, given as x0,y0,x1,y1 groups, joining points shifted half an icon from the
		// corners rather than the corners themselves.
		float[] border = new float[] {

		topLeftCorner.x, topLeftCorner.y - deleteIcon.getHeight() / 2,
				topRightCorner.x, topRightCorner.y - flipIcon.getHeight() / 2,

				topLeftCorner.x - deleteIcon.getWidth() / 2, topLeftCorner.y,
				bottomLeftCorner.x - rotateIcon.getWidth() / 2,
				bottomLeftCorner.y + rotateIcon.getHeight() / 2,

				bottomLeftCorner.x,
				bottomLeftCorner.y + rotateIcon.getHeight() / 2,
				bottomRightCorner.x + scaleIcon.getWidth() / 2,
				bottomRightCorner.y + scaleIcon.getHeight() / 2,

				topRightCorner.x + flipIcon.getWidth() / 2, topRightCorner.y,
				bottomRightCorner.x + scaleIcon.getWidth() / 2,
				bottomRightCorner.y + scaleIcon.getHeight() / 2,

		};

		paint.setColor(Color.WHITE);

		// The constructors set width 2 on this shared paint, so from the first draw onward it
		// stays at 4.
		paint.setStrokeWidth(4);
		canvas.drawLines(border, paint);
	}

	public void onTap(Point tapPosition) {
		// The tap position is not used; only radius and diagonalAngle are recomputed.
		updateBounds();
	}

	public boolean containsPoint(float x, float y) {		
		// Corners are added in perimeter order, so the polygon's edges follow the rotated outline.
		final List<PointF> vertices = new ArrayList<PointF>();
		vertices.add(getTopLeftCorner());
		vertices.add(getTopRightCorner());
		vertices.add(getBottomRightCorner());
		vertices.add(getBottomLeftCorner());
		final Polygon polygon = new Polygon(vertices);
		return polygon.contains(x, y);
	}

	public boolean hitTestHandle(float x, float y, int id) {
		// Each branch measures from (x, y) to the center of that corner's icon as draw places it.
		// Sign differences vanish in dx*dx+dy*dy, so a touch 30 px right and 40 px below that
		// center is 50 away and still hits. An id matching no branch leaves dx and dy at 0 and
		// returns true.
		float dx = 0;
		float dy = 0;
		if (HandleIds.TOP_LEFT == id) {
			PointF pos = getTopLeftCorner();
			dx = x - (pos.x - deleteIcon.getWidth() / 2);
			dy = pos.y - deleteIcon.getHeight() / 2 - y;
		} else if (HandleIds.TOP_RIGHT == id) {
			PointF pos = getTopRightCorner();
			dx = pos.x - (x - flipIcon.getWidth() / 2);
			dy = pos.y - flipIcon.getHeight() / 2 - y;
		} else if (HandleIds.BOTTOM_RIGHT == id) {
			PointF pos = getBottomRightCorner();
			dx = x - (pos.x + scaleIcon.getWidth() / 2);
			dy = pos.y + scaleIcon.getHeight() / 2 - y;
		} else if (HandleIds.BOTTOM_LEFT == id) {
			PointF pos = getBottomLeftCorner();
			dx = x - (pos.x - rotateIcon.getWidth() / 2);
			dy = pos.y - (y - rotateIcon.getHeight() / 2);
		}
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		return Math.abs(distance) <= handleSize;
	}

	public void moveBy(final int dx, final int dy) {
		// The Point is changed in place, so a Point passed to setPosition moves with it.
		position.x += dx;
		position.y += dy;
		updateBounds();
	}

	public boolean isSelected() {
		return selected;
	}

	public Point getPosition() {
		return position;
	}

	public float getRotation() {
		return rotation;

	}
	public void setFlipY(boolean flipY){

		this.flipY = flipY;
	}
	public void setFlipX(boolean flipX){
		this.flipX = flipX;	
	}
	public PointF getCenterOffset() {
		// Computes the bottom-right offset from scratch rather than from radius and diagonalAngle.
		// For a 300x400 image at scale 1 and rotation 0, the length is 250 and the angle about
		// 53.13 degrees, giving (150, 200).
		double imageH = getImageHeight();
		double imageW = getImageWidth();
		float length = (float) Math.sqrt(imageW * imageW + imageH * imageH) / 2;

		double angle = (float) Math.toDegrees(Math.atan(imageH / imageW));

		double scaledLength = length * scale;

		PointF offset = new PointF();
		float cenX = (float) (scaledLength * Math.cos(Math.PI * (rotation + angle)
				/ 180));
		float cenY = (float) (scaledLength * Math.sin(Math.PI * (rotation + angle)
				/ 180));
		offset.x = cenX;
		offset.y = cenY;
		return offset;
	}

	public PointF getTopRightOffset() {
		// The offset getters use the same angles as the corner getters below.
		return offsetAt(-diagonalAngle);
	}

	public PointF getBottomLeftOffset() {
		return offsetAt(-diagonalAngle + 180);
	}

	public PointF getTopLeftOffset() {
		return offsetAt(diagonalAngle - 180);
	}

	public PointF getBottomRightOffset() {
		return offsetAt(diagonalAngle);
	}

	public int getImageHeight() {
		// Returns 0 when no image is set, which setScale and updateBounds rely on.
		return image != null ? image.getHeight() : 0;
	}

	public int getImageWidth() {
		return image != null ? image.getWidth() : 0;
	}

	public Point getCenter() {
		// Returns the same Point as getPosition, because position is the sticker's center.
		return position;
	}

	public Bitmap getImage() {
		return image;
	}

	public Bitmap getScaleIcon() {
		return scaleIcon;
	}

	public Bitmap getDeleteIcon() {
		return deleteIcon;
	}

	public void setDeleteIcon(Bitmap deleteIcon) {
		this.deleteIcon = deleteIcon;
	}

	public PointF getTopLeftCorner() {
		// The bottom-right corner is at +diagonalAngle and the top-right at -diagonalAngle. The
		// left corners mirror these through the center by adding or subtracting 180.
		return cornerAt(diagonalAngle - 180);
	}

	public PointF getTopRightCorner() {
		return cornerAt(-diagonalAngle);
	}

	public PointF getBottomLeftCorner() {
		return cornerAt(-diagonalAngle + 180);
	}

	public PointF getBottomRightCorner() {
		return cornerAt(diagonalAngle);
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void flipImage() {
		// Builds a horizontally mirrored copy of the bitmap. This is separate from flipX, which
		// only mirrors at draw time.
		Matrix matrix = new Matrix();
		matrix.postScale(-1f, 1f);
		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
				image.getHeight(), matrix, true);

	}

	public void updateBounds() {
		// Halving the scaled sides gives the center-to-corner radius and the corner's angle from
		// the x axis. For example, 300x400 at scale 0.5 gives halves 75 and 100, radius 125 and
		// diagonalAngle about 53.13. With no image, 0/0 makes the angle NaN.
		double imageW = (getImageWidth() * scale) / 2;
		double imageH = (getImageHeight() * scale) / 2;
		radius = (float) Math.sqrt(imageW * imageW + imageH * imageH);
		diagonalAngle = (float) Math.toDegrees(Math.atan(imageH / imageW));
	}

	public void setRotation(float rotation) {
		// Does not call updateBounds, since radius and diagonalAngle do not depend on rotation;
		// the corner getters read rotation directly.
		this.rotation = rotation;
	}

	public void setScaleIcon(Bitmap scaleIcon) {
		this.scaleIcon = scaleIcon;
	}

	public void setImage(Bitmap image) {
		// Does not call updateBounds, so the bounds keep the old size until setScale, moveBy or
		// onTap runs.
		this.image = image;
	}

	public void drawImage(Canvas canvas) {
		
		// The transforms run in order: translate to the center, then scale, then rotate and flip,
		// so the bitmap turns about its own center.
		int saveCount = canvas.save();
		int saveCountMatrix;
		try {
			canvas.translate(position.x, position.y);

			canvas.scale(scale, scale);

			// This inner save lets rotation and flip be undone first. Because the exception is
			// caught, the outer restoreToCount still runs if drawing throws.
			saveCountMatrix = canvas.save();
			canvas.rotate(rotation);

			canvas.scale((flipX ? -1 : 1), (flipY ? -1 : 1));
			// Drawing at minus half the width and height centers the unscaled bitmap on position,
			// since the scale is already on the canvas.
			canvas.drawBitmap(image, -getImageWidth() / 2,
					-getImageHeight() / 2, paint);

			canvas.restoreToCount(saveCountMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}

		canvas.restoreToCount(saveCount);
		
	}

}
