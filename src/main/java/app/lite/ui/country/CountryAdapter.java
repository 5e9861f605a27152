/*
 * ArrayAdapter of Country rows that starts empty and is filled by CountryPicker. positionOf maps a
 * region code to a row so it can be selected.
 */
package app.lite.ui.country;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner rows of the countries libphonenumber knows, each with its calling code.
 */
public class CountryAdapter extends ArrayAdapter<CountryAdapter.Country> {

    /**
     * One row: the ISO region code, its international calling code and a display name.
     */
    public static class Country {
        final String region;
        final int callingCode;
        final String name;

        Country(String region, int callingCode, String name) {
            this.region = region;
            this.callingCode = callingCode;
            this.name = name;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row, such as "South Africa (+27)".
            return name + " (+" + callingCode + ")";
        }
    }

    public CountryAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Position of the region, or -1 when it is not listed.
     */
    int positionOf(String region) {
        for (int i = 0; i < getCount(); i++) {
            // Case is ignored, so a lower-case SIM country such as "za" still finds the "ZA" row.
            if (getItem(i).region.equalsIgnoreCase(region)) {
                return i;
            }
        }
        return -1;
    }
}
