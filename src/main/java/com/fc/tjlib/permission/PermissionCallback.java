package com.fc.tjlib.permission;

import java.util.List;

public interface PermissionCallback {
    /**
     * Also called at once, without any dialog, when every permission is already held.
     */
    void onGranted();

    /**
     * neverAskAgain is true when a denied permission can no longer be asked for.
     */
    void onDenied(List<String> deniedPermissions, boolean neverAskAgain);
}
