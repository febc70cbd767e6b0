// Stand-in for XXPermissions' result callback (com.hjq.permissions). After a request, onGranted
// gets the permissions held (all: every one asked for), onDenied the ones still refused.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
