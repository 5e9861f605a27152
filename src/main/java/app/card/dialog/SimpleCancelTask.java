/*
 * Back action for ValidateSimpleDialog: reports rejection to the listener, then dismisses.
 */
package app.card.dialog;

class SimpleCancelTask implements Runnable {
    @Override
    public void run() {
        owner.completionListener.onReject();
        owner.dismiss();
    }

    final ValidateSimpleDialog owner;

    SimpleCancelTask(ValidateSimpleDialog owner) {
        this.owner = owner;
    }
}
