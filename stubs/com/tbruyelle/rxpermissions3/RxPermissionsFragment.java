// Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions3.RxPermissionsFragment): asks the system and receives onRequestPermissionsResult.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;

/** Public with a no-argument constructor so the fragment manager can recreate it. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RxPermissionsFragment extends Fragment {

    interface ResultListener {
        /** granted[i] answers names[i] of the request. */
        void onResult(String[] names, boolean[] granted);
    }

    private final SparseArray<String[]> pendingNames = new SparseArray<>();
    private final SparseArray<ResultListener> pendingListeners = new SparseArray<>();
    private int nextRequestCode = 1;

    void request(String[] names, ResultListener listener) {
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode % 0xFFFF + 1;
        pendingNames.put(code, names);
        pendingListeners.put(code, listener);
        requestPermissions(names, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        String[] names = pendingNames.get(requestCode);
        ResultListener listener = pendingListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        pendingNames.remove(requestCode);
        pendingListeners.remove(requestCode);
        // an interrupted request comes back with empty arrays: everything counts as denied
        boolean[] granted = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < permissions.length && j < grantResults.length; j++) {
                if (names[i].equals(permissions[j])) {
                    granted[i] = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        listener.onResult(names, granted);
    }
}
