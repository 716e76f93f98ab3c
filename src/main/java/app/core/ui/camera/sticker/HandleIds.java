/*
 * Integer ids for the four corner handles that StickerView.hitTestHandle tests.
 */
package app.core.ui.camera.sticker;

public class HandleIds {
	public final static int TOP_LEFT = 1;
	public final static int TOP_RIGHT = 2;
	public final static int BOTTOM_RIGHT = 3;
	public final static int BOTTOM_LEFT = 4;
}
