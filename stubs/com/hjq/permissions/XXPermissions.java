// Stand-in for the XXPermissions library, which no registry serves: only the members this app calls. A request asks
// Android for the missing permissions through the activity's result registry and reports to the callback which
// were granted and which refused.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger requestCount = new AtomicInteger();
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This stub only accepts a Fragment, unlike XXPermissions, which also offers with(Context) for
     * starting a request from an Activity or other Context.
     */
    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        final FragmentActivity activity = fragment.requireActivity();
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("XXPermissions#" + requestCount.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
                    for (String p : permissions) {
                        (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(p);
                    }
                    if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
                    if (!denied.isEmpty()) {
                        boolean never = true;
                        for (String p : denied) never &= !activity.shouldShowRequestPermissionRationale(p);
                        callback.onDenied(denied, never);
                    }
                });
        // This stub sends every name through RequestMultiplePermissions, unlike XXPermissions,
        // which sends special permissions such as SYSTEM_ALERT_WINDOW to their own settings pages.
        launcher[0].launch(permissions.toArray(new String[0]));
    }
}
