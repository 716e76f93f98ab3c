// Stand-in for Advanced Luban (me.shaohui.advancedluban.OnCompressListener): compression callbacks, on the main thread.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
