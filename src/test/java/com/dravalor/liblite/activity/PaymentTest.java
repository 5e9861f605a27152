/*
 * Pays codes through CardPaymentDialog and checks the validation of amount, CVV and PIN and the
 * result each outcome produces. Each test reaches the dialog with paymentScreen, picks a card with
 * select and a predicate from method, fills fields with type and taps proceed. assertPaid then
 * checks the result code and a numeric OUT_TX_REFERENCE. Code 1001 pays a fixed amount, 1002 asks
 * for a typed amount and 1008 ends pending. One test swaps the wallet's HttpClient so receipt
 * polling stays empty while the shadowed clock is advanced.
 */
package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.card.dialog.CardPaymentDialog;
import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;
import app.payments.core.nix.http.HttpClient;
import app.payments.core.nix.http.HttpResponse;
import com.dravalor.liblite.internal.UrlConnectionHttpClient;

/** Paying without a PIN (job 8) and with one (job 9). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends FlowTestBase {


    private static void assertPaid(LibLiteActivity activity, int resultCode) {
        assertResult(activity, resultCode);
        // Both result codes used with this helper, 3 and 2 for pending, must carry a reference
        // made only of digits.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("OUT_TX_REFERENCE").matches("\\d+"));
    }

    @Test
    public void cardWithoutPinPaysTheFixedAmount() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        select(payment, method(CardOption.Method.CNP));
        type(payment, R.id.cvvBox, "123");
        click(payment, R.id.proceed);
        assertPaid(activity, 3);
    }

    @Test
    public void cardWithPinPaysATypedAmount() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1002"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        EditText amount = payment.getView().findViewById(R.id.amountInput);
        // Each digit appended shifts in from the cents side: 1 gives 0.01, then 12 gives 0.12,
        // then 123 gives 1.23.
        for (String[] step : new String[][]{{"1", "0.01"}, {"2", "0.12"}, {"3", "1.23"}}) {
            amount.append(step[0]);
            assertEquals(step[1], amount.getText().toString());
        }
        select(payment, method(CardOption.Method.AMT));
        type(payment, R.id.pin, "4321");
        click(payment, R.id.proceed);
        assertPaid(activity, 3);
    }

    @Test
    public void amountCvvAndPinAreChecked() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1002"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        select(payment, method(CardOption.Method.CNP));
        // Proceeding with an empty amount on code 1002 sets err_valid_amount on the amount field.
        click(payment, R.id.proceed);
        assertEquals(activity.getString(R.string.err_valid_amount), error(payment, R.id.amountInput));
        // Typing 0 is formatted as 0.00, which still fails the amount check; the error is cleared
        // first so the next assertion proves it was set again.
        type(payment, R.id.amountInput, "0");
        assertEquals("0.00", ((EditText) payment.getView().findViewById(R.id.amountInput)).getText().toString());
        ((EditText) payment.getView().findViewById(R.id.amountInput)).setError(null);
        click(payment, R.id.proceed);
        assertEquals(activity.getString(R.string.err_valid_amount), error(payment, R.id.amountInput));

        type(payment, R.id.amountInput, "500");
        // With a valid amount, a two-digit CVV fails with err_cvv_missing.
        type(payment, R.id.cvvBox, "12");
        click(payment, R.id.proceed);
        assertEquals(activity.getString(R.string.err_cvv_missing), error(payment, R.id.cvvBox));

        select(payment, method(CardOption.Method.AMT));
        // On the PIN card a three-digit PIN fails with err_enter_pin.
        type(payment, R.id.pin, "432");
        click(payment, R.id.proceed);
        assertEquals(activity.getString(R.string.err_enter_pin), error(payment, R.id.pin));
    }

    @Test
    public void wrongPinEndsWithError3At16() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        select(payment, method(CardOption.Method.AMT));
        type(payment, R.id.pin, "1111");
        click(payment, R.id.proceed);
        assertError(activity, 3, 16);
    }

    @Test
    @Config(instrumentedPackages = "app.card.dialog")
    public void receiptThatNeverComesEndsPendingAfterThreeMinutes() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        // Every request except the receipt polls still goes to the real client, so only the
        // receipt comes back as status 200 with an empty body.
        HttpClient real = new UrlConnectionHttpClient();
        HttpResponse noReceipt = new HttpResponse();
        noReceipt.statusCode = 200;
        noReceipt.body = new byte[0];
        // The wallet's httpClient field is replaced by reflection, leaving the rest of the flow
        // unchanged.
        ReflectionHelpers.setField(activity.getWallet(), "httpClient",
                (HttpClient) (url, body) -> url.contains("/receipt/poll/") ? noReceipt : real.post(url, body));
        select(payment, method(CardOption.Method.CNP));
        type(payment, R.id.cvvBox, "123");
        click(payment, R.id.proceed);
        // Each check moves the clock on one minute; the activity finishes pending once polling
        // gives up.
        waitUntil("the polling to stop", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            return activity.isFinishing();
        });
        assertPaid(activity, 2);
    }

    @Test
    public void declinedReceiptEndsPendingWithTheReference() throws Exception {
        // Code 1008 gets a declined receipt, which still ends with result 2 and a reference.
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1008"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        select(payment, method(CardOption.Method.CNP));
        type(payment, R.id.cvvBox, "123");
        click(payment, R.id.proceed);
        assertPaid(activity, 2);
    }
}
