package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.card.dialog.CardPaymentDialog;
import app.card.dialog.ConfirmDialog;
import app.card.dialog.ForcedTermsDialog;
import app.card.dialog.MessageDialog;
import app.card.dialog.MsisdnDialog2;
import app.lite.card.R;

/** Launch checks, session start and the state kept between launches. */
@RunWith(RobolectricTestRunner.class)
public class LibLiteActivityTest extends FlowTestBase {

    @Test
    public void newDeviceRegistersAndReachesThePaymentScreen() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, OWNER);
        // Registration has to finish before the payment dialog exists, so register runs before
        // dialog looks it up.
        CardPaymentDialog payment = dialog(activity, CardPaymentDialog.class);
        // Reads the merchant label and card spinner straight from the dialog's layout ids,
        // checking that what the session returned for code 1001 reached the views.
        assertEquals("Corner Cafe", ((TextView) payment.getView().findViewById(R.id.merchant)).getText().toString());
        assertEquals(7, ((Spinner) payment.getView().findViewById(R.id.cards)).getCount());
    }

    @Test
    public void secondLaunchIsNotAskedToRegister() throws Exception {
        LibLiteActivity first = launch(LibLiteActivity.class, payIntent("1001"));
        register(first, OWNER);
        // Waiting for the payment dialog on the first launch makes sure registration completed and
        // the number was stored before the second launch starts.
        dialog(first, CardPaymentDialog.class);

        LibLiteActivity second = launch(LibLiteActivity.class, payIntent("1001"));
        dialog(second, CardPaymentDialog.class);
        // No MsisdnDialog2 fragment may exist on the second launch, which shows the stored
        // registration was used instead of asking again.
        assertTrue(second.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MsisdnDialog2));
        // The stored number is OWNER without its first character, the same form that is typed into
        // the number field in the registration tests.
        assertEquals(OWNER.substring(1), second.getSavedMsisdn());
    }

    @Test
    public void sessionFailuresEndTheLaunch() {
        android.content.Intent unknownKey = payIntent("1001");
        unknownKey.putExtra("IN_API_KEY", "NOT-A-MERCHANT");
        assertError(launch(LibLiteActivity.class, unknownKey), 6, 26);

        standIn.stop();
        assertError(launch(LibLiteActivity.class, payIntent("1001")), 2, 10);
    }

    @Test
    public void changedTermsAreAcceptedBeforeTheCodeLookup() throws Exception {
        LibLiteActivity first = launch(LibLiteActivity.class, payIntent("1001"));
        register(first, OWNER);
        dialog(first, CardPaymentDialog.class);
        // Publishing terms version 2 after a full registration makes the next launch show
        // ForcedTermsDialog before it reaches the payment screen.
        standIn.publishTerms(2);

        LibLiteActivity second = launch(LibLiteActivity.class, payIntent("1001"));
        click(dialog(second, ForcedTermsDialog.class), R.id.proceed);
        dialog(second, CardPaymentDialog.class);
    }

    @Test
    public void missingExtrasEndTheLaunch() {
        android.content.Intent noKey = payIntent("1001");
        // Without IN_API_KEY the launch ends with 6, 2, while a null code from payIntent(null)
        // gives a separate pair, 5, 1.
        noKey.removeExtra("IN_API_KEY");
        assertError(launch(LibLiteActivity.class, noKey), 6, 2);
        assertError(launch(LibLiteActivity.class, payIntent(null)), 5, 1);
    }

    @Test
    public void permissionsAreAskedForFirst() {
        // Denying READ_PHONE_STATE makes the activity show an explanatory MessageDialog before it
        // requests permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

        LibLiteActivity granted = launch(LibLiteActivity.class, payIntent("1001"));
        click(dialog(granted, MessageDialog.class), R.id.proceed);
        // The request is checked for code 1754, and the results are then fed in by hand with that
        // same code instead of through a system prompt.
        assertEquals(1754, shadowOf(granted).getLastRequestedPermission().requestCode);
        // Both grants let the flow go on to number registration.
        granted.onRequestPermissionsResult(1754, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        dialog(granted, MsisdnDialog2.class);

        LibLiteActivity denied = launch(LibLiteActivity.class, payIntent("1001"));
        click(dialog(denied, MessageDialog.class), R.id.proceed);
        // One denial out of the two permissions ends the launch with 8, 2.
        denied.onRequestPermissionsResult(1754, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertError(denied, 8, 2);

        LibLiteActivity oneResult = launch(LibLiteActivity.class, payIntent("1001"));
        // A result array holding only one of the two permissions also ends with 8, 2, even though
        // the explanation dialog was never proceeded.
        oneResult.onRequestPermissionsResult(1754, new String[]{permissions[1]}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertError(oneResult, 8, 2);
    }

    @Test
    public void rootedDeviceIsWarnedFirst() {
        // Build.TAGS set to test-keys marks the device as rooted for the activity, so a
        // ConfirmDialog warning comes before anything else.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");

        LibLiteActivity proceeded = launch(LibLiteActivity.class, payIntent("1001"));
        click(dialog(proceeded, ConfirmDialog.class), R.id.proceed);
        dialog(proceeded, MsisdnDialog2.class);

        LibLiteActivity declined = launch(LibLiteActivity.class, payIntent("1001"));
        // Going back on the warning finishes with result code 1 and OUT_LOCATION 5, while
        // proceeding continues to registration like an ordinary device.
        dialog(declined, ConfirmDialog.class).getDialog().onBackPressed();
        assertResult(declined, 1);
        assertEquals(5, shadowOf(declined).getResultIntent().getIntExtra("OUT_LOCATION", 0));
    }
}
