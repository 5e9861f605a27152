/*
 * Back action for CardPaymentDialog: dismisses the dialog, then finishes the activity with
 * location code 2.
 */
package app.card.dialog;

class CardFlowCancelTask implements Runnable {
    @Override
    public void run() {
        owner.dismiss();
        owner.getLiteActivity().finishWithLocation(2);
    }

    final CardPaymentDialog owner;

    CardFlowCancelTask(CardPaymentDialog owner) {
        this.owner = owner;
    }
}
