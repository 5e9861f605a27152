/*
 * Background callback for relinking a card to a new mobile number. request writes the number into
 * the shared CardAddRequest and links the card through the wallet, and the response status then
 * updates MsisdnDialog. FAILED and RELINK_REQUIRED keep the dialog open with different error
 * messages. SUCCESS saves the newest card and reports acceptance, and request or network errors
 * finish the activity.
 */
package app.card.dialog;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import app.lite.card.R;
import app.payments.core.messages.Responses;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.model.CardAddRequest;
import com.dravalor.liblite.internal.CodeAsyncTask;

class RelinkTask implements CodeAsyncTask.TaskCallback {
    final MsisdnDialog dialog;
    final CardAddRequest request;
    final String msisdn;

    RelinkTask(MsisdnDialog msisdnDialog, CardAddRequest cardAddRequest, String msisdnValue) {
        dialog = msisdnDialog;
        request = cardAddRequest;
        msisdn = msisdnValue;
    }

    public Responses.MTCardResponse runRelink() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // Mutates the request owned by MsisdnDialog, so the caller's CardAddRequest carries this
        // number afterwards.
        request.msisdn = msisdn;
        return dialog.getLiteActivity().getWallet().linkCard(request);
    }

    public void handleRelinkResponse(Responses.MTCardResponse cardResponse) {
        EditText input;
        DialogFragment errorDialog;
        int errorResId;
        // Both error statuses share the tail below: set the message on the number field, focus it
        // and hide the overlay so the user can retry.
        if (cardResponse.getStatus().equals(Responses.MTCardResponse.Status.FAILED)) {
            input = dialog.msisdnInput;
            errorDialog = dialog;
            errorResId = R.string.err_msisdn_relink_fail;
        } else {
            if (!cardResponse.getStatus().equals(Responses.MTCardResponse.Status.RELINK_REQUIRED)) {
                // SUCCESS saves the id of the last card in the returned list, calls onAccept and
                // dismisses; any other status returns without touching the overlay.
                if (cardResponse.getStatus().equals(Responses.MTCardResponse.Status.SUCCESS)) {
                    int count = cardResponse.getCards().getCardOptionsList().size();
                    dialog.getLiteActivity().saveCardId(((Responses.CardOption) cardResponse.getCards().getCardOptionsList().get(count - 1)).getCardId());
                    dialog.callback.onAccept();
                    dialog.dismiss();
                }
                return;
            }
            input = dialog.msisdnInput;
            errorDialog = dialog;
            errorResId = R.string.err_msisdn_relink_again;
        }
        input.setError(errorDialog.getString(errorResId));
        dialog.msisdnInput.requestFocus();
        dialog.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Errors close the dialog and finish with code pair 1, 26; network errors use 2, 27.
     */
    @Override
    public void onError(Object result) {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithError(1, 26);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return runRelink();
    }

    @Override
    public void onSuccess(Object result) {
        handleRelinkResponse((Responses.MTCardResponse) result);
    }

    @Override
    public void onNetworkError(Object result) {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithError(2, 27);
    }
}
