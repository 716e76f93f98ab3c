/*
 * Callbacks for the start, a list of files on success, or a Throwable on error.
 */
package luban.core;

import java.io.File;
import java.util.List;

public interface CompressCallback {
    void onStart();

    void onSuccess(List<File> files);

    void onError(Throwable error);
}
