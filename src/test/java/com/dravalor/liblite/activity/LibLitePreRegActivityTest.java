/*
 * Drives LibLitePreRegActivity, which registers the device and makes sure a card exists without
 * paying, and checks the result it finishes with. launchPreReg reuses payIntent with no code and
 * retargets it at the pre-registration activity. assertRegistered expects result code 6 and a
 * given OUT_SILENT_REGISTRATION flag. Launches within one test share saved state, so a launch
 * after registering finishes silently.
 */
package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.card.dialog.AddCardDialog;
import app.card.dialog.ConfirmDialog;
import app.card.dialog.ForcedTermsDialog;
import app.card.dialog.MsisdnDialog2;
import app.lite.card.R;

/** Pre-registration (job 13). */
@RunWith(RobolectricTestRunner.class)
public class LibLitePreRegActivityTest extends FlowTestBase {

    private static LibLitePreRegActivity launchPreReg() {
        Intent intent = payIntent(null);
        // setClass retargets the intent built for LibLiteActivity while keeping all its extras.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LibLitePreRegActivity.class);
        return launch(LibLitePreRegActivity.class, intent);
    }

    private static void assertRegistered(LibLitePreRegActivity activity, boolean silent) {
        assertResult(activity, 6);
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails instead of passing by accident.
        assertEquals(silent, shadowOf(activity).getResultIntent().getBooleanExtra("OUT_SILENT_REGISTRATION", !silent));
    }

    @Test
    public void newDeviceRegistersAndAddsACard() throws Exception {
        LibLitePreRegActivity activity = launchPreReg();
        // Registering NEW_USER leads to AddCardDialog, and the activity finishes non-silently only
        // after the card is added.
        register(activity, NEW_USER);
        AddCardDialog addCard = dialog(activity, AddCardDialog.class);
        type(addCard, R.id.cardNumber, "4111110000000013");
        type(addCard, R.id.cardHolderName, "Ann Person");
        click(addCard, R.id.proceed);
        assertRegistered(activity, false);
    }

    @Test
    public void registeredDeviceWithCardsEndsSilently() throws Exception {
        LibLitePreRegActivity first = launchPreReg();
        // OWNER already has cards, so registering finishes at once without the add-card step.
        register(first, OWNER);
        assertRegistered(first, false);

        // A second launch after registration shows no dialogs and reports silent true.
        assertRegistered(launchPreReg(), true);

        // New terms must be accepted first, yet the launch still counts as silent.
        standIn.publishTerms(2);
        LibLitePreRegActivity afterNewTerms = launchPreReg();
        click(dialog(afterNewTerms, ForcedTermsDialog.class), R.id.proceed);
        assertRegistered(afterNewTerms, true);
    }

    @Test
    public void backOnTheAddCardDialogEndsAtLocation1() throws Exception {
        LibLitePreRegActivity activity = launchPreReg();
        register(activity, NEW_USER);
        // Back on AddCardDialog finishes with result code 1 and OUT_LOCATION 1.
        dialog(activity, AddCardDialog.class).getDialog().onBackPressed();
        assertResult(activity, 1);
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("OUT_LOCATION", 0));
    }

    @Test
    public void rootedDeviceIsWarnedFirst() {
        // As in the payment flow, test-keys tags bring up the ConfirmDialog warning before the
        // number dialog.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        LibLitePreRegActivity activity = launchPreReg();
        click(dialog(activity, ConfirmDialog.class), R.id.proceed);
        dialog(activity, MsisdnDialog2.class);
    }
}
