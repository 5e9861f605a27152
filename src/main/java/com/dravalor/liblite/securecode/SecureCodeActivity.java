/*
 * onCreate builds a WebView with SecureCodeWebClient and starts CodeAsyncTask with
 * SecureCodeUrlTask, which loads the page. The web client calls complete when the redirect URL
 * comes up. fail, complete and onBackPressed each set a result and then finish.
 */
package com.dravalor.liblite.securecode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import app.endpoints.UrlProvider;
import app.nix.NixClient;
import app.payments.core.messages.Responses.MTCodeResponse;
import com.dravalor.liblite.internal.CodeAsyncTask;

/**
 * Shows the card issuer's secure-code (3-D Secure) page and answers request 11: result 2 with
 * responseBean, amount and mustValidate once the page sends the WebView to the redirect URL,
 * 1 with ERR and LOC when the page's URL can't be had, 3 on back. The static fields are set by
 * the payment dialog before it starts this activity.
 */
public class SecureCodeActivity extends Activity {
    /**
     * These must be set before launch: onCreate dereferences codeResponse and environment at once,
     * and SecureCodeUrlTask uses wallet.
     */
    public static MTCodeResponse codeResponse;
    public static NixClient wallet;
    public static UrlProvider environment;

    /**
     * SecureCodeUrlTask and SecureCodeWebClient, in this package, read these fields directly.
     */
    WebView webView;
    SecureCodeBean request;
    String redirectUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = (SecureCodeBean) getIntent().getSerializableExtra("responseBean");
        // One URL serves both ends. It is sent to the server as the return address, and
        // SecureCodeWebClient matches it by prefix.
        redirectUrl = environment.getBaseUrl() + "/securecode/return";
        setTitle(codeResponse.getPaymentDetails().getMerchantName());
        webView = new WebView(this);
        webView.setWebViewClient(new SecureCodeWebClient(this));
        setContentView(webView);
        new CodeAsyncTask(new SecureCodeUrlTask(this)).execute();
    }

    void fail(int err, int loc) {
        Intent data = new Intent();
        data.putExtra("ERR", err);
        data.putExtra("LOC", loc);
        setResult(1, data);
        finish();
    }

    /**
     * Reads the page's outcome from the redirect URL's query.
     */
    void complete(Uri redirect) {
        // Query values missing from the URL come back null and are stored as null.
        SecureCodeResponse response = new SecureCodeResponse();
        response.setTransactionId(redirect.getQueryParameter("transactionId"));
        response.setCode(redirect.getQueryParameter("code"));
        response.setOperatorId(redirect.getQueryParameter("operatorId"));
        // The card id from the starting Intent's bean goes back as the reference.
        response.setReference(request.getCardId());
        Intent data = new Intent();
        data.putExtra("responseBean", response);
        // amount and mustValidate pass through unchanged from the starting Intent; mustValidate
        // defaults to false.
        data.putExtra("amount", getIntent().getStringExtra("amount"));
        data.putExtra("mustValidate", getIntent().getBooleanExtra("mustValidate", false));
        setResult(2, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish here ends the activity after the result is
        // set.
        setResult(3, new Intent());
        finish();
    }
}
