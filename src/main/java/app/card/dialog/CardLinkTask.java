/*
 * Sends a filled CardAddRequest to the wallet to link the card, then acts on the returned status
 * for the owning AddCardDialog. request() calls linkCard, and onSuccess casts its argument and
 * passes it to handleCardResponse. FAILED marks the card-number field. RELINK_REQUIRED hands the
 * same request to a new MsisdnDialog wired to a RelinkCallback. SUCCESS saves the newest card id
 * and signals acceptance, and any other status does nothing. Both error callbacks dismiss the
 * dialog and end the activity with an error code pair.
 */
package app.card.dialog;

import android.app.Activity;
import android.view.View;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.model.CardAddRequest;
import app.payments.core.messages.Responses;
import app.lite.card.R;
import com.dravalor.liblite.internal.CodeAsyncTask;

class CardLinkTask implements CodeAsyncTask.TaskCallback {

    final AddCardDialog owner;
    final CardAddRequest request;

    CardLinkTask(AddCardDialog owner, CardAddRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public Responses.MTCardResponse linkCard() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return owner.getLiteActivity().getWallet().linkCard(request);
    }

    public void handleCardResponse(Responses.MTCardResponse mtCardResponse) {

        if (mtCardResponse.getStatus().equals(Responses.MTCardResponse.Status.FAILED)) {
            owner.cardNumberInput.setError(owner.getString(R.string.err_linking_card));
            owner.cardNumberInput.requestFocus();
            owner.loadingOverlay.setVisibility(View.GONE);
        } else if (mtCardResponse.getStatus() == Responses.MTCardResponse.Status.RELINK_REQUIRED) {
            // The original request goes to the phone-number dialog so the relink can reuse it, and
            // this add-card dialog is dismissed once the new one is shown.
            MsisdnDialog msisdnDialog = new MsisdnDialog();
            msisdnDialog.setCardAddRequest(request);

            // The activity is read before this dialog is dismissed and handed to RelinkCallback,
            // which needs it to show a new add-card dialog if the relink is rejected.
            Activity activity = owner.getActivity();
            msisdnDialog.setCallback(new RelinkCallback(this, activity));
            msisdnDialog.show(owner.getFragmentManager(), null);
            owner.dismiss();
        } else if (mtCardResponse.getStatus() == Responses.MTCardResponse.Status.SUCCESS) {
            // the newly linked card is the last one in the list
            int num = mtCardResponse.getCards().getCardOptionsList().size();
            // For a list of three cards, num is 3 and the id at index 2 is saved before the
            // listener is told the add succeeded.
            owner.getLiteActivity().saveCardId(mtCardResponse.getCards().getCardOptionsList().get((num - 1)).getCardId());
            owner.completionListener.onAccept();
            owner.dismiss();
        }
    }

    @Override
    public void onError(Object arg) {
        owner.dismiss();
        owner.getLiteActivity().finishWithError(1, 5);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return linkCard();
    }

    @Override
    public void onSuccess(Object arg) {
        handleCardResponse((Responses.MTCardResponse) arg);
    }

    @Override
    public void onNetworkError(Object arg) {
        owner.dismiss();
        owner.getLiteActivity().finishWithError(2, 6);
    }
}
