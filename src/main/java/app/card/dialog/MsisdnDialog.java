/*
 * Collects a mobile number through a country spinner and number field, then sends it with a
 * pending card-add request to relink the card in the background. The callback, msisdnInput and
 * loadingOverlay are package-visible because RelinkTask and CancelAction read them. RelinkTask
 * reports success through callback.onAccept and writes errors to the input, while CancelAction
 * calls onReject on back.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import app.lite.card.R;
import app.lite.ui.country.CountryAdapter;
import app.lite.ui.country.CountryPicker;
import app.lite.ui.country.MsisdnTextWatcher;
import app.payments.core.nix.model.CardAddRequest;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Asks for a mobile number to relink a card. setCardAddRequest and setCallback must be called
 * before proceed or back is used.
 */
public class MsisdnDialog extends LibLiteDialogFragment implements View.OnClickListener {

    EditText msisdnInput;
    View loadingOverlay;
    private CountryPicker countryPicker;
    private Spinner countrySpinner;
    private CountryAdapter countryAdapter;
    private CardAddRequest cardAddRequest;
    ResultListener callback;

    /**
     * Runs RelinkTask through CodeAsyncTask; the task writes the number into this same
     * CardAddRequest object before linking.
     */
    private void relinkMsisdn(String msisdn, CardAddRequest cardAddRequest) {
        new CodeAsyncTask(new RelinkTask(this, cardAddRequest, msisdn)).execute();
    }

    public void setCardAddRequest(CardAddRequest cardAddRequest) {
        this.cardAddRequest = cardAddRequest;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // A null number from the picker means the entry is not valid; otherwise the loading
        // overlay is shown and stays until RelinkTask reports back.
        if (v.getId() == R.id.proceed) {
            String msisdn = countryPicker.getPhoneNumber();
            if (msisdn == null) {
                msisdnInput.setError("Enter a valid mobile number");
                msisdnInput.requestFocus();
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                getLiteActivity().hideKeyboard();
                relinkMsisdn(msisdn, cardAddRequest);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new CancelAction(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.liblite_msisdn_relink, container);
        // Made non-cancelable; back handling comes from the CancelAction registered in
        // onCreateDialog.
        setCancelable(false);
        rootView.findViewById(R.id.proceed).setOnClickListener(this);
        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);
        msisdnInput = rootView.findViewById(R.id.msisdn);
        countrySpinner = rootView.findViewById(R.id.countrySelector);
        countryAdapter = new CountryAdapter(getActivity());
        // The picker listens to both the country spinner and text changes. It is executed only
        // after both listeners are attached.
        countryPicker = new CountryPicker(getActivity(), countryAdapter, countrySpinner, msisdnInput, null);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countryPicker);
        msisdnInput.addTextChangedListener(new MsisdnTextWatcher(countryPicker));
        countryPicker.execute();
        return rootView;
    }

}
