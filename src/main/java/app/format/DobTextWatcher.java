/*
 * Inserts date slashes as the user types, giving the form DD/MM/YYYY style of two, two and four
 * digits.
 */
package app.format;

import android.text.Editable;
import android.text.TextWatcher;

public class DobTextWatcher implements TextWatcher {

    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag stops the insert calls below from re-entering this method. Slashes go only at
        // indices 2 and 5: "01021990" becomes "01/021990", then "01/02/1990".
        if (formatting) {
            return;
        }
        if (s.length() > 10) {
            return;
        }
        formatting = true;
        for (int i = 2; i < Math.min(s.length(), 7); i+=3) {
            if (s.toString().charAt(i) != '/') {
                s.insert(i, "/");
            }
        }
        formatting = false;
    }

}
