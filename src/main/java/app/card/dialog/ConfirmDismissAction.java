/*
 * Back action for ConfirmDialog: it dismisses the dialog and ends the hosting activity through
 * finishWithLocation with the value 5.
 */
package app.card.dialog;

class ConfirmDismissAction implements Runnable {

    final ConfirmDialog dialog;

    ConfirmDismissAction(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithLocation(5);
    }
}
