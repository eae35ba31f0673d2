/*
 * Stand-in for Google Maps (Play services), whose renderer can't run here: only the members the app
 * calls. The "map" is a plain list: one clickable row per marker, showing the marker's title.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(view);
        return view;
    }

    /** Hands the map over once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            getViewLifecycleOwnerLiveData().observe(this, owner -> callback.onMapReady(map));
        }
    }
}
