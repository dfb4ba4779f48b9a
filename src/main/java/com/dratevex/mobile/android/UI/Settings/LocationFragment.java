package com.dratevex.mobile.android.UI.Settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.UserLocationChangeTransaction;

/**
 * Map fragment that lets the user set their location
 */
public class LocationFragment extends SupportMapFragment {
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        User user = UserManager.getCurrentUser();

        // Retrieve location from user info
        Float latitude = (user == null) ? null : user.getLatitude();
        Float longitude = (user == null) ? null : user.getLongitude();

        // getMap can return null. In that case there is no camera move, no marker and no
        // listeners, so the user cannot set a location.
        GoogleMap map = this.getMap();
        if (map != null) {
            // A coordinate of exactly 0 is treated like a missing one. No marker is placed, and
            // the map keeps its default camera.
            if (latitude != null && latitude != 0 && longitude != null && longitude != 0) {
                LatLng latLng = new LatLng(latitude, longitude);
                // Center the map to the user location
                final float defaultZoomLevel = 13;
                // Zoom level 13 is used when centering on the stored location.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoomLevel));

                // Set the location marker on the map
                this.setMarker(latLng);
            }
            map.setOnMapClickListener(this.mapClickListener);
            map.setOnMarkerDragListener(this.markerDragListener);
        }
    }

    // Used to set the marker on the map
    private void setMarker(LatLng latLng) {
        Resources resources = this.getResources();

        GoogleMap map = this.getMap();
        if (map != null) {
            // Clear the map
            map.clear();
            // Add the marker to the map
            Marker marker = map.addMarker(new MarkerOptions()
                    .title(resources.getString(R.string.location_marker_title))
                    .snippet(resources.getString(R.string.location_marker_snippet))
                    .draggable(true)
                    .position(latLng));
            // Show the marker info window
            marker.showInfoWindow();
        }
    }

    // Transmits the marker location using an update user transaction
    private void transmitLocation(LatLng latLng) {
        // The map's double coordinates are narrowed to float for the transaction, so some
        // precision is lost.
        UserLocationChangeTransaction transaction = new UserLocationChangeTransaction(
                UserManager.getCurrentUser(), (float) latLng.latitude, (float) latLng.longitude);
        transaction.commit();
    }

    // Manage the Marker drag event
    private GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {

        @Override
        public void onMarkerDragStart(Marker marker) {
        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Only the final position is sent when dragging stops. Positions during the drag are
            // not transmitted.
            LatLng latLng = marker.getPosition();
            transmitLocation(latLng);
        }
    };

    // Manage the map click event
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
            // The marker moves first so the map shows the new point, then the same point is
            // transmitted.
            setMarker(latLng);
            transmitLocation(latLng);
        }
    };
}
