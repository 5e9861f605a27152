/*
 * Forwards the field's full text to CountryPicker.onNumberTyped after every edit.
 */
package app.lite.ui.country;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the selected country in step with the number typed.
 */
public class MsisdnTextWatcher implements TextWatcher {

    private final CountryPicker picker;

    public MsisdnTextWatcher(CountryPicker picker) {
        this.picker = picker;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This includes text the picker sets itself in onItemSelected and onPostExecute, if this
        // watcher is on that field.
        picker.onNumberTyped(s.toString());
    }
}
