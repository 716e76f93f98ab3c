// Stand-in for RxPermissions (com.tbruyelle.rxpermissions3.RxPermissions) on RxJava 2: real runtime requests through a headless fragment.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * requestEach works on subscribe (call it on the main thread): granted permissions are emitted at once, the others
 * after the system answers, one Permission each, then the Observable completes. requestEachCombined emits one
 * Permission for the whole request, granted only when every permission is.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (isGranted(name)) {
                    emitter.onNext(new Permission(name, true));
                } else {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
                return;
            }
            fragment().request(missing.toArray(new String[0]), (names, granted) -> {
                for (int i = 0; i < names.length; i++) {
                    emitter.onNext(new Permission(names[i], granted[i]));
                }
                emitter.onComplete();
            });
        });
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted)
                .map(granted -> new Permission(TextUtils.join(", ", permissions), granted)).toObservable();
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
