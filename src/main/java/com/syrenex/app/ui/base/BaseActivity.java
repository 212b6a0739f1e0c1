package com.syrenex.app.ui.base;

import android.app.Activity;
import android.os.Process;

import com.fc.tjlib.permission.PermissionUtils;

public class BaseActivity extends Activity {

    /**
     * Finishes the app's task and ends its process.
     */
    public void exitApp() {
        // The task leaves recents first; killing the process ends it, so nothing after this call
        // runs.
        finishAndRemoveTask();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handed to PermissionUtils after the platform's own handler.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
