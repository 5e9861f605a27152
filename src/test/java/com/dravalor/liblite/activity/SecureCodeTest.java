package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import app.card.dialog.CardPaymentDialog;
import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeBean;

/** Paying with 3-D Secure (job 10). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecureCodeTest.ShadowPostingWebView.class)
public class SecureCodeTest extends FlowTestBase {

    /**
     * Set by openPage and read by redirect and the tests; each openPage call replaces both.
     */
    private LibLiteActivity activity;
    private ShadowActivity.IntentForResult started;

    /** Pays with the card from the payment dialog up to the secure-code page, which it returns. */
    private SecureCodeActivity openPage(String code, Predicate<CardOption> card, String cvv) throws Exception {
        activity = launch(LibLiteActivity.class, payIntent(code));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        select(payment, card);
        type(payment, R.id.cvvBox, cvv);
        click(payment, R.id.proceed);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The page is started with request code 11, and its result is later fed back under the
        // same started intent.
        assertEquals(11, started.requestCode);
        return page(started.intent);
    }

    private SecureCodeActivity page(Intent intent) {
        SecureCodeActivity page = Robolectric.buildActivity(SecureCodeActivity.class, intent).setup().get();
        // Waits until the page has either finished at once, as with an unknown card, or posted its
        // URL through the shadow.
        waitUntil("the page loaded", () -> page.isFinishing()
                || postedUrl(page) != null);
        return page;
    }

    /** The WebView renders nothing here: this shadow keeps the URL that the page was posted to. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Set by postUrl; stays null until the page posts.
         */
        String postedUrl;

        /**
         * Replaces the real postUrl, so nothing is loaded and only the URL is kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
        }
    }

    private static WebView webView(SecureCodeActivity page) {
        // The WebView is taken as the first child of the content view, so the page's layout must
        // keep it there.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String postedUrl(SecureCodeActivity page) {
        return ((ShadowPostingWebView) Shadow.extract(webView(page))).postedUrl;
    }

    /** Plays the page's part: confirms it with the CVV and returns where it redirects. */
    private String confirm(SecureCodeActivity page, String cvv) throws Exception {
        String pageUrl = postedUrl(page);
        // The transaction id is everything after tx= in the posted URL, which holds only while tx
        // is its last parameter.
        String tx = pageUrl.substring(pageUrl.indexOf("tx=") + 3);
        // The confirm URL replaces /page and everything after it with /confirm on the same host.
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl.replaceAll("/page.*", "/confirm")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("tx=" + tx + "&cvv=" + cvv).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Hands the redirect to the page's WebView client and the page's result to the payment. */
    private void redirect(SecureCodeActivity page, String location) {
        WebView webView = webView(page);
        // shouldOverrideUrlLoading must return true, meaning the page handled the redirect itself
        // and set its result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        // The page's result code and intent reach the payment activity as if the started activity
        // had finished.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void secureCodeCardPays() throws Exception {
        SecureCodeActivity page = openPage("1001", method(CardOption.Method.SECURE_CODE), "4444");
        redirect(page, confirm(page, "4444"));
        assertResult(activity, 3);
    }

    @Test
    public void threeDSecureCardPaysAndIsValidated() throws Exception {
        SecureCodeActivity page = openPage("1001", validation("3DS"), "333");
        // Choosing the card by validation type 3DS makes the page receive mustValidate as true.
        assertTrue(page.getIntent().getBooleanExtra("mustValidate", false));
        redirect(page, confirm(page, "333"));
        assertResult(activity, 3);

        // A fresh launch reloads the card list, where the 3DS card now shows as validated.
        LibLiteActivity next = launch(LibLiteActivity.class, payIntent("1001"));
        dialog(next, CardPaymentDialog.class);
        assertTrue(next.getCardList().getCardOptionsList().stream()
                .anyMatch(c -> c.getValidationType().equals("3DS") && c.getValidated()));
    }

    @Test
    public void redirectOfAnotherTransactionIsRefused() throws Exception {
        SecureCodeActivity page = openPage("1001", method(CardOption.Method.SECURE_CODE), "4444");
        String location = confirm(page, "4444");
        // Rewriting transactionId in the redirect to another transaction makes the flow refuse it
        // with 3, 19.
        redirect(page, location.replaceAll("transactionId=[^&]*", "transactionId=SC1"));
        assertError(activity, 3, 19);
    }

    @Test
    public void pageThatCannotBeHadOrIsLeftEndsOrReturns() throws Exception {
        SecureCodeActivity left = openPage("1001", method(CardOption.Method.SECURE_CODE), "4444");
        // Back on the page returns code 3, and the payment dialog shows again.
        left.onBackPressed();
        assertEquals(3, shadowOf(left).getResultCode());
        shadowOf(activity).receiveResult(started.intent, 3, shadowOf(left).getResultIntent());
        dialog(activity, CardPaymentDialog.class);

        SecureCodeBean unknownCard = new SecureCodeBean();
        unknownCard.setCardData(99999L);
        unknownCard.setCardData("4444");
        // Copying the started intent keeps its other extras and swaps only responseBean.
        Intent intent = new Intent(started.intent).putExtra("responseBean", unknownCard);
        SecureCodeActivity failed = page(intent);
        assertEquals(1, shadowOf(failed).getResultCode());
        shadowOf(activity).receiveResult(started.intent, 1, shadowOf(failed).getResultIntent());
        assertError(activity, 1, 28);
    }
}
