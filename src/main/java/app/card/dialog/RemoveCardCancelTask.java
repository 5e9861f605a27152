/*
 * Back action for RemoveCardDialog: reports rejection to the listener, then dismisses.
 */
package app.card.dialog;

class RemoveCardCancelTask implements Runnable {
    final RemoveCardDialog owner;

    RemoveCardCancelTask(RemoveCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.completionListener.onReject();
        owner.dismiss();
    }
}
