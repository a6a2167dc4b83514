/*
 * Describes one vehicle's latest reported position: id and plate, description, coordinates, angle,
 * speed and activity values, plus arrival time, distance and elapsed time as strings. It can be
 * parcelled between Android components and exposes its coordinates as a map LatLng.
 * clone(PosicionVehiculo) overwrites this object from another one, which lets a caller keep one
 * instance and refresh it in place.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PosicionVehiculo implements Parcelable {
    public static final String TAG = PosicionVehiculo.class.getSimpleName();
    private long vehiculoId;
    private String placa;
    private String descripcion;
    private double latitud;
    private double longitud;
    private boolean success;
    private int actividad;
    private int angulo;
    /**
     * Arrival time, distance and elapsed time are held as strings, so no arithmetic is done on
     * them here.
     */
    private String tiempoLlegada;
    private String distancia;
    private String transcurrido;
    private int velocidad;


    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getAngulo() {
        return angulo;
    }

    public void setAngulo(int angulo) {
        this.angulo = angulo;
    }

    public int getActividad() {
        return actividad;
    }

    public void setActividad(int actividad) {
        this.actividad = actividad;
    }

    public String getTiempoLlegada() {
        return tiempoLlegada;
    }

    public void setTiempoLlegada(String tiempoLlegada) {
        this.tiempoLlegada = tiempoLlegada;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getTranscurrido() {
        return transcurrido;
    }

    public void setTranscurrido(String transcurrido) {
        this.transcurrido = transcurrido;
    }

    public int getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(int velocidad) {
        this.velocidad = velocidad;
    }

    /**
     * Builds a new LatLng on every call from the current latitud and longitud; a returned LatLng
     * does not follow later changes to those fields.
     */
    public LatLng getCoordenada() {
        return new LatLng(latitud, longitud);
    }

    public PosicionVehiculo() {
    }


    /**
     * Reads in the order writeToParcel writes: angulo comes before actividad here even though the
     * fields are declared the other way round. success is one byte where any non-zero value means
     * true.
     */
    protected PosicionVehiculo(Parcel in) {
        vehiculoId = in.readLong();
        placa = in.readString();
        descripcion = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        success = in.readByte() != 0;
        angulo = in.readInt();
        actividad = in.readInt();
        tiempoLlegada = in.readString();
        distancia = in.readString();
        transcurrido = in.readString();
        velocidad = in.readInt();
    }

    public static final Creator<PosicionVehiculo> CREATOR = new Creator<PosicionVehiculo>() {
        @Override
        public PosicionVehiculo createFromParcel(Parcel in) {
            return new PosicionVehiculo(in);
        }

        @Override
        public PosicionVehiculo[] newArray(int size) {
            return new PosicionVehiculo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Twelve values in a fixed order matched by the Parcel constructor; success is written as 1 or
     * 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(vehiculoId);
        dest.writeString(placa);
        dest.writeString(descripcion);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(angulo);
        dest.writeInt(actividad);
        dest.writeString(tiempoLlegada);
        dest.writeString(distancia);
        dest.writeString(transcurrido);
        dest.writeInt(velocidad);
    }

    /**
     * Copies fields from the given instance into this one through its getters, so references
     * already held elsewhere see the new values. tiempoLlegada and distancia are not copied and
     * keep whatever this object already had. A null argument throws NullPointerException.
     */
    public void clone(PosicionVehiculo posicionVehiculo) {
        this.vehiculoId = posicionVehiculo.getVehiculoId();
        this.placa = posicionVehiculo.getPlaca();
        this.descripcion = posicionVehiculo.getDescripcion();
        this.latitud = posicionVehiculo.getLatitud();
        this.longitud = posicionVehiculo.getLongitud();
        this.success = posicionVehiculo.getSuccess();
        this.angulo = posicionVehiculo.getAngulo();
        this.actividad = posicionVehiculo.getActividad();
        this.transcurrido = posicionVehiculo.getTranscurrido();
        this.velocidad = posicionVehiculo.getVelocidad();
    }
}
