/*
 * Runnable that closes an OtpDialog first and then ends the dialog's activity through
 * finishWithLocation(3).
 */
package app.card.dialog;

/**
 * Back during OTP entry abandons the flow: the dialog closes and the activity finishes.
 */
class OtpDismissAction implements Runnable {
    final OtpDialog dialog;

    OtpDismissAction(OtpDialog otpDialog) {
        dialog = otpDialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithLocation(3);
    }
}
