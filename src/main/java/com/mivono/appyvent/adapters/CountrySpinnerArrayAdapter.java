/*
 * Adapts a list of Country objects to rows showing flag, name and phone prefix, and at
 * construction builds a lookup from prefix to country so callers can go from a dialling code back
 * to its country. getView reuses a recycled row when one is given and fills its three views from
 * the item at that position.
 */
package com.mivono.appyvent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.Country;
import com.mivono.appyvent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Country list for the phone prefix picker: each row shows the flag, the name and the prefix.
 */
public class CountrySpinnerArrayAdapter extends ArrayAdapter<Country> {

    /**
     * The row layout inflated for new rows; it must contain iv_country_row_flag,
     * tv_country_row_name and tv_country_row_prefix, since getView casts and sets each of them
     * without a null check.
     */
    private final int mLayoutResourceId;
    // countries by phone prefix; a prefix shared by several countries keeps the last of them
    private final HashMap<String, Country> mCountriesMap = new HashMap<>();

    public CountrySpinnerArrayAdapter(Context context, int layoutResourceId, ArrayList<Country> countries) {
        super(context, layoutResourceId, countries);
        mLayoutResourceId = layoutResourceId;
        // The map is filled only here, so countries added to the adapter later are not in it.
        for (Country country : countries) {
            mCountriesMap.put(country.getPrefix(), country);
        }
    }

    public Country getCountry(int position) {
        return getItem(position);
    }

    public HashMap<String, Country> getCountriesMap() {
        return mCountriesMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        Country country = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_country_row_flag)).setImageDrawable(country.getCountryFlag());
        ((TextView) convertView.findViewById(R.id.tv_country_row_name)).setText(country.getmCountryName());
        ((TextView) convertView.findViewById(R.id.tv_country_row_prefix)).setText(country.getPrefix());
        return convertView;
    }
}
