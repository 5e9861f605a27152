/*
 * Looks up the activity's code with the wallet and turns the outcome into the activity's next
 * step. Errors and unusable or closed statuses dismiss the dialog and finish the activity, and any
 * other status opens the card dialog. request runs on CodeAsyncTask's background thread, and the
 * other callbacks run afterwards on the main thread.
 */
package com.dravalor.liblite.internal;

import android.app.DialogFragment;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import app.payments.core.messages.Responses;

import com.dravalor.liblite.activity.LibLiteActivity;

final class CodeTaskCallback implements CodeAsyncTask.TaskCallback<Responses.MTCodeResponse> {
  final DialogFragment dialog;
  final LibLiteActivity activity;

  CodeTaskCallback(LibLiteActivity activity, DialogFragment dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override public Responses.MTCodeResponse request()
      throws ApiKeyException, NetworkException, NixApiException, TermsException {
    return requestCode();
  }

  /**
   * Network failures are reported apart from other request failures, with a different code pair.
   */
  @Override public void onNetworkError(Object code) {
    dialog.dismiss();
    activity.finishWithError(2, 25);
  }

  @Override public void onSuccess(Responses.MTCodeResponse code) {
    handleResponse(code);
  }

  @Override public void onError(Object code) {
    dialog.dismiss();
    activity.finishWithError(1, 24);
  }

  public Responses.MTCodeResponse requestCode()
      throws ApiKeyException, NetworkException, NixApiException, TermsException {
    // Queries with the activity's stored code and the fixed value "inapp".
    return activity.getWallet().queryQr(activity.getCode(), "inapp");
  }

  public void handleResponse(Responses.MTCodeResponse code) {
    // A failed call, a missing status or a not-found message ends as a cancel, not an error.
    if (!code.getSuccess() ||
        code.getStatus() == null ||
        code.getMessage().contains("Code Not found")) {
      dialog.dismiss();
      activity.finishCancelled();
    } else if (code.getStatus() == Responses.MTCodeResponse.Status.PENDING ||
        code.getStatus() == Responses.MTCodeResponse.Status.REJECTED ||
        code.getStatus() == Responses.MTCodeResponse.Status.BLOCKED ||
        code.getStatus() == Responses.MTCodeResponse.Status.EXPIRED ||
        code.getStatus() == Responses.MTCodeResponse.Status.CANCELLED) {
      dialog.dismiss();
      activity.finishCancelled();
    } else {
      // The response and its card list are stored before the card dialog is shown.
      activity.setCodeResponse(code);
      activity.setCardList(code.getCards());
      activity.showCardDialog();
      // The waiting dialog is dismissed only after the card dialog is requested.
      dialog.dismiss();
    }
  }
}
