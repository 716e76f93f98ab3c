// Stand-in for Luban (top.zibin.luban.Luban): files no larger than ignoreBy KB come back as they are; the rest is compressed by the me.shaohui.advancedluban stand-in (gear 3).
package top.zibin.luban;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public final class Luban {
    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private String path;
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final File file = path == null ? null : new File(path);
            if (file != null && file.isFile() && file.length() <= ignoreByKb * 1024L) {
                Handler main = new Handler(Looper.getMainLooper());
                // In this stub, a listener that was never set makes these posted callbacks throw
                // NullPointerException on the main thread, whereas Luban skips its callbacks when
                // no listener is set.
                main.post(listener::onStart);
                main.post(() -> listener.onSuccess(file));
                return;
            }
            me.shaohui.advancedluban.Luban.compress(context, file).putGear(3)
                    .launch(new me.shaohui.advancedluban.OnCompressListener() {
                        @Override
                        public void onStart() {
                            listener.onStart();
                        }

                        @Override
                        public void onSuccess(File compressed) {
                            listener.onSuccess(compressed);
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.onError(e);
                        }
                    });
        }
    }
}
