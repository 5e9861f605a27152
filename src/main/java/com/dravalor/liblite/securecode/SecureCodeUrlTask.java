/*
 * Callback for CodeAsyncTask. request() makes the server call and onSuccess receives its result.
 * The two error hooks end the activity through fail, with different ERR and LOC pairs.
 */
package com.dravalor.liblite.securecode;

import android.net.Uri;

import app.payments.core.messages.Responses.MTSecureCodeURLResponse;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import com.dravalor.liblite.internal.CodeAsyncTask;

import java.nio.charset.StandardCharsets;

/**
 * Asks the payment API for the card's secure-code page, then loads it with the CVV and number
 * posted to it.
 */
class SecureCodeUrlTask implements CodeAsyncTask.TaskCallback {
    final SecureCodeActivity activity;

    SecureCodeUrlTask(SecureCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // Sends the card id and the activity's redirect URL, which is the URL SecureCodeWebClient
        // watches for. The last argument is null.
        return SecureCodeActivity.wallet.getSecureCodeUrl(activity.request.getCardId(), activity.redirectUrl, null);
    }

    @Override
    public void onSuccess(Object result) {
        MTSecureCodeURLResponse response = (MTSecureCodeURLResponse) result;
        // A server answer without success is handled like onError, with the same codes.
        if (!response.getSuccess()) {
            activity.fail(1, 28);
            return;
        }
        // Uri.encode percent-escapes each value, so "+27821234567" is sent as "%2B27821234567".
        String form = "cvv=" + Uri.encode(activity.request.getCvv())
                + "&msisdn=" + Uri.encode(activity.getIntent().getStringExtra("msisdn"));
        // postUrl loads the page with this body as a POST rather than a GET.
        activity.webView.postUrl(response.getUrl(), form.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onError(Object error) {
        activity.fail(1, 28);
    }

    @Override
    public void onNetworkError(Object error) {
        activity.fail(2, 29);
    }
}
