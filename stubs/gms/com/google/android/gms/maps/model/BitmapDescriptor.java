/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, from a resource id or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final int recursoId;
    public final Bitmap bitmap;

    BitmapDescriptor(int recursoId, Bitmap bitmap) {
        this.recursoId = recursoId;
        this.bitmap = bitmap;
    }
}
