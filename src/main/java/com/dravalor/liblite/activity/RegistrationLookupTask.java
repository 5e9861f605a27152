/*
 * Background lookup, run through CodeAsyncTask, that decides the pre-registration result from the
 * user's card list. request() fetches the list through the activity's NixClient. Every other
 * callback dismisses the wait dialog first. It then either finishes the activity or, when there
 * are no cards, shows AddCardDialog.
 */
package com.dravalor.liblite.activity;

import android.content.Intent;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.messages.Responses.MTCardList;
import app.card.dialog.AddCardDialog;
import com.dravalor.liblite.internal.CodeAsyncTask;

class RegistrationLookupTask implements CodeAsyncTask.TaskCallback<MTCardList> {
    final LibLitePreRegActivity activity;

    final WaitDialogFragment waitDialog;

    RegistrationLookupTask(LibLitePreRegActivity libLitePreRegActivity, WaitDialogFragment waitDialogFragment) {
        activity = libLitePreRegActivity;
        waitDialog = waitDialogFragment;
    }

    @Override
    public MTCardList request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return activity.getWallet().listCards();
    }

    @Override
    public void onSuccess(MTCardList list) {
        waitDialog.dismiss();
        // A null or empty list means nothing is registered yet. The user is offered AddCardDialog,
        // and RegistrationCallback sets the final result.
        if (list == null || list.getCardOptionsList().isEmpty()) {
            AddCardDialog dialog = new AddCardDialog();
            dialog.setCompletionListener(new RegistrationCallback(this));
            dialog.show(activity.getFragmentManager(), null);
            return;
        }
        Intent i = new Intent();
        // Otherwise the result is 6, with silent true only if no MsisdnDialog2 was shown during
        // this run.
        i.putExtra("OUT_SILENT_REGISTRATION", activity.silent);
        activity.setResult(6, i);
        activity.finish();
    }

    @Override
    public void onError(Object e) {
        waitDialog.dismiss();
        // Non-network failures report error 1 at location 22. Network failures below report error
        // 2 at location 23.
        activity.finishWithError(1, 22);
    }

    @Override
    public void onNetworkError(Object e) {
        waitDialog.dismiss();
        activity.finishWithError(2, 23);
    }
}
