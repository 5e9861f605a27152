/*
 * Asks for the holder's date of birth to unlock a stored card; the prompt shows the card's last
 * digits. Proceed converts the entry to yyyy-MM-dd and either flags the field or shows the overlay
 * and starts DobValidateCallback. setCardOption must come before showing, because onCreateView
 * reads the card option. The completion listener is used by the callbacks and by DobCancelTask on
 * back.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.lite.card.R;
import app.format.DobTextWatcher;
import app.payments.core.messages.Responses.CardOption;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A dialog asking for the card holder's date of birth.
 */
public class ValidateDobDialog extends LibLiteDialogFragment implements OnClickListener {

    private View loadingOverlay;

    private EditText dobInput;

    /**
     * Package-private so that DobValidateCallback can send its card id.
     */
    CardOption cardOption;

    ResultListener completionListener;

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd, or returns null. For example, "05/03/1990" becomes
     * "1990-03-05", while "5/3/1990" fails the 10-character check. Strict parsing rejects
     * "31/02/1990".
     */
    private String toIsoDate(String dobString) {
        if (dobString.length() != 10) {
            return null;
        }
        try {
            SimpleDateFormat uiFormat = new SimpleDateFormat("dd/MM/yyyy");
            uiFormat.setLenient(false);
            Date date = uiFormat.parse(dobString);
            SimpleDateFormat internalFormat = new SimpleDateFormat("yyyy-MM-dd");
            return internalFormat.format(date);
        } catch (ParseException invalidDate) {
            return null;
        }
    }

    private void validateDob(LibLiteActivity activity, String dob) {
        new CodeAsyncTask(new DobValidateCallback(this, activity, dob)).execute();
    }

    public void setCardOption(CardOption cardOption) {
        this.cardOption = cardOption;
    }

    public void setCompletionListener(ResultListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            String dobString = toIsoDate(dobInput.getText().toString());
            if (dobString == null) {
                dobInput.setError(getString(R.string.err_enter_dob));
                dobInput.requestFocus();
                // Keeps the overlay hidden after a failed entry, so the user can correct the
                // field.
                loadingOverlay.setVisibility(View.GONE);
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                // DobValidateCallback receives the converted date, not the typed dd/MM/yyyy text.
                validateDob(getLiteActivity(), dobString);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new DobCancelTask(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View layout = inflater.inflate(R.layout.liblite_card_validate_dob, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        TextView cardLabel = (TextView) layout.findViewById(R.id.textView6);
        // Reads the card option here, so it must be set before the dialog is shown.
        cardLabel.setText(getString(R.string.text_card_unlock_dob, cardOption.getLastDigits()));
        this.dobInput = (EditText) layout.findViewById(R.id.dateOfBirth);
        dobInput.addTextChangedListener(new DobTextWatcher());
        this.loadingOverlay = layout.findViewById(R.id.loadingOverlay);
        return layout;
    }
}
