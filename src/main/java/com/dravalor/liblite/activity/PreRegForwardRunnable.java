/*
 * Completion action for the MsisdnDialog2 from PreRegDialogRunnable. It starts the card-list
 * lookup with that runnable's activity and wait dialog.
 */
package com.dravalor.liblite.activity;

class PreRegForwardRunnable implements Runnable {
    final PreRegDialogRunnable owner;

    PreRegForwardRunnable(PreRegDialogRunnable preRegDialogRunnable) {
        owner = preRegDialogRunnable;
    }

    @Override
    public void run() {
        owner.activity.checkSilentRegistration(owner.waitDialog);
    }
}
