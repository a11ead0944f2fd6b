// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, JitPack only, not served here).
// It does the library's work: request(...) asks Android for the runtime permissions through a
// headless fragment and emits true once every one of them is granted (at once when they all are
// already), false when any is refused.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentManager fragmentManager;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    /** Emits once: true when all the permissions are granted, false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            RxPermissionsFragment fragment = getFragment();
            if (Build.VERSION.SDK_INT < 23 || allGranted(fragment, permissions)) {
                return Observable.just(true);
            }
            return fragment.request(permissions);
        });
    }

    public boolean isGranted(String permission) {
        RxPermissionsFragment fragment = getFragment();
        return Build.VERSION.SDK_INT < 23 || allGranted(fragment, new String[]{permission});
    }

    private static boolean allGranted(RxPermissionsFragment fragment, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RxPermissionsFragment getFragment() {
        Fragment existing = fragmentManager.findFragmentByTag(TAG);
        if (existing instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) existing;
        }
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }
}
