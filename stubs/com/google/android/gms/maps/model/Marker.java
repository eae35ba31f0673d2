/* Stand-in for Google Maps (Play services), whose renderer can't run here: only the members the app calls. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final LatLng position;
    private Object tag;

    public Marker(String title, LatLng position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
