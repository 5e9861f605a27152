/*
 * Back action for the add-card dialog: it tells the completion listener the add was rejected, then
 * dismisses the dialog.
 */
package app.card.dialog;

class CardDismissAction implements Runnable {

    final AddCardDialog owner;

    CardDismissAction(AddCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.completionListener.onReject();
        owner.dismiss();
    }
}
