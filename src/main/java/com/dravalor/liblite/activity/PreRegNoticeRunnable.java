/*
 * Pre-registration terms step. It shows a ForcedTermsDialog, whose acceptance continues to the
 * card-list lookup, and then dismisses the wait dialog. Unlike PreRegDialogRunnable, it leaves the
 * silent flag unchanged.
 */
package com.dravalor.liblite.activity;

import app.card.dialog.ForcedTermsDialog;

class PreRegNoticeRunnable implements Runnable {
    final LibLitePreRegActivity activity;
    final WaitDialogFragment waitDialog;

    PreRegNoticeRunnable(LibLitePreRegActivity libLitePreRegActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLitePreRegActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        ForcedTermsDialog dialog = new ForcedTermsDialog();
        dialog.setOnAccepted(new PreRegNoticeForwardRunnable(this));
        dialog.show(activity.getFragmentManager(), null);
        waitDialog.dismiss();
    }
}
