/*
 * Holds one map point tied to a camera: optional point and camera ids, latitude, longitude and a
 * type string, and parcels them for Android. The LatLng constructor marks a point that has no ids
 * yet with -1, while the no-argument constructor leaves the ids null.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PuntoCamaraBean implements Parcelable {

    /**
     * Boxed so they can be null; writeToParcel turns null into 0, so a null id comes back as 0
     * after a round trip, not null.
     */
    private Long puntoCamaraId;
    private Long camaraId;
    private double lat;
    private double lng;
    private String tipo;

    public Long getPuntoCamaraId() {
        return puntoCamaraId;
    }

    public void setPuntoCamaraId(Long puntoCamaraId) {
        this.puntoCamaraId = puntoCamaraId;
    }

    public Long getCamaraId() {
        return camaraId;
    }

    public void setCamaraId(Long camaraId) {
        this.camaraId = camaraId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Copies the coordinates and sets both ids to -1; tipo stays null.
     */
    public PuntoCamaraBean(LatLng coordenadas) {
        this.lat = coordenadas.latitude;
        this.lng = coordenadas.longitude;
        this.camaraId = -1L;
        this.puntoCamaraId = -1L;
    }

    public PuntoCamaraBean() {

    }

    protected PuntoCamaraBean(Parcel in) {
        puntoCamaraId = in.readLong();
        camaraId = in.readLong();
        lat = in.readDouble();
        lng = in.readDouble();
        tipo = in.readString();
    }

    public static final Creator<PuntoCamaraBean> CREATOR = new Creator<PuntoCamaraBean>() {
        @Override
        public PuntoCamaraBean createFromParcel(Parcel in) {
            return new PuntoCamaraBean(in);
        }

        @Override
        public PuntoCamaraBean[] newArray(int size) {
            return new PuntoCamaraBean[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ids are written even when null so the positional read in the Parcel constructor always finds
     * two longs before the doubles. Nothing is written when dest is null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            if (puntoCamaraId != null)
                dest.writeLong(puntoCamaraId);
            else
                dest.writeLong(0);

            if (camaraId != null)
                dest.writeLong(camaraId);
            else
                dest.writeLong(0);

            dest.writeDouble(lat);
            dest.writeDouble(lng);
            dest.writeString(tipo);
        }

    }
}
