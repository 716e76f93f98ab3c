/*
 * Each setter stores one value and returns this request so calls chain, and a subclass's show()
 * reads the public fields directly. release() clears only the activity and the container's
 * children, so a later show() needs setActivity called again.
 */
package ad.splash.view;

import android.app.Activity;
import android.view.ViewGroup;


/**
 * Base for ad show requests configured through chained setters. Subclasses implement show() using
 * these fields.
 */
public abstract class AdShowRequest {
    public String placement;
    public Activity activity;
    public int timeout;

    public ViewGroup container;

    public int width;
    public int height;

    public boolean showCloseButton;

    public AdEventListener eventListener;

    public abstract void show();

    /**
     * Setters return the base type, so in a chain any subclass-only setter must come first, or the
     * result must be cast.
     */
    public AdShowRequest setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public AdShowRequest setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdShowRequest setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }


    public AdShowRequest setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    /**
     * Drops the activity reference and empties the container. The container itself, the listener
     * and the sizes are kept.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
        if (container != null) {
            // Only the child views go; the container stays in its own parent and stays referenced
            // here.
            container.removeAllViews();
        }

    }

    public AdShowRequest setHeight(int height) {
        this.height = height;
        return this;
    }

    public AdShowRequest setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdShowRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public AdShowRequest setEventListener(AdEventListener listener) {
        this.eventListener = listener;
        return this;
    }
}
