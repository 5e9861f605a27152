/*
 * Back action for MsisdnDialog2: it dismisses the dialog and ends the activity through
 * finishWithLocation with the value 4.
 */
package app.card.dialog;

class MsisdnDismissAction implements Runnable {

    final MsisdnDialog2 dialog;

    MsisdnDismissAction(MsisdnDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithLocation(4);
    }
}
