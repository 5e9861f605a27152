package app.card.dialog;

import app.lite.service.api.model.CardOption;
import app.lite.service.api.model.MTCardValidateResponse;
import app.lite.service.client.error.ApiKeyException;
import app.lite.service.client.error.NetworkException;
import app.lite.service.client.error.NixApiException;
import app.lite.service.client.error.TermsException;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;

/**
 * Validates the selected card without asking the user for anything. A network error returns to the
 * card dialog. Any other error finishes the activity with an error.
 */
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
        owner.dismiss();
        activity.showCardDialog();
    }

    @Override
    public void onError(Object networkError) {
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
        return this.activity.getWallet().validateCard(true, this.owner.cardOption.s(), "");
    }

    public void onValidated(MTCardValidateResponse response) {
        // Unlike the date-of-birth flow, the response message is not checked. The last element of
        // o().q() is saved, so that list must not be empty.
        int index = response.o().q().size() - 1;
        CardOption cardOption = response.o().q().get(index);
        owner.getLiteActivity().saveCardId(cardOption.s());
        this.owner.completionListener.onAccept();
    }
}
