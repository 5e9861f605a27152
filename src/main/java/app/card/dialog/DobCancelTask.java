/*
 * Back action for ValidateDobDialog: reports rejection to its completion listener first, then
 * dismisses the dialog.
 */
package app.card.dialog;

class DobCancelTask implements Runnable {
    final ValidateDobDialog owner;

    DobCancelTask(ValidateDobDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.completionListener.onReject();
        owner.dismiss();
    }
}
