package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Where a note was made: latitude and longitude in degrees, and altitude in metres when known.
 * {@link #EMPTY} stands for no place.
 */
public class Position implements Serializable {
    public static final Position EMPTY = new Position(Double.NaN, Double.NaN, null);

    private final double latitude;
    private final double longitude;
    @Nullable
    private final Double altitude;

    public Position(double latitude, double longitude, @Nullable Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Position(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    public static Position fromLocation(@Nullable Location location) {
        if (location == null) {
            return EMPTY;
        }
        return new Position(location.getLatitude(), location.getLongitude(), location.hasAltitude() ? location.getAltitude() : null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Nullable
    public Double getAltitude() {
        return altitude;
    }

    /** A real place: both coordinates known and within their ranges. */
    public boolean isValid() {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /** Puts the place into a note row; notes and linked_notes name these columns alike. */
    public void addToValues(ContentValues values, boolean linked) {
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("altitude", altitude);
    }
}
