/*
 * Inserts a slash after every two characters as the user types, for text up to 16 characters long.
 */
package app.format;

import android.text.Editable;
import android.text.TextWatcher;

public class SlashTextWatcher implements TextWatcher {

    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag stops the inserts from re-entering this method. Example: "123456" becomes
        // "12/3456", then "12/34/56", as the index steps 2, 5, 8.
        if (formatting) {
            return;
        }
        if (s.length() > 16) {
            return;
        }
        formatting = true;
        for (int i = 2; i < s.length(); i+=3) {
            if (s.toString().charAt(i) != '/') {
                s.insert(i, "/");
            }
        }
        formatting = false;
    }

}
