/*
 * A parcelable vehicle id and plate, written as a long and then a string.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vehículo de un servicio.
 */
public class VehiculoBean implements Parcelable {
    private long vehiculoId;
    private String placa;

    public VehiculoBean() {
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public String getPlaca() {
        return placa;
    }

    /**
     * The read order, long then string, must match writeToParcel.
     */
    protected VehiculoBean(Parcel in) {
        vehiculoId = in.readLong();
        placa = in.readString();
    }

    /**
     * Android rebuilds vehicles through this static creator, including when ServicioBean reads its
     * nested vehicle.
     */
    public static final Creator<VehiculoBean> CREATOR = new Creator<VehiculoBean>() {
        @Override
        public VehiculoBean createFromParcel(Parcel in) {
            return new VehiculoBean(in);
        }

        @Override
        public VehiculoBean[] newArray(int size) {
            return new VehiculoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(vehiculoId);
        dest.writeString(placa);
    }
}
