package com.evernote.location;

import android.content.Context;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * The place name of a note's position: city, state and country, as the note row keeps them.
 * {@link #EMPTY} stands for no address.
 */
public class Address implements Serializable {
    public static final Address EMPTY = new Address(null, null, null);

    public final String mCity;
    public final String mState;
    public final String mCountry;

    public Address(String city, String state, String country) {
        mCity = city;
        mState = state;
        mCountry = country;
    }

    /** An address with at least one part. */
    public boolean isValid() {
        return !TextUtils.isEmpty(mCity) || !TextUtils.isEmpty(mState) || !TextUtils.isEmpty(mCountry);
    }

    /** Whether a lookup found the place: a city and a country to show. */
    public boolean isResolved() {
        return mCity != null && mCountry != null;
    }

    /** Asks the platform geocoder for the place at the coordinates; EMPTY when it knows none. */
    public static Address fromLocation(Context context, double latitude, double longitude) {
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                android.location.Address a = found.get(0);
                return new Address(a.getLocality(), a.getAdminArea(), a.getCountryName());
            }
        } catch (Exception e) {
            // no geocoder service or no network: no address
        }
        return EMPTY;
    }
}
