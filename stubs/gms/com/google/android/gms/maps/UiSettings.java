/*
 * Stand-in for Google Maps' UiSettings.
 */
package com.google.android.gms.maps;

/**
 * Stores flags only; Google Maps also toggles controls.
 */
public final class UiSettings {
    private boolean zoomControls;
    private boolean mapToolbar = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
