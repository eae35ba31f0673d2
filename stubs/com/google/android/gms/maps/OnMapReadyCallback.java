/* Stand-in for Google Maps (Play services), whose renderer can't run here: only the members the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
