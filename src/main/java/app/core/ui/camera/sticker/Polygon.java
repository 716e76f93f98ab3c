package app.core.ui.camera.sticker;

import android.graphics.PointF;

import java.util.List;

/**
 * A closed polygon given by its vertices in order; StickerView.containsPoint tests taps against a
 * sticker's rotated corners with it.
 */
public class Polygon {

	private final List<PointF> vertices;

	public Polygon(List<PointF> vertices) {
		this.vertices = vertices;
	}

	/**
	 * Even-odd ray casting: a horizontal ray from (x, y) crosses the edges an odd number of times
	 * when the point is inside.
	 */
	public boolean contains(float x, float y) {
		boolean inside = false;
		int n = vertices.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			PointF a = vertices.get(i);
			PointF b = vertices.get(j);
			if ((a.y > y) != (b.y > y)
					&& x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
