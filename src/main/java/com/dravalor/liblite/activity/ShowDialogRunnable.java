/*
 * Card-task callback that shows MsisdnDialog2 with the activity's optional hash and then dismisses
 * the wait dialog. The dialog's completion runs ForwardDismissRunnable, which continues with
 * DialogTaskLauncher.queryCode.
 */
package com.dravalor.liblite.activity;

import app.card.dialog.MsisdnDialog2;

class ShowDialogRunnable implements Runnable {
    final LibLiteActivity activity;
    final WaitDialogFragment waitDialog;

    ShowDialogRunnable(LibLiteActivity libLiteActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLiteActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        MsisdnDialog2 dialog = new MsisdnDialog2();
        dialog.setHash(activity.hash);
        dialog.setOnDone(new ForwardDismissRunnable(this));
        dialog.show(activity.getFragmentManager(), null);
        waitDialog.dismiss();
    }
}
