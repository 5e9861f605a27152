/*
 * Runs the whole pay-a-code journey the way a merchant app would, building the launch intent by
 * hand from IN_API_KEY, IN_CODE and IN_SYSTEM. It then registers, enters a CVV, pays and prints
 * the screens reached, the result code and OUT_TX_REFERENCE. It uses FlowTestBase's static helpers
 * instead of extending it and asserts nothing, so it works as a printed walkthrough against an
 * already running payment API.
 */
package com.dravalor.liblite.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.dialog.CardPaymentDialog;
import app.lite.card.R;

/**
 * The README's example of a merchant app's part, against a running payment API stand-in:
 * mvn -q test -Dtest=MerchantAppExample -Dliblite.test.url=http://127.0.0.1:8089/nix
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {

    @Test
    public void payACode() throws Exception {
        // prepareDevice is called directly because this class does not extend FlowTestBase.
        FlowTestBase.prepareDevice();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LibLiteActivity.class);
        intent.putExtra("IN_API_KEY", "MERCHANT-KEY-1");
        intent.putExtra("IN_CODE", "1001");
        intent.putExtra("IN_SYSTEM", "TEST");
        LibLiteActivity activity = FlowTestBase.launch(LibLiteActivity.class, intent);

        // dialog is also what waits for the number screen here; the print only shows which screen
        // was reached.
        System.out.println("Screen reached: " + FlowTestBase.dialog(activity, app.card.dialog.MsisdnDialog2.class).getClass().getSimpleName());
        FlowTestBase.register(activity, "+27820000001");
        CardPaymentDialog payment = FlowTestBase.dialog(activity, CardPaymentDialog.class);
        System.out.println("Screen reached: " + payment.getClass().getSimpleName());

        ((EditText) payment.getView().findViewById(R.id.cvvBox)).setText("123");
        payment.getView().findViewById(R.id.proceed).performClick();
        // Waits for the payment to finish so the result intent is there to read.
        FlowTestBase.waitForResult(activity);
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("Result " + shadowOf(activity).getResultCode() + ", OUT_TX_REFERENCE "
                + result.getStringExtra("OUT_TX_REFERENCE"));
    }
}
