/*
 * A parcelable map point with latitude, longitude and a time value, written and read as two
 * doubles followed by one long.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Punto de una ruta; hora en milisegundos desde la época.
 */
public class UbicacionBean implements Parcelable {
    private double latitud;
    private double longitud;
    private long hora;

    public UbicacionBean() {
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public long getHora() {
        return hora;
    }

    /**
     * The read order double, double, long must match writeToParcel; otherwise latitude and
     * longitude swap or are misread.
     */
    protected UbicacionBean(Parcel in) {
        latitud = in.readDouble();
        longitud = in.readDouble();
        hora = in.readLong();
    }

    /**
     * The static creator Android looks up by name to rebuild points; ServicioBean also passes it
     * to read lists of them.
     */
    public static final Creator<UbicacionBean> CREATOR = new Creator<UbicacionBean>() {
        @Override
        public UbicacionBean createFromParcel(Parcel in) {
            return new UbicacionBean(in);
        }

        @Override
        public UbicacionBean[] newArray(int size) {
            return new UbicacionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeLong(hora);
    }
}
