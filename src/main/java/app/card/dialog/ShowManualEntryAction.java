/*
 * Runnable that hides an OtpDialog's waiting layout and shows its manual layout. It reads both
 * views from the dialog's fields, so they must be set before it runs.
 */
package app.card.dialog;

import android.view.View;

/**
 * Runs after the 30 s wait and swaps the waiting view for manual entry.
 */
class ShowManualEntryAction implements Runnable {
    final OtpDialog dialog;

    ShowManualEntryAction(OtpDialog otpDialog) {
        dialog = otpDialog;
    }

    @Override
    public void run() {
        dialog.waitingLayout.setVisibility(View.GONE);
        dialog.manualLayout.setVisibility(View.VISIBLE);
    }
}
