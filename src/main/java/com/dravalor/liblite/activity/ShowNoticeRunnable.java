/*
 * Card-task callback that shows a ForcedTermsDialog and then dismisses the wait dialog. Accepting
 * the terms runs NoticeDismissRunnable, which calls DialogTaskLauncher.queryCode with the same
 * wait dialog and activity.
 */
package com.dravalor.liblite.activity;

import app.card.dialog.ForcedTermsDialog;

class ShowNoticeRunnable implements Runnable {
    final LibLiteActivity activity;
    final WaitDialogFragment waitDialog;

    ShowNoticeRunnable(LibLiteActivity libLiteActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLiteActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        ForcedTermsDialog dialog = new ForcedTermsDialog();
        dialog.setOnAccepted(new NoticeDismissRunnable(this));
        dialog.show(activity.getFragmentManager(), null);
        waitDialog.dismiss();
    }
}
