/*
 * Collects a phone number with a country selector and starts an SMS code request for it.
 * onCreateView wires the spinner, a CountryPicker and a text watcher together and starts the
 * picker. Tapping proceed reads the combined number from the picker, stores the raw field text as
 * the default number and runs SmsRequestTask. That task reads hash, onDone, msisdnField and
 * loadingOverlay from this dialog, so setHash and setOnDone only take effect if called before
 * proceed is tapped. Back dismisses the dialog and ends the activity through MsisdnDismissAction.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.lite.card.R;
import app.lite.ui.country.CountryAdapter;
import app.lite.ui.country.CountryPicker;
import app.lite.ui.country.MsisdnTextWatcher;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class MsisdnDialog2 extends LibLiteDialogFragment implements View.OnClickListener {
    EditText msisdnField;
    View loadingOverlay;
    private CountryPicker countryPicker;
    /**
     * Passed on to the OTP dialog that SmsRequestTask opens once the SMS has been sent.
     */
    Runnable onDone;
    /**
     * A non-empty value makes SmsRequestTask call sendSms instead of requestSmsCode and turns on
     * auto-read in the OTP dialog.
     */
    String hash;

    private void submitMsisdn(String msisdn) {
        new CodeAsyncTask(new SmsRequestTask(this, msisdn)).execute();
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.proceed) {
            String msisdn = countryPicker.getPhoneNumber();
            // A null number from the picker is taken as invalid input: the field shows an error
            // and no request is sent.
            if (msisdn == null) {
                msisdnField.setError(getString(R.string.err_enter_valid_msisdn));
                msisdnField.requestFocus();
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                // The saved default is the field's own text, not the number the picker built from
                // it.
                getLiteActivity().setDefaultMsisdn(msisdnField.getText().toString());
                getLiteActivity().hideKeyboard();
                submitMsisdn(msisdn);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new MsisdnDismissAction(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.liblite_register, container);
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView8)).setMovementMethod(LinkMovementMethod.getInstance());

        msisdnField = (EditText) view.findViewById(R.id.msisdn);

        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        Spinner picker = (Spinner) view.findViewById(R.id.countrySelector);
        CountryAdapter countryAdapter = new CountryAdapter(getActivity());

        // Built before the spinner listener and the text watcher, both of which forward to it.
        countryPicker = new CountryPicker(getActivity(), countryAdapter, picker, msisdnField, getLiteActivity().getSuggestedMsisdn());

        picker.setAdapter(countryAdapter);
        picker.setOnItemSelectedListener(countryPicker);

        msisdnField.addTextChangedListener(new MsisdnTextWatcher(countryPicker));

        countryPicker.execute();

        return view;
    }
}
