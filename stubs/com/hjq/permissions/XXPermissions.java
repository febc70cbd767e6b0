// Stand-in for XXPermissions (com.hjq.permissions): reads Android's own permission state of the
// context and asks the system for the missing ones through the activity's result registry; the
// callback then gets the state the system left.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger sRequests = new AtomicInteger();
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static List<String> getDenied(Context context, String[] permissions) {
        return getDenied(context, Arrays.asList(permissions));
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Here checkSelfPermission alone judges special permissions such as
            // MANAGE_EXTERNAL_STORAGE or SYSTEM_ALERT_WINDOW, while XXPermissions checks them
            // through their own system calls.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean isGranted(Context context, String[] permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    /**
     * Asks for the permissions not yet held; the context must be an activity.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = getDenied(mContext, mPermissions);
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) mContext).getActivityResultRegistry().register(
                "XXPermissions#" + sRequests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    List<String> stillDenied = getDenied(mContext, mPermissions);
                    List<String> granted = new ArrayList<>(mPermissions);
                    granted.removeAll(stillDenied);
                    if (!granted.isEmpty() || stillDenied.isEmpty()) {
                        callback.onGranted(granted, stillDenied.isEmpty());
                    }
                    if (!stillDenied.isEmpty()) {
                        // never is always false here, while XXPermissions reports whether a
                        // refused permission can no longer be asked for.
                        callback.onDenied(stillDenied, false);
                    }
                });
        launcher[0].launch(denied.toArray(new String[0]));
    }
}
