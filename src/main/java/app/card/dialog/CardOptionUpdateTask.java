/*
 * Confirm action of the MessageDialog shown when date-of-birth validation returns another message.
 * It saves the id of the last card option in the response and then accepts.
 */
package app.card.dialog;

import app.payments.core.messages.Responses.CardOption;
import app.payments.core.messages.Responses.MTCardValidateResponse;

class CardOptionUpdateTask implements Runnable {
    final DobValidateCallback owner;
    final MTCardValidateResponse response;

    CardOptionUpdateTask(DobValidateCallback owner, MTCardValidateResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        // An empty card list gives index -1, so the response must contain at least one card.
        int index = this.response.getCards().getCardOptionsList().size() - 1;
        CardOption cardOption = this.response.getCards().getCardOptionsList().get(index);
        this.owner.activity.saveCardId(cardOption.getCardId());
        this.owner.owner.completionListener.onAccept();
    }
}
