/*
 * Data flows both ways. onItemSelected writes the chosen calling code into the field, and
 * onNumberTyped (called by MsisdnTextWatcher) moves the spinner to match the typed prefix. The
 * adapter is empty until onPostExecute runs, so until then positionOf returns -1 and typing moves
 * nothing. getPhoneNumber reads the field at any time.
 */
package app.lite.ui.country;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Joins the country spinner and the number field. The field holds the number with its country
 * code and without "+". execute() fills the countries off the UI thread, then selects the
 * suggested number's country, or else the SIM's, and puts the suggested number in the field.
 */
public class CountryPicker extends AsyncTask<Void, Void, List<CountryAdapter.Country>>
        implements AdapterView.OnItemSelectedListener {

    private final Context context;
    private final CountryAdapter adapter;
    private final Spinner spinner;
    private final EditText field;
    private final String suggested;
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    public CountryPicker(Context context, CountryAdapter adapter, Spinner spinner, EditText field, String suggested) {
        this.context = context;
        this.adapter = adapter;
        this.spinner = spinner;
        this.field = field;
        this.suggested = suggested;
    }

    @Override
    protected List<CountryAdapter.Country> doInBackground(Void... args) {
        // Runs off the UI thread, so it only builds a list. The adapter is touched later, in
        // onPostExecute.
        List<CountryAdapter.Country> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            // Names come from the device's default locale, so the sorted order follows the user's
            // language.
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new CountryAdapter.Country(region, phoneUtil.getCountryCodeForRegion(region), name));
        }
        Collections.sort(countries, new Comparator<CountryAdapter.Country>() {
            @Override
            public int compare(CountryAdapter.Country a, CountryAdapter.Country b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return countries;
    }

    @Override
    protected void onPostExecute(List<CountryAdapter.Country> countries) {
        adapter.addAll(countries);
        String region = null;
        if (suggested != null) {
            try {
                // With a null default region, the suggestion must start with "+" and a country
                // code. Otherwise parsing throws and the SIM country is used instead.
                Phonenumber.PhoneNumber number = phoneUtil.parse(suggested, null);
                region = phoneUtil.getRegionCodeForNumber(number);
                // The calling code then the national number, with no "+": "+27 82 123 4567"
                // becomes "27821234567".
                field.setText(number.getCountryCode() + "" + number.getNationalNumber());
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        if (region == null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager leaves the region null, so no row is selected.
            region = manager == null ? null : manager.getSimCountryIso();
        }
        int position = region == null ? -1 : adapter.positionOf(region);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    /**
     * Selecting a country puts its calling code in the field, unless the number there already
     * starts with it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String code = String.valueOf(adapter.getItem(position).callingCode);
        // A field holding "27821234567" keeps its number when code 27 is selected. Selecting 44
        // replaces it with "44", and the cursor goes after the code.
        if (!field.getText().toString().startsWith(code)) {
            field.setText(code);
            field.setSelection(code.length());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Selects the country whose calling code the typed digits start with. A country already
     * selected with that code stays (+1 is shared by several).
     */
    void onNumberTyped(String text) {
        String digits = text.replaceAll("[^\\d]", "");
        // Calling codes are one to three digits, and the shortest prefix with a known region wins.
        // For "4477..." the loop tries 4, which libphonenumber maps to its unknown region "ZZ",
        // then 44.
        for (int length = 1; length <= Math.min(3, digits.length()); length++) {
            int code = Integer.parseInt(digits.substring(0, length));
            String region = phoneUtil.getRegionCodeForCountryCode(code);
            if (!"ZZ".equals(region)) {
                CountryAdapter.Country selected = (CountryAdapter.Country) spinner.getSelectedItem();
                int position = adapter.positionOf(region);
                // Two cases leave the spinner alone but still end the search: a region missing
                // from the adapter, or a selection already on this code.
                if ((selected == null || selected.callingCode != code) && position >= 0) {
                    spinner.setSelection(position);
                }
                return;
            }
        }
    }

    /**
     * The entered number in E.164 ("+27821234567"), or null when it is not a valid number.
     */
    public String getPhoneNumber() {
        try {
            // Non-digits are stripped and "+" is added, so the text parses as international with
            // no default region. An empty field ends in NumberParseException, and null is
            // returned.
            Phonenumber.PhoneNumber number = phoneUtil.parse("+" + field.getText().toString().replaceAll("[^\\d]", ""), null);
            // Parsing alone accepts numbers of the wrong length. isValidNumber checks them against
            // the region's numbering rules.
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            // not a number
        }
        return null;
    }
}
