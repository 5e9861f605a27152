/*
 * Shared harness for the Robolectric flow tests. Each test gets a fresh server from seed data and
 * a prepared device, and launches LibLiteActivity with a payment intent. It then drives the
 * screens by waiting for dialogs, typing into fields and clicking, with waitUntil running the main
 * looper between checks so that background requests and their callbacks complete. Registration
 * reads the one-time code from the server's SMS endpoint, so tests reach the payment dialog
 * without entering codes by hand.
 */
package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.card.dialog.CardPaymentDialog;
import app.lite.card.R;
import app.payments.core.messages.Responses;
import com.dravalor.liblite.internal.CardItem;
import payapi.PaymentApiStandIn;

/**
 * Starts the payment API stand-in for each test and drives the SDK's activities as a merchant
 * app and its user would.
 */
public abstract class FlowTestBase {
    /**
     * Numbers known to the seed data; register strips the leading plus before typing them.
     */
    protected static final String OWNER = "+27820000001";
    protected static final String NEW_USER = "+27820000003";

    protected PaymentApiStandIn standIn;

    /**
     * Port 0 takes any free port. The system property carries the resulting base URL, and lastSms
     * derives the SMS endpoint from it.
     */
    @Before
    public void startStandIn() throws Exception {
        standIn = PaymentApiStandIn.start(0, "stubs/seed.txt");
        System.setProperty("liblite.test.url", "http://127.0.0.1:" + standIn.port() + "/nix");
        prepareDevice();
    }

    /** A device with an id, a release build and the phone and location permissions granted. */
    protected static void prepareDevice() {
        // A fixed ANDROID_ID keeps the device identity the same across launches within a test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Build.TAGS is a static final field, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * A null code leaves IN_CODE out of the intent entirely.
     */
    protected static Intent payIntent(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibLiteActivity.class);
        intent.putExtra("IN_API_KEY", "MERCHANT-KEY-1");
        intent.putExtra("IN_SYSTEM", "TEST");
        if (code != null) {
            intent.putExtra("IN_CODE", code);
        }
        return intent;
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its first
        // dialog can be awaited right away.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds with an AssertionError naming what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs every task queued on the main looper, including results posted by
            // background requests; the condition is checked afterwards so it sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads time to post their results before the
                // next idle pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog of the type to be showing and returns it. */
    @SuppressWarnings("deprecation")
    protected static <D extends DialogFragment> D dialog(Activity activity, Class<D> type) {
        // A one-element array lets the lambda hand back the fragment it found.
        Object[] found = new Object[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // A fragment counts only once its view exists and it is added, so a dismissed
                // dialog still held by the manager is skipped.
                if (type.isInstance(fragment) && fragment.getView() != null && fragment.isAdded()) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    protected static void waitForResult(Activity activity) {
        waitUntil("the activity to finish", activity::isFinishing);
    }

    protected static void assertResult(Activity activity, int resultCode) {
        waitForResult(activity);
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    protected static void assertError(Activity activity, int err, int loc) {
        // Errors end with result code 4. The error and location extras default to -1 when absent,
        // so a missing extra fails unless -1 is expected.
        assertResult(activity, 4);
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(err, data.getIntExtra("OUT_ERROR_CODE", -1));
        assertEquals(loc, data.getIntExtra("OUT_LOCATION", -1));
    }

    protected static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    /** The error an edit field shows, or null. */
    protected static String error(DialogFragment dialog, int id) {
        CharSequence error = ((EditText) dialog.getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static void click(DialogFragment dialog, int id) {
        View view = dialog.getView().findViewById(id);
        // Refuses to click a hidden view, so a test fails where a user could not have tapped.
        assertTrue("view shown", view.isShown());
        view.performClick();
    }

    protected static String lastSms(String msisdn) throws Exception {
        // The SMS endpoint sits beside the base path: "/nix" becomes "/test/sms?msisdn=". Each "+"
        // is escaped as %2B, since a bare plus in a query reads as a space.
        URL url = new URL(System.getProperty("liblite.test.url").replace("/nix", "/test/sms?msisdn=")
                + msisdn.replace("+", "%2B"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    public static String smsCode(String msisdn) throws Exception {
        String sms = lastSms(msisdn);
        assertNotNull(sms);
        // Keeps the first run of five digits. (?s) lets the pattern span line breaks, and a
        // message without five digits comes back unchanged.
        return sms.replaceAll("(?s).*?(\\d{5}).*", "$1");
    }

    /** Registers the device and returns the payment dialog it reaches. */
    protected static CardPaymentDialog paymentScreen(Activity activity, String msisdn) throws Exception {
        register(activity, msisdn);
        return dialog(activity, CardPaymentDialog.class);
    }

    /** Selects the first card that matches and returns it. */
    protected static Responses.CardOption select(CardPaymentDialog payment, Predicate<Responses.CardOption> which) {
        Spinner cards = payment.getView().findViewById(R.id.cards);
        for (int i = 0; i < cards.getCount(); i++) {
            CardItem item = (CardItem) cards.getItemAtPosition(i);
            // Entries with no option are skipped before the predicate is applied.
            if (item.getOption() != null && which.test(item.getOption())) {
                cards.setSelection(i);
                // Idling lets the spinner's selection listener update the dialog before the caller
                // inspects it.
                shadowOf(Looper.getMainLooper()).idle();
                return item.getOption();
            }
        }
        throw new AssertionError("no such card");
    }

    protected static Predicate<Responses.CardOption> method(Responses.CardOption.Method method) {
        // Only cards needing no validation match, so a locked card with the same method is never
        // picked.
        return option -> option.getMethod() == method && option.getValidationType().equals("NONE");
    }

    protected static Predicate<Responses.CardOption> validation(String type) {
        return option -> option.getValidationType().equals(type);
    }

    /** Registers the device by SMS from the number dialog that a new device is shown. */
    protected static void register(Activity activity, String msisdn) throws Exception {
        app.card.dialog.MsisdnDialog2 numberDialog = dialog(activity, app.card.dialog.MsisdnDialog2.class);
        // The number dialog takes the number without its leading plus.
        type(numberDialog, R.id.msisdn, msisdn.substring(1));
        click(numberDialog, R.id.proceed);
        app.card.dialog.OtpDialog otpDialog = dialog(activity, app.card.dialog.OtpDialog.class);
        // The code is fetched from the server's record of what it sent to this number, so register
        // needs the server to be running.
        type(otpDialog, R.id.otp, smsCode(msisdn));
        click(otpDialog, R.id.proceed);
    }
}
