package com.hjq.permissions;

import java.util.List;

/** XXPermissions stand-in: hears the answer to a permission request. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
