/*
 * Stand-in for Google Maps' PolylineOptions.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    float width;
    int color;
    boolean geodesic;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Kept only; nothing here draws geodesic segments.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
