/*
 * Pre-registration prompt step. It shows MsisdnDialog2, whose completion continues to the
 * card-list lookup, and then dismisses the wait dialog.
 */
package com.dravalor.liblite.activity;

import app.card.dialog.MsisdnDialog2;

class PreRegDialogRunnable implements Runnable {
    final LibLitePreRegActivity activity;
    final WaitDialogFragment waitDialog;

    PreRegDialogRunnable(LibLitePreRegActivity libLitePreRegActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLitePreRegActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        // Once the user has been prompted, a found card is reported with OUT_SILENT_REGISTRATION
        // false.
        activity.silent = false;
        MsisdnDialog2 dialog = new MsisdnDialog2();
        dialog.setOnDone(new PreRegForwardRunnable(this));
        dialog.show(activity.getFragmentManager(), null);
        waitDialog.dismiss();
    }
}
