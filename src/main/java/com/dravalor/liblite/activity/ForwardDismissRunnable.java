/*
 * Completion action for the MsisdnDialog2 shown by ShowDialogRunnable. It reads that runnable's
 * wait dialog and activity and passes them to DialogTaskLauncher.queryCode.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.internal.DialogTaskLauncher;

class ForwardDismissRunnable implements Runnable {
    final ShowDialogRunnable owner;

    ForwardDismissRunnable(ShowDialogRunnable showDialogRunnable) {
        owner = showDialogRunnable;
    }

    @Override
    public void run() {
        DialogTaskLauncher.queryCode(owner.waitDialog, owner.activity);
    }
}
