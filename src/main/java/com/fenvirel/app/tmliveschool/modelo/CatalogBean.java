/*
 * A parcelable pair of id and description. Gson reads the description from the JSON key
 * "description", and the parcel carries the id first, then the text.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Item de catálogo (id y descripción), como el estado de un servicio o el origen de un mensaje.
 */
public class CatalogBean implements Parcelable {
    private long id;
    @SerializedName("description")
    private String descripcion;

    public CatalogBean() {
    }

    public CatalogBean(long id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public long getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Reads in the exact order writeToParcel writes, the long before the string; changing only one
     * side shifts every later value.
     */
    protected CatalogBean(Parcel in) {
        id = in.readLong();
        descripcion = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<CatalogBean> CREATOR = new Creator<CatalogBean>() {
        @Override
        public CatalogBean createFromParcel(Parcel in) {
            return new CatalogBean(in);
        }

        @Override
        public CatalogBean[] newArray(int size) {
            return new CatalogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(descripcion);
    }
}
