package app.card.dialog;

import app.lite.service.api.model.CardOption;
import app.lite.service.api.model.MTCardList;
import app.lite.service.client.error.ApiKeyException;
import app.lite.service.client.error.NetworkException;
import app.lite.service.client.error.NixApiException;
import app.lite.service.client.error.TermsException;

import com.dravalor.liblite.internal.CodeAsyncTask;

/**
 * Fallback used after a validation error. It reloads the wallet's card list, saves the id from its
 * last entry and reports acceptance. Any failure here only dismisses the date-of-birth dialog.
 */
class CardListLoader implements CodeAsyncTask.TaskCallback {
    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return loadCards();
    }

    @Override
    public void onSuccess(Object result) {
        onCardsLoaded((MTCardList) result);
    }

    @Override
    public void onNetworkError(Object networkError) {
        owner.owner.dismiss();
    }

    @Override
    public void onError(Object networkError) {
        owner.owner.dismiss();
    }

    final DobValidateCallback owner;

    CardListLoader(DobValidateCallback owner) {
        this.owner = owner;
    }

    public MTCardList loadCards() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return this.owner.activity.getWallet().listCards();
    }

    public void onCardsLoaded(MTCardList cardList) {
        // The last element of q() is used, so the list must not be empty.
        int index = cardList.q().size() - 1;
        CardOption cardOption = cardList.q().get(index);
        owner.owner.getLiteActivity().saveCardId(cardOption.s());
        owner.owner.completionListener.onAccept();
    }
}
