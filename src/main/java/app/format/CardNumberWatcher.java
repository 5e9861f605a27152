/*
 * Groups a card number field's characters in fours by inserting spaces as the user types.
 */
package app.format;

import android.text.Editable;
import android.text.TextWatcher;

public class CardNumberWatcher implements TextWatcher {

    /**
     * True only during this watcher's own inserts.
     */
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each insert re-enters this method; the flag makes the nested call return immediately.
        if (formatting) {
            return;
        }
        // 23 characters is 19 digits plus four spaces. Longer text is not touched.
        if (s.length() > 23) {
            return;
        }
        formatting = true;
        // A space goes at every fifth index (4, 9, 14, ...), so "4111111111111111" becomes
        // "4111 1111 1111 1111".
        for (int i = 4; i < s.length(); i += 5) {
            // s.length() is read again after every insert, so each added space shifts the later
            // characters right and extends the loop.
            if (s.toString().charAt(i) != ' ') {
                s.insert(i, " ");
            }
        }
        formatting = false;
    }

}
