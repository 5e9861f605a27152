/*
 * Validates the date-of-birth dialog's stored card with the entered date through the wallet. On
 * success the dialog is dismissed; an exact confirmation message saves the last card id and
 * accepts, and any other message shows a MessageDialog whose confirm does the same through
 * CardOptionUpdateTask. A network failure reopens the card dialog, and any other failure hands
 * over to CardListLoader.
 */
package app.card.dialog;

import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;
import app.payments.core.messages.Responses.MTCardValidateResponse;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;

class DobValidateCallback implements CodeAsyncTask.TaskCallback {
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
        this.owner.dismiss();
        this.activity.showCardDialog();
    }

    @Override
    public void onError(Object error) {
        // This path does not dismiss the dialog itself; CardListLoader dismisses it only on
        // failure or when the list is empty.
        new CodeAsyncTask(new CardListLoader(this)).execute();
    }

    final ValidateDobDialog owner;

    final LibLiteActivity activity;

    /**
     * The yyyy-MM-dd date passed in by ValidateDobDialog.
     */
    final String dateOfBirth;

    DobValidateCallback(ValidateDobDialog owner, LibLiteActivity activity, String dateOfBirth) {
        this.owner = owner;
        this.activity = activity;
        this.dateOfBirth = dateOfBirth;
    }

    public MTCardValidateResponse requestValidation() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // The card id comes from the dialog's cardOption, which must be set before proceed.
        return this.activity.getWallet().validateCard(true, this.owner.cardOption.getCardId(), this.dateOfBirth);
    }

    public void onValidated(MTCardValidateResponse response) {
        // The dialog is dismissed before either branch, so the message dialog appears in its
        // place.
        this.owner.dismiss();
        // The match is exact and case-sensitive; any other wording takes the message branch.
        if (response.getMessage().equals("Your card has been added")) {
            // Assumes the response holds at least one card; the last one is taken as the card just
            // added.
            int index = response.getCards().getCardOptionsList().size() - 1;
            CardOption cardOption = response.getCards().getCardOptionsList().get(index);
            owner.getLiteActivity().saveCardId(cardOption.getCardId());
            this.owner.completionListener.onAccept();
        } else {
            MessageDialog message = new MessageDialog();
            message.setMessage(this.owner.getString(R.string.err_invalid_validate_dob));
            message.setOnConfirm(new CardOptionUpdateTask(this, response));
            // Uses the dismissed dialog's fragment manager, with no tag.
            message.show(this.owner.getFragmentManager(), null);
        }
    }
}
