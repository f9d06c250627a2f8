/*
 * Sets permissionRequest to 2, then on Android 6.0 and later asks for write-storage access with
 * request code 104; older versions grant it at install, so file access starts directly.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.Manifest;
import android.os.Build;
import android.view.View;

class PermissionClickListener implements View.OnClickListener {
    final MainActivity activity;

    PermissionClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.permissionRequest = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermission(104, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            activity.startFileAccess();
        }
    }
}
