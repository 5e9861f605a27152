/*
 * Sends the terms update for ForcedTermsDialog through the wallet. Success hides the overlay, runs
 * onAccepted, then dismisses. A network failure finishes the activity with (2, 21) and other
 * failures with (1, 20), each followed by dismissal.
 */
package app.card.dialog;

import android.view.View;

import app.payments.core.messages.Responses.MTApiResponse;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.internal.CodeAsyncTask;

class TermsAcceptCallback implements CodeAsyncTask.TaskCallback {
    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return requestTerms();
    }

    @Override
    public void onSuccess(Object result) {
        onAccepted((MTApiResponse) result);
    }

    @Override
    public void onNetworkError(Object networkError) {
        owner.getLiteActivity().finishWithError(2, 21);
        owner.dismiss();
    }

    @Override
    public void onError(Object error) {
        owner.getLiteActivity().finishWithError(1, 20);
        owner.dismiss();
    }

    final ForcedTermsDialog owner;

    TermsAcceptCallback(ForcedTermsDialog owner) {
        this.owner = owner;
    }

    public MTApiResponse requestTerms() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return owner.getLiteActivity().getWallet().updateTerms();
    }

    public void onAccepted(MTApiResponse response) {
        this.owner.loadingOverlay.setVisibility(View.GONE);
        // The accept action runs while the terms dialog is still showing; dismissal follows.
        this.owner.onAccepted.run();
        this.owner.dismiss();
    }
}
