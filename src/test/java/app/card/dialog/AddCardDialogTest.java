/*
 * Checks two input rules of AddCardDialog directly, without showing the dialog: card expiry
 * strings in MM/YY form, and day/month/year birth dates converted to the compact form sent to the
 * API.
 */
package app.card.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddCardDialogTest {

    /**
     * Calendar.MONTH counts from zero, so one is added, and YEAR % 100 keeps two digits; month
     * index 2 of a year ending in 31 gives "03/31".
     */
    private static String expiry(Calendar date) {
        return String.format("%02d/%02d", date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR) % 100);
    }

    @Test
    public void expiryIsValidThroughItsMonth() {
        AddCardDialog dialog = new AddCardDialog();
        Calendar now = Calendar.getInstance();
        assertTrue(dialog.isValidExpiry(expiry(now)));
        Calendar lastMonth = Calendar.getInstance();
        // Calendar.add rolls the year back when the current month is January, so this is always
        // the month before the current one.
        lastMonth.add(Calendar.MONTH, -1);
        assertFalse(dialog.isValidExpiry(expiry(lastMonth)));
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        assertTrue(dialog.isValidExpiry(expiry(nextYear)));
        // Month 13 fails whatever the year. The unslashed "1299" fails here, although the dialog's
        // field inserts the slash as the user types it.
        assertFalse(dialog.isValidExpiry("13/99"));
        assertFalse(dialog.isValidExpiry("1299"));
    }

    @Test
    public void dateOfBirthIsSentAsYearMonthDay() {
        AddCardDialog dialog = new AddCardDialog();
        // Day and month must be two digits each and are reordered to year, month, day; an
        // impossible day or unpadded input yields null.
        assertEquals("19850307", dialog.toApiDate("07/03/1985"));
        assertNull(dialog.toApiDate("31/02/1990"));
        assertNull(dialog.toApiDate("7/3/1985"));
    }
}
