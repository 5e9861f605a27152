/*
 * Drives the date-of-birth unlock far enough to show ValidateDobDialog. It then hands
 * CardListLoader an empty card list through a DobValidateCallback bound to that dialog and
 * activity, and checks that the dialog is removed.
 */
package app.card.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lite.card.R;
import app.payments.core.messages.Responses.MTCardList;
import com.dravalor.liblite.activity.FlowTestBase;
import com.dravalor.liblite.activity.LibLiteActivity;

/** The date-of-birth unlock's fallback that reloads the card list after a validation error (job 11). */
@RunWith(RobolectricTestRunner.class)
public class CardListLoaderTest extends FlowTestBase {

    @Test
    public void anEmptyReloadedListOnlyDismissesTheDialog() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        select(paymentScreen(activity, OWNER), validation("DOB"));
        click(dialog(activity, CardPaymentDialog.class), R.id.unlockCard);
        ValidateDobDialog dobDialog = dialog(activity, ValidateDobDialog.class);
        // The loader is built and fed here directly rather than through a request, so the empty
        // default MTCardList is the only list it sees.
        new CardListLoader(new DobValidateCallback(dobDialog, activity, "1985-03-07"))
                .onCardsLoaded(MTCardList.getDefaultInstance());
        // Idling the main looper runs the work queued on the main thread, such as the dialog's
        // removal; without it, isAdded could still be true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dobDialog.isAdded());
    }
}
