/*
 * First callback of the pre-registration card task. It goes straight to the card-list lookup and
 * passes along the wait dialog that is still showing, which RegistrationLookupTask later
 * dismisses.
 */
package com.dravalor.liblite.activity;

class PreRegRetryRunnable implements Runnable {
    final LibLitePreRegActivity activity;
    final WaitDialogFragment waitDialog;

    PreRegRetryRunnable(LibLitePreRegActivity libLitePreRegActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLitePreRegActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void run() {
        activity.checkSilentRegistration(waitDialog);
    }
}
