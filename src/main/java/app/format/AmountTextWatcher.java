/*
 * Rewrites an amount EditText after every edit so it holds only the digits, read as cents with two
 * decimals, and keeps the cursor at the end.
 */
package app.format;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.BigInteger;

public class AmountTextWatcher implements TextWatcher {

    private final EditText amountInput;

    /**
     * True only while afterTextChanged is replacing the text itself.
     */
    private boolean formatting;

    public AmountTextWatcher(EditText amountInput) {
        this.amountInput = amountInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below re-enters this method; the flag makes the nested call return at once.
        if (formatting) {
            return;
        }
        // Digits shift in from the right as cents, so "1", "12", "123" show "0.01", "0.12",
        // "1.23". An entry with no digits left stays empty.
        String digits = s.toString().replaceAll("[^\\d]", "");
        // The scale of 2 divides the digits by 100, and BigInteger drops leading zeros. Deleting
        // the last character of "1.23" leaves "1.2", whose digits "12" show as "0.12".
        String amount = digits.length() == 0 ? "" : new BigDecimal(new BigInteger(digits), 2).toPlainString();
        formatting = true;
        s.replace(0, s.length(), amount);
        // The cursor goes to the end, where the next digit shifts in.
        amountInput.setSelection(s.length());
        formatting = false;
    }

}
