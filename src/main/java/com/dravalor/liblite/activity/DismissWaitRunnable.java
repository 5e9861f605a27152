/*
 * Runnable given to CardTaskLauncher.launchCardTask as its first callback. When run, it passes
 * this flow's wait dialog and the activity to DialogTaskLauncher.queryCode.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.internal.DialogTaskLauncher;

class DismissWaitRunnable implements Runnable {
    final LibLiteActivity activity;
    final WaitDialogFragment waitDialog;

    DismissWaitRunnable(LibLiteActivity libLiteActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLiteActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        DialogTaskLauncher.queryCode(waitDialog, activity);
    }
}
