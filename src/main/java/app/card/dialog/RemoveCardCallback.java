/*
 * Delinks RemoveCardDialog's card through the wallet. Success only reports acceptance to the
 * dialog's listener and does not dismiss here. A network failure dismisses and finishes the
 * activity with (2, 8); other failures use (1, 7).
 */
package app.card.dialog;

import app.payments.core.messages.Responses.MTCardResponse;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;

class RemoveCardCallback implements CodeAsyncTask.TaskCallback {
    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return requestRemoval();
    }

    @Override
    public void onSuccess(Object result) {
        onRemoved((MTCardResponse) result);
    }

    @Override
    public void onNetworkError(Object networkError) {
        owner.dismiss();
        activity.finishWithError(2, 8);
    }

    @Override
    public void onError(Object error) {
        owner.dismiss();
        activity.finishWithError(1, 7);
    }

    final RemoveCardDialog owner;

    final LibLiteActivity activity;

    RemoveCardCallback(RemoveCardDialog owner, LibLiteActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public MTCardResponse requestRemoval() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // The card option must have been set on the dialog before proceed.
        return this.activity.getWallet().delinkCard(this.owner.cardOption.getCardId());
    }

    public void onRemoved(MTCardResponse response) {
        this.owner.completionListener.onAccept();
    }
}
