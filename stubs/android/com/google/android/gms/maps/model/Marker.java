// Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker
// (play-services-maps, not available here): a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
