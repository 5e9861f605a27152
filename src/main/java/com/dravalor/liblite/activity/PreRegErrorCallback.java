/*
 * Error listener for the pre-registration card task. It dismisses the wait dialog shown by
 * initFromIntent and ends the activity with result code 4 and the given error and location codes.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.internal.ErrorListener;

class PreRegErrorCallback implements ErrorListener {
    final LibLitePreRegActivity activity;
    final WaitDialogFragment waitDialog;

    PreRegErrorCallback(LibLitePreRegActivity libLitePreRegActivity, WaitDialogFragment waitDialogFragment) {
        this.activity = libLitePreRegActivity;
        this.waitDialog = waitDialogFragment;
    }

    @Override
    public void onError(int err, int loc) {
        waitDialog.dismiss();
        activity.finishWithError(err, loc);
    }
}
