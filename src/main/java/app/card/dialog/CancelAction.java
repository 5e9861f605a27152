/*
 * Back action for MsisdnDialog: reports rejection to the dialog's callback first, then dismisses
 * the dialog.
 */
package app.card.dialog;

class CancelAction implements Runnable {
    final MsisdnDialog dialog;

    CancelAction(MsisdnDialog msisdnDialog) {
        dialog = msisdnDialog;
    }

    @Override
    public void run() {
        dialog.callback.onReject();
        dialog.dismiss();
    }
}
