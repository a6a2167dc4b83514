/*
 * Stand-in for Google Maps' Marker: kept by the GoogleMap stand-in until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapa;
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> mapa, MarkerOptions options) {
        this.mapa = mapa;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Here visible just means not yet removed; the real marker keeps a separate visibility flag.
     */
    public boolean isVisible() {
        return mapa.contains(this);
    }

    public void remove() {
        mapa.remove(this);
    }
}
