/*
 * Error listener for the card task started by LibLiteActivity.startCardFlow. On any error it
 * dismisses that flow's wait dialog, then ends the activity with the given error and location
 * codes.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.internal.ErrorListener;

class ErrorCallback implements ErrorListener {
    final LibLiteActivity activity;
    final WaitDialogFragment waitDialog;

    ErrorCallback(LibLiteActivity libLiteActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLiteActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public void onError(int err, int loc) {
        waitDialog.dismiss();
        activity.finishWithError(err, loc);
    }
}
