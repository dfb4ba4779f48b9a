// Stand-in for Google Play Services' com.google.android.gms.maps.SupportMapFragment
// (play-services-maps, not available here): a support Fragment showing the stand-in GoogleMap's
// plain view; getMap() returns that map once the view is created, else null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
