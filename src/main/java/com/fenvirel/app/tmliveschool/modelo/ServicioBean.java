/*
 * Holds one service as parcelable data: ids and texts, driver and passenger, vehicle, start and
 * end points, state and traced path. writeToParcel writes each field in a fixed order, and the
 * Parcel constructor reads them back in that same order, nesting the other parcelable beans. This
 * lets the whole object pass between Android components.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Servicio (ruta) del día de un pasajero, tal como lo entrega el servidor.
 */
public class ServicioBean implements Parcelable {
    public static final String TAG = ServicioBean.class.getSimpleName();
    private long servicioId;
    private String descripcion;
    private String codigo;
    private PersonaBean conductor;
    private PersonaBean pasajero;
    private VehiculoBean vehiculo;
    private UbicacionBean inicio;
    private UbicacionBean fin;
    private CatalogBean estado;
    /**
     * The path points of the route, kept in list order.
     */
    private ArrayList<UbicacionBean> trazado;

    public ServicioBean() {
    }

    public long getServicioId() {
        return servicioId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public PersonaBean getConductor() {
        return conductor;
    }

    /**
     * The only setter in the class.
     */
    public void setConductor(PersonaBean conductor) {
        this.conductor = conductor;
    }

    public PersonaBean getPasajero() {
        return pasajero;
    }

    public VehiculoBean getVehiculo() {
        return vehiculo;
    }

    public UbicacionBean getInicio() {
        return inicio;
    }

    public UbicacionBean getFin() {
        return fin;
    }

    public CatalogBean getEstado() {
        return estado;
    }

    public ArrayList<UbicacionBean> getTrazado() {
        return trazado;
    }

    /**
     * MySpinnerAdapter filtra por este texto.
     */
    @Override
    public String toString() {
        // Returns the field as is, so the result is null when no description was set.
        return descripcion;
    }

    protected ServicioBean(Parcel in) {
        servicioId = in.readLong();
        descripcion = in.readString();
        codigo = in.readString();
        // Each nested bean is read with its own class loader, and a null written by
        // writeParcelable comes back as null.
        conductor = in.readParcelable(PersonaBean.class.getClassLoader());
        pasajero = in.readParcelable(PersonaBean.class.getClassLoader());
        vehiculo = in.readParcelable(VehiculoBean.class.getClassLoader());
        inicio = in.readParcelable(UbicacionBean.class.getClassLoader());
        fin = in.readParcelable(UbicacionBean.class.getClassLoader());
        estado = in.readParcelable(CatalogBean.class.getClassLoader());
        // Pairs with writeTypedList: a null list is written as size -1 and read back as null, and
        // an empty list comes back empty.
        trazado = in.createTypedArrayList(UbicacionBean.CREATOR);
    }

    public static final Creator<ServicioBean> CREATOR = new Creator<ServicioBean>() {
        @Override
        public ServicioBean createFromParcel(Parcel in) {
            return new ServicioBean(in);
        }

        @Override
        public ServicioBean[] newArray(int size) {
            return new ServicioBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor field by field.
        dest.writeLong(servicioId);
        dest.writeString(descripcion);
        dest.writeString(codigo);
        dest.writeParcelable(conductor, flags);
        dest.writeParcelable(pasajero, flags);
        dest.writeParcelable(vehiculo, flags);
        dest.writeParcelable(inicio, flags);
        dest.writeParcelable(fin, flags);
        dest.writeParcelable(estado, flags);
        dest.writeTypedList(trazado);
    }
}
