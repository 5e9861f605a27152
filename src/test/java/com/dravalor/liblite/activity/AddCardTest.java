/*
 * Walks a newly registered user through AddCardDialog against the seeded server. It covers number
 * formatting, local and server-side rejections, the extra fields that particular card prefixes
 * demand, and relinking through MsisdnDialog a card held under another number. Success is judged
 * by the payment dialog's spinner selecting a card with the expected last four digits. The helpers
 * submit a card and wait, pick the spinner's last entry to add another card, and read the selected
 * card's digits.
 */
package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.dialog.AddCardDialog;
import app.card.dialog.CardPaymentDialog;
import app.card.dialog.MsisdnDialog;
import app.lite.card.R;
import com.dravalor.liblite.internal.CardItem;

/** Adding a card (job 7): number entry, BIN rules, link and relink. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest extends FlowTestBase {


    /** Submits a card and waits until the dialog is done with it (overlay hidden again or gone). */
    private static void submit(AddCardDialog dialog, String number, String holder) {
        type(dialog, R.id.cardNumber, number);
        type(dialog, R.id.cardHolderName, holder);
        ((EditText) dialog.getView().findViewById(R.id.cardNumber)).setError(null);
        // The card number's error was cleared first, so any error read afterwards comes from this
        // submission. The wait ends on either outcome: the dialog gone after success, or its
        // loading overlay hidden after a refusal.
        click(dialog, R.id.proceed);
        waitUntil("the card handled", () -> !dialog.isAdded()
                || dialog.getView().findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
    }

    /**
     * The spinner's selected entry is a CardItem whose option gives the last four digits the tests
     * compare.
     */
    private static String selectedDigits(CardPaymentDialog payment) {
        Spinner cards = payment.getView().findViewById(R.id.cards);
        return ((CardItem) cards.getSelectedItem()).getOption().getLastDigits();
    }

    private static AddCardDialog addAnother(LibLiteActivity activity) {
        // The spinner's last entry opens AddCardDialog, so selecting it starts another card.
        Spinner cards = dialog(activity, CardPaymentDialog.class).getView().findViewById(R.id.cards);
        cards.setSelection(cards.getCount() - 1);
        return dialog(activity, AddCardDialog.class);
    }

    @Test
    public void userWithNoCardAddsOneAndReachesThePaymentDialog() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, NEW_USER);
        AddCardDialog addCard = dialog(activity, AddCardDialog.class);
        type(addCard, R.id.cardNumber, "4111110000000013");
        // The field groups the digits in fours as they are typed.
        assertEquals("4111 1100 0000 0013", ((EditText) addCard.getView().findViewById(R.id.cardNumber)).getText().toString());
        type(addCard, R.id.cardHolderName, "Ann Person");
        click(addCard, R.id.proceed);
        assertEquals("0013", selectedDigits(dialog(activity, CardPaymentDialog.class)));
    }

    @Test
    public void cardNumberAndHolderAreChecked() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, NEW_USER);
        AddCardDialog addCard = dialog(activity, AddCardDialog.class);
        // This number differs from the accepted one only in its last digit and is refused as an
        // invalid card number.
        submit(addCard, "4111110000000014", "Ann Person");
        assertEquals(activity.getString(R.string.err_invalid_card_number), error(addCard, R.id.cardNumber));
        type(addCard, R.id.cardNumber, "4111110000000013");
        type(addCard, R.id.cardHolderName, "An");
        // The holder check needs no wait: a two-letter name is refused at once with the
        // holder-name error, while the number now passes.
        click(addCard, R.id.proceed);
        assertEquals(activity.getString(R.string.err_invalid_card_holder_name), error(addCard, R.id.cardHolderName));
        // This prefix is refused as unsupported; the next number is refused by the server as a
        // link failure.
        submit(addCard, "6011000000000004", "Ann Person");
        assertEquals(activity.getString(R.string.err_card_not_supported), error(addCard, R.id.cardNumber));
        submit(addCard, "4111110000000039", "Ann Person");
        assertEquals(activity.getString(R.string.err_linking_card), error(addCard, R.id.cardNumber));
    }

    @Test
    public void binRulesAskForTheirFields() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, NEW_USER);
        AddCardDialog addCard = dialog(activity, AddCardDialog.class);
        // A number starting with 51 asks for an expiry first. The field turns the typed "1299"
        // into "12/99", and the resubmitted card is added.
        submit(addCard, "5100000000000008", "Ann Person");
        assertEquals(activity.getString(R.string.err_invalid_expiry), error(addCard, R.id.exp_date));
        type(addCard, R.id.exp_date, "1299");
        assertEquals("12/99", ((EditText) addCard.getView().findViewById(R.id.exp_date)).getText().toString());
        submit(addCard, "5100000000000008", "Ann Person");
        assertEquals("0008", selectedDigits(dialog(activity, CardPaymentDialog.class)));

        addCard = addAnother(activity);
        submit(addCard, "5200000000000007", "Ann Person");
        // A number starting with 52 asks for a date of birth instead.
        assertEquals(activity.getString(R.string.err_enter_dob), error(addCard, R.id.dateOfBirth));
        type(addCard, R.id.dateOfBirth, "01/01/1990");
        submit(addCard, "5200000000000007", "Ann Person");
        assertEquals("0007", selectedDigits(dialog(activity, CardPaymentDialog.class)));

        addCard = addAnother(activity);
        submit(addCard, "5300000000000006", "Ann Person");
        // A number starting with 53 first reveals the account fields and keeps the dialog open;
        // submitting again completes the link.
        assertEquals(View.VISIBLE, addCard.getView().findViewById(R.id.cardAccountLayout).getVisibility());
        assertTrue(addCard.isAdded());
        submit(addCard, "5300000000000006", "Ann Person");
        assertEquals("0006", selectedDigits(dialog(activity, CardPaymentDialog.class)));
    }

    @Test
    public void cardOfAnotherNumberIsRelinkedWithTheOwnersNumber() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, NEW_USER);
        submit(dialog(activity, AddCardDialog.class), "4111110000000021", "Ann Person");
        // Backing out of the relink dialog returns to AddCardDialog, where the same number reopens
        // it.
        dialog(activity, MsisdnDialog.class).getDialog().onBackPressed();

        submit(dialog(activity, AddCardDialog.class), "4111110000000021", "Ann Person");
        MsisdnDialog relink = dialog(activity, MsisdnDialog.class);
        type(relink, R.id.msisdn, "123");
        click(relink, R.id.proceed);
        // A number that is too short is refused locally with this fixed text.
        assertEquals("Enter a valid mobile number", error(relink, R.id.msisdn));
        // Two refusals come from the server: another number that cannot take the card, and the
        // owner's own number, which gets a different error.
        for (String[] attempt : new String[][]{{"27821234567", activity.getString(R.string.err_msisdn_relink_fail)},
                {OWNER.substring(1), activity.getString(R.string.err_msisdn_relink_again)}}) {
            type(relink, R.id.msisdn, attempt[0]);
            ((EditText) relink.getView().findViewById(R.id.msisdn)).setError(null);
            // The error is cleared before each click, so the wait below notices only the new one.
            click(relink, R.id.proceed);
            waitUntil("the relink refused", () -> error(relink, R.id.msisdn) != null);
            assertEquals(attempt[1], error(relink, R.id.msisdn));
        }
        // A third number is accepted: the card is added and selected, and the relink dialog is
        // gone.
        type(relink, R.id.msisdn, "27820000002");
        click(relink, R.id.proceed);
        assertEquals("0021", selectedDigits(dialog(activity, CardPaymentDialog.class)));
        assertFalse("relink dialog still added", relink.isAdded());
    }
}
