/*
 * Fallback used by DobValidateCallback.onError: fetches the wallet's card list, saves the id of
 * the last card option and reports acceptance to the date-of-birth dialog's listener. A network or
 * other failure, and an empty list, only dismiss that dialog. The dialog and its activity are
 * reached through the owning callback's fields.
 */
package app.card.dialog;

import app.payments.core.messages.Responses.CardOption;
import app.payments.core.messages.Responses.MTCardList;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.internal.CodeAsyncTask;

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
    public void onError(Object error) {
        owner.owner.dismiss();
    }

    final DobValidateCallback owner;

    CardListLoader(DobValidateCallback owner) {
        this.owner = owner;
    }

    /**
     * Reads the list through the owning callback's activity wallet; any API exception goes to
     * onNetworkError or onError.
     */
    public MTCardList loadCards() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return this.owner.activity.getWallet().listCards();
    }

    public void onCardsLoaded(MTCardList cardList) {
        // The last element of the list is used; an empty list only dismisses the dialog, as a
        // failure does.
        int index = cardList.getCardOptionsList().size() - 1;
        if (index < 0) {
            owner.owner.dismiss();
            return;
        }
        CardOption cardOption = cardList.getCardOptionsList().get(index);
        // The card id is saved before onAccept, so the listener can already read it.
        owner.owner.getLiteActivity().saveCardId(cardOption.getCardId());
        owner.owner.completionListener.onAccept();
    }
}
