package app.card.dialog;

import app.lite.service.api.model.CardOption;
import app.lite.service.api.model.MTCardValidateResponse;

/**
 * Runs when the user confirms the message shown after a failed date-of-birth check. It still saves
 * the last card option from the response and reports acceptance.
 */
class CardOptionUpdateTask implements Runnable {
    final DobValidateCallback owner;
    final MTCardValidateResponse response;

    CardOptionUpdateTask(DobValidateCallback owner, MTCardValidateResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        int index = this.response.o().q().size() - 1;
        CardOption cardOption = this.response.o().q().get(index);
        this.owner.owner.getLiteActivity().saveCardId(cardOption.s());
        this.owner.owner.completionListener.onAccept();
    }
}
