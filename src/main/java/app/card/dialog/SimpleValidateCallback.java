/*
 * Validates ValidateSimpleDialog's card without a date of birth. Success saves the last card id
 * and accepts. A network failure dismisses and reopens the card dialog; any other failure
 * dismisses and finishes the activity with (1, 7).
 */
package app.card.dialog;

import app.payments.core.messages.Responses.CardOption;
import app.payments.core.messages.Responses.MTCardValidateResponse;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;

class SimpleValidateCallback implements CodeAsyncTask.TaskCallback {
    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return requestValidation();
    }

    @Override
    public void onSuccess(Object result) {
        onValidated((MTCardValidateResponse) result);
    }

    @Override
    public void onNetworkError(Object networkError) {
        // Unlike onError, a network failure sends the user back to the card dialog instead of
        // finishing.
        owner.dismiss();
        activity.showCardDialog();
    }

    @Override
    public void onError(Object error) {
        owner.dismiss();
        activity.finishWithError(1, 7);
    }

    final ValidateSimpleDialog owner;
    final LibLiteActivity activity;

    SimpleValidateCallback(ValidateSimpleDialog owner, LibLiteActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public MTCardValidateResponse requestValidation() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // Passes an empty string where the date-of-birth flow passes the formatted date.
        return this.activity.getWallet().validateCard(true, this.owner.cardOption.getCardId(), "");
    }

    public void onValidated(MTCardValidateResponse response) {
        // Unlike the date-of-birth flow, the response message is not checked. The last card of the
        // response's list is saved, so that list must not be empty.
        int index = response.getCards().getCardOptionsList().size() - 1;
        CardOption cardOption = response.getCards().getCardOptionsList().get(index);
        owner.getLiteActivity().saveCardId(cardOption.getCardId());
        // Dismissal is left to whatever the listener does, because this method does not dismiss
        // the dialog.
        this.owner.completionListener.onAccept();
    }
}
