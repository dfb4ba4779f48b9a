/*
 * Latitude and longitude as boxed Floats. Each can be null on its own, and nothing here ties the
 * two together, so one may be set without the other.
 */
package com.dratevex.mobile.android.Model;

/**
 * The user's position as sent to the server. Boxed, so null clears the location; the body is
 * sent with every field included.
 */
public class UserLocationInformation {
    protected Float latitude;

    protected Float longitude;

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }
}
