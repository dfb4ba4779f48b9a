// Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker
// (play-services-maps, not available here): a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    /**
     * Only sets a flag in this stub, whereas Google Maps also draws the marker's info window on
     * the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
