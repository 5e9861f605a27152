/*
 * Back action for ForcedTermsDialog: dismisses it and finishes the activity with error (9, 1), so
 * declining the terms ends the flow.
 */
package app.card.dialog;

class TermsCancelTask implements Runnable {
    final ForcedTermsDialog owner;

    TermsCancelTask(ForcedTermsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.dismiss();
        this.owner.getLiteActivity().finishWithError(9, 1);
    }
}
