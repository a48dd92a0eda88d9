// Stand-in for the XXPermissions library, which no registry serves: the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; all: whether every requested one was. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those refused; never: whether the user also chose not to be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
