package ad.splash.view;

import android.app.Activity;
import android.view.ViewGroup;


/**
 * Base for ad show requests configured through chained setters. Subclasses implement show() using
 * these fields.
 */
public abstract class ClickCallback {
    public String placement;
    public Activity activity;
    public int timeout;

    public ViewGroup container;

    public int width;
    public int height;

    public boolean showCloseButton;

    public AdEventListener eventListener;

    public abstract void show();

    public ClickCallback setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public ClickCallback setWidth(int width) {
        this.width = width;
        return this;
    }

    public ClickCallback setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }


    public ClickCallback setPlacement(String placement) {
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
            container.removeAllViews();
        }

    }

    public ClickCallback setHeight(int height) {
        this.height = height;
        return this;
    }

    public ClickCallback setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ClickCallback setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ClickCallback setEventListener(AdEventListener listener) {
        this.eventListener = listener;
        return this;
    }
}
