package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.card.dialog.CardPaymentDialog;
import app.card.dialog.ForcedTermsDialog;
import app.card.dialog.MsisdnDialog2;
import app.card.dialog.OtpDialog;
import app.lite.card.R;

/** SMS registration (job 4) and forced terms (job 5). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends FlowTestBase {


    @Test
    public void codeReadFromTheSmsRetrieverGoesOnWithoutTyping() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Intent intent = payIntent("1001");
        intent.putExtra("HASH", "FA+9qCX9VSu");
        LibLiteActivity activity = launch(LibLiteActivity.class, intent);
        MsisdnDialog2 numberDialog = dialog(activity, MsisdnDialog2.class);
        type(numberDialog, R.id.msisdn, OWNER.substring(1));
        click(numberDialog, R.id.proceed);
        dialog(activity, OtpDialog.class);

        String sms = lastSms(OWNER);
        assertTrue(sms.endsWith("FA+9qCX9VSu"));
        // The broadcast is what the SMS Retriever API delivers, a success Status plus the message
        // text; the activity takes the code from it and proceeds without any typing.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        retrieved.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        activity.sendBroadcast(retrieved);
        dialog(activity, CardPaymentDialog.class);
        assertNoCodeDialog(activity);
    }

    @Test
    public void numberAndCodeAreChecked() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        MsisdnDialog2 numberDialog = dialog(activity, MsisdnDialog2.class);
        // Four digits are too short for a number and produce err_enter_valid_msisdn.
        type(numberDialog, R.id.msisdn, "2782");
        click(numberDialog, R.id.proceed);
        assertEquals(activity.getString(R.string.err_enter_valid_msisdn), error(numberDialog, R.id.msisdn));

        type(numberDialog, R.id.msisdn, OWNER.substring(1));
        click(numberDialog, R.id.proceed);
        OtpDialog otpDialog = dialog(activity, OtpDialog.class);
        // A four-digit code is rejected with err_invalid_otp.
        type(otpDialog, R.id.otp, "1234");
        click(otpDialog, R.id.proceed);
        assertEquals(activity.getString(R.string.err_invalid_otp), error(otpDialog, R.id.otp));

        // Picks a five-digit code that differs from the real one: 00000, or 11111 when the sent
        // code happens to be 00000.
        String wrong = smsCode(OWNER).equals("00000") ? "11111" : "00000";
        type(otpDialog, R.id.otp, wrong);
        ((EditText) otpDialog.getView().findViewById(R.id.otp)).setError(null);
        click(otpDialog, R.id.proceed);
        // The loading overlay returning to GONE marks the end of each request, so the next tap
        // does not land while one is still in flight.
        waitUntil("INVALID", () -> error(otpDialog, R.id.otp) != null
                && otpDialog.getView().findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        click(otpDialog, R.id.proceed);
        waitUntil("second INVALID", () -> otpDialog.getView().findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        // The third wrong code ends the flow with 4, 13.
        click(otpDialog, R.id.proceed);
        assertError(activity, 4, 13);
    }

    @Test
    public void backOnEachDialogEndsTheFlow() throws Exception {
        LibLiteActivity onNumber = launch(LibLiteActivity.class, payIntent("1001"));
        // Back on the number dialog gives OUT_LOCATION 4 and on the code dialog 3; back on forced
        // terms ends with the pair 9, 1 instead.
        dialog(onNumber, MsisdnDialog2.class).getDialog().onBackPressed();
        assertResult(onNumber, 1);
        assertEquals(4, shadowOf(onNumber).getResultIntent().getIntExtra("OUT_LOCATION", 0));

        LibLiteActivity onCode = launch(LibLiteActivity.class, payIntent("1001"));
        MsisdnDialog2 numberDialog = dialog(onCode, MsisdnDialog2.class);
        type(numberDialog, R.id.msisdn, OWNER.substring(1));
        click(numberDialog, R.id.proceed);
        dialog(onCode, OtpDialog.class).getDialog().onBackPressed();
        assertResult(onCode, 1);
        assertEquals(3, shadowOf(onCode).getResultIntent().getIntExtra("OUT_LOCATION", 0));

        LibLiteActivity registered = launch(LibLiteActivity.class, payIntent("1001"));
        register(registered, OWNER);
        dialog(registered, CardPaymentDialog.class);
        // Terms version 2 is published after a full registration so the following launch shows
        // ForcedTermsDialog.
        standIn.publishTerms(2);
        LibLiteActivity onTerms = launch(LibLiteActivity.class, payIntent("1001"));
        dialog(onTerms, ForcedTermsDialog.class).getDialog().onBackPressed();
        assertError(onTerms, 9, 1);
    }

    @Test
    public void numberIsSavedPerSystem() throws Exception {
        LibLiteActivity test = launch(LibLiteActivity.class, payIntent("1001"));
        register(test, OWNER);
        dialog(test, CardPaymentDialog.class);
        assertNoCodeDialog(test);
        assertEquals(OWNER.substring(1), test.getSavedMsisdn());

        Intent liveIntent = payIntent(null);
        // Without IN_SYSTEM the saved number is null, so the number stored under the system
        // payIntent sets does not carry over.
        liveIntent.removeExtra("IN_SYSTEM");
        LibLiteActivity live = launch(LibLiteActivity.class, liveIntent);
        assertNull(live.getSavedMsisdn());
    }

    /** Once the next screen shows, the code-entry dialog is closed. */
    @SuppressWarnings("deprecation")
    private static void assertNoCodeDialog(LibLiteActivity activity) {
        // Fragments may stay in the manager's list, so isAdded is what decides whether the code
        // dialog is still shown.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            assertFalse("OtpDialog still added", fragment instanceof OtpDialog && fragment.isAdded());
        }
    }
}
