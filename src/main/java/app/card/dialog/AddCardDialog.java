/*
 * Collects a new card's number, holder name, expiry and date of birth in a dialog that is not
 * cancelable and whose window is marked secure. On proceed, onClick checks the number with a Luhn
 * checksum and the holder name length, then shows the loading overlay and starts a BinLookupTask
 * with the digits-only number. The input fields are bound only in onCreateView, so onClick relies
 * on the view having been created first. Back presses go to the CardDismissAction set in
 * onCreateDialog.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import app.lite.card.R;
import app.format.CardNumberWatcher;
import app.format.DobTextWatcher;
import app.format.SlashTextWatcher;
import app.payments.core.nix.model.CardAddRequest;

import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to collect card details and add the card.
 */
public class AddCardDialog extends LibLiteDialogFragment implements OnClickListener {

    Spinner cardAccountSpinner;

    /**
     * Bound in onCreateView; stays null until the view exists, so onClick and the validators
     * cannot run before that.
     */
    EditText cardNumberInput = null;

    EditText expiryDateInput = null;

    EditText cardHolderInput = null;

    View cardAccountLayout;

    View loadingOverlay;

    EditText dateOfBirthInput;

    /**
     * Set through setCompletionListener; nothing in this class reads it, so the tasks started here
     * receive the dialog itself.
     */
    ResultListener completionListener;

    /**
     * Wraps a CardLinkTask for the given request in a CodeAsyncTask and starts it, handing the
     * task this dialog.
     */
    void addCard(CardAddRequest request) {
        new CodeAsyncTask(new CardLinkTask(this, request)).execute();
    }

    /**
     * Receives the number already stripped to digits by onClick; the dialog is passed to
     * BinLookupTask together with it.
     */
    private void validateCard(String cardNumber) {
        new CodeAsyncTask(new BinLookupTask(this, cardNumber)).execute();
    }

    /**
     * Converts dd/MM/yyyy to yyyyMMdd, or returns null when the length is not 10 or parsing fails.
     * For example, "05/03/1990" becomes "19900305", while "5/3/1990" (8 characters) returns null
     * before parsing.
     */
    final String toApiDate(String dobString) {
        if (dobString.length() != 10) {
            return null;
        }
        try {
            SimpleDateFormat uiFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Strict parsing rejects impossible dates such as 31/02/1990 instead of rolling them
            // into the next month.
            uiFormat.setLenient(false);
            Date date = uiFormat.parse(dobString);
            SimpleDateFormat internalFormat = new SimpleDateFormat("yyyyMMdd");
            return internalFormat.format(date);
        } catch (ParseException invalidDate) {
            return null;
        }
    }

    /**
     * Expects MM/YY in exactly 5 characters. The month comes from characters 0–1 and the year from
     * 3–4; the character between them is not checked.
     */
    final boolean isValidExpiry(String expiry) {
        if (expiry.length() != 5) {
            return false;
        } else {
            try {
                int month = Integer.parseInt(expiry.substring(0, 2));
                int year = Integer.parseInt(expiry.substring(3, 5));
                if (month < 1 || month > 12) {
                    return false;
                }

                // Expiry years have two digits, so the current year is reduced modulo 100 before
                // comparing.
                int now = Calendar.getInstance().get(Calendar.YEAR);
                int current = now % 100;
                // Calendar.MONTH counts from 0, so 1 is added to match the 1–12 range of the
                // input.
                int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
                thisMonth = thisMonth + 1;
                if (year < current) {
                    return false;
                } else if (year == current) {
                    return month >= thisMonth;
                }

                return true;
            } catch (NumberFormatException ne) {
                return false;
            }
        }
    }

    /**
     * Luhn check: non-digits are removed, at least 14 digits are required, and every second digit
     * from the right is doubled. Take "4111 1111 1111 1111": the doubled digits give 7×2 plus 8 =
     * 22, and the rest give 8, so the total is 30, which passes.
     */
    private boolean isValidCardNumber(String cardNumber) {
        cardNumber = cardNumber.replaceAll("[^\\d]", "");
        if (cardNumber.length() < 14) {
            return false;
        }
        int total = 0;
        boolean doDouble = false;
        for (int i = cardNumber.length() - 1; i >= 0; --i) {
            int digit = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (doDouble) {
                digit = digit * 2;
                if (digit > 9) {
                    // For a doubled value of 10–18, (d % 10) + 1 equals d − 9; for example, 16
                    // becomes 7.
                    digit = (digit % 10) + 1;
                }
            }
            total += digit;
            doDouble = !doDouble;
        }
        return total % 10 == 0;
    }

    public void setCompletionListener(ResultListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in order, and only the first failing one gets an error and focus. The
        // holder name needs at least 3 characters.
        if (v.getId() == R.id.proceed) {
            if (!isValidCardNumber(cardNumberInput.getText().toString())) {
                cardNumberInput.setError(getString(R.string.err_invalid_card_number));
                cardNumberInput.requestFocus();
            } else if (cardHolderInput.length() < 3) {
                cardHolderInput.setError(getString(R.string.err_invalid_card_holder_name));
                cardHolderInput.requestFocus();
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                // Applies the same digit-only cleanup as isValidCardNumber, so the lookup receives
                // no separators.
                validateCard(cardNumberInput.getText().toString().replaceAll("[^\\d]", ""));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses run CardDismissAction; it is registered before the base class builds the
        // dialog.
        setBackAction(new CardDismissAction(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // FLAG_SECURE keeps the card details out of screenshots and the recent-apps preview.
        // getDialog() is already set at this point, because onCreateDialog runs earlier.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View layout = inflater.inflate(R.layout.liblite_add_card, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        this.loadingOverlay = layout.findViewById(R.id.loadingOverlay);
        this.dateOfBirthInput = (EditText) layout.findViewById(R.id.dateOfBirth);
        this.dateOfBirthInput.addTextChangedListener(new DobTextWatcher());
        this.cardHolderInput = (EditText) layout.findViewById(R.id.cardHolderName);
        this.expiryDateInput = (EditText) layout.findViewById(R.id.exp_date);
        this.expiryDateInput.addTextChangedListener(new SlashTextWatcher());
        this.cardNumberInput = (EditText) layout.findViewById(R.id.cardNumber);
        this.cardNumberInput.addTextChangedListener(new CardNumberWatcher());
        this.cardAccountSpinner = (Spinner) layout.findViewById(R.id.cardAccount);
        this.cardAccountLayout = layout.findViewById(R.id.cardAccountLayout);
        return layout;
    }
}
