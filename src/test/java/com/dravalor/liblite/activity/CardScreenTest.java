/*
 * Checks CardPaymentDialog for the owner's seeded cards. It covers which inputs each payment
 * method and validation type shows, unlocking SIMPLE and DOB cards, and removing a card from its
 * spinner row, plus the codes that end the activity without a payment. Unlocking and removal are
 * confirmed through the activity's card list rather than the views, by waiting until the list
 * reflects the change.
 */
package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.dialog.AddCardDialog;
import app.card.dialog.CardPaymentDialog;
import app.card.dialog.MessageDialog;
import app.card.dialog.RemoveCardDialog;
import app.card.dialog.ValidateDobDialog;
import app.card.dialog.ValidateSimpleDialog;
import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;

/** Code lookup (job 6), the payment dialog's card kinds, unlocking (job 11) and removing (job 12) a card. */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest extends FlowTestBase {

    private static int visibility(CardPaymentDialog payment, int id) {
        return payment.getView().findViewById(id).getVisibility();
    }

    /**
     * True once the activity's current card list holds this card marked validated; the list is
     * read afresh on each wait pass.
     */
    private static boolean validated(LibLiteActivity activity, long cardId) {
        return activity.getCardList().getCardOptionsList().stream().anyMatch(c -> c.getCardId() == cardId && c.getValidated());
    }

    @Test
    public void codesThatCannotBePaidEndCancelled() throws Exception {
        // Registers the device once on a payable code. The later launches are not registered
        // again, and each is expected to finish with result code 5.
        paymentScreen(launch(LibLiteActivity.class, payIntent("1001")), OWNER);
        for (String code : new String[]{"9999", "1003", "1004", "1005", "1006", "1007"}) {
            assertResult(launch(LibLiteActivity.class, payIntent(code)), 5);
        }
    }

    @Test
    public void userWithoutCardsIsAskedToAddOne() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        // A user with no cards goes straight to AddCardDialog after registering.
        register(activity, NEW_USER);
        dialog(activity, AddCardDialog.class);
    }

    @Test
    public void selectedCardDecidesTheInputs() throws Exception {
        CardPaymentDialog payment = paymentScreen(launch(LibLiteActivity.class, payIntent("1001")), OWNER);
        // The test warning is shown, and the amount is the one the seeded code carries.
        assertEquals(View.VISIBLE, visibility(payment, R.id.testWarning));
        assertEquals("25.00", ((TextView) payment.getView().findViewById(R.id.amount)).getText().toString());

        // method() also requires validation type NONE, so these selections show the effect of the
        // method alone.
        select(payment, method(CardOption.Method.CNP));
        assertEquals(View.GONE, visibility(payment, R.id.pin));
        assertEquals(View.VISIBLE, visibility(payment, R.id.cvv));
        select(payment, method(CardOption.Method.AMT));
        assertEquals(View.VISIBLE, visibility(payment, R.id.pin));
        assertEquals(View.GONE, visibility(payment, R.id.cvv));
        // A SIMPLE card hides proceed and offers unlock instead, while a 3DS card can be paid
        // directly with a CVV.
        select(payment, validation("SIMPLE"));
        assertEquals(View.GONE, visibility(payment, R.id.proceed));
        assertEquals(View.VISIBLE, visibility(payment, R.id.unlockCard));
        select(payment, validation("3DS"));
        assertEquals(View.VISIBLE, visibility(payment, R.id.proceed));
        assertEquals(View.VISIBLE, visibility(payment, R.id.cvv));
        assertEquals(View.GONE, visibility(payment, R.id.pin));
    }

    @Test
    public void simpleCardIsUnlocked() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        CardOption card = select(payment, validation("SIMPLE"));
        click(payment, R.id.unlockCard);
        // Backing out of the unlock dialog returns to the payment dialog, where the card must be
        // selected again.
        dialog(activity, ValidateSimpleDialog.class).getDialog().onBackPressed();

        payment = dialog(activity, CardPaymentDialog.class);
        select(payment, validation("SIMPLE"));
        click(payment, R.id.unlockCard);
        // Confirming needs no input; the validated flag is then awaited in the activity's card
        // list.
        click(dialog(activity, ValidateSimpleDialog.class), R.id.proceed);
        waitUntil("the card validated", () -> validated(activity, card.getCardId()));
        dialog(activity, CardPaymentDialog.class);
    }

    @Test
    public void dobCardIsUnlockedWithTheHoldersDate() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        CardOption card = select(payment, validation("DOB"));
        click(payment, R.id.unlockCard);
        ValidateDobDialog dobDialog = dialog(activity, ValidateDobDialog.class);
        // An impossible day is refused locally with the enter-date error.
        type(dobDialog, R.id.dateOfBirth, "31/02/1985");
        click(dobDialog, R.id.proceed);
        assertEquals(activity.getString(R.string.err_enter_dob),
                ((EditText) dobDialog.getView().findViewById(R.id.dateOfBirth)).getError().toString());

        // A valid date that does not match the holder's is refused by the server and reported in a
        // MessageDialog. Dismissing that dialog returns to payment with the card still locked.
        type(dobDialog, R.id.dateOfBirth, "01/01/1990");
        click(dobDialog, R.id.proceed);
        MessageDialog mismatch = dialog(activity, MessageDialog.class);
        assertEquals(activity.getString(R.string.err_invalid_validate_dob),
                ((TextView) mismatch.getView().findViewById(R.id.textView)).getText().toString());
        click(mismatch, R.id.proceed);
        payment = dialog(activity, CardPaymentDialog.class);
        assertFalse(validated(activity, card.getCardId()));

        select(payment, validation("DOB"));
        click(payment, R.id.unlockCard);
        dobDialog = dialog(activity, ValidateDobDialog.class);
        // The matching date unlocks the card.
        type(dobDialog, R.id.dateOfBirth, "07/03/1985");
        click(dobDialog, R.id.proceed);
        waitUntil("the card validated", () -> validated(activity, card.getCardId()));
    }

    @Test
    public void removedCardLeavesTheList() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        CardPaymentDialog payment = paymentScreen(activity, OWNER);
        CardOption card = select(payment, method(CardOption.Method.CNP));
        Spinner cards = payment.getView().findViewById(R.id.cards);
        // Builds the drop-down row for the selected card with a throwaway parent, so that the
        // row's remove button can be clicked.
        View row = cards.getAdapter().getDropDownView(cards.getSelectedItemPosition(), null, new FrameLayout(activity));
        row.findViewById(R.id.removeCardButton).performClick();
        // Backing out keeps the card; the card is then selected again and the removal confirmed.
        dialog(activity, RemoveCardDialog.class).getDialog().onBackPressed();

        payment = dialog(activity, CardPaymentDialog.class);
        select(payment, method(CardOption.Method.CNP));
        cards = payment.getView().findViewById(R.id.cards);
        row = cards.getAdapter().getDropDownView(cards.getSelectedItemPosition(), null, new FrameLayout(activity));
        row.findViewById(R.id.removeCardButton).performClick();
        click(dialog(activity, RemoveCardDialog.class), R.id.proceed);
        // The test expects five cards left after the removal, none of them carrying the removed
        // id.
        waitUntil("the list without the card", () -> activity.getCardList().getCardOptionsCount() == 5);
        assertTrue(activity.getCardList().getCardOptionsList().stream().noneMatch(c -> c.getCardId() == card.getCardId()));
        dialog(activity, CardPaymentDialog.class);
    }
}
