/*
 * Holds one point of a service's route with its service, service state and activity ids and two
 * flags, _inicial and _final; getPosition turns its coordinates into a map LatLng.
 */
package com.fenvirel.app.tmliveschool.modelo;

import com.google.android.gms.maps.model.LatLng;

public class PuntosBean {
    /**
     * Coordinates are floats, about seven significant digits, widened to double only when
     * getPosition builds the LatLng.
     */
    private float latitud;
    private float longitud;
    private long servicioId;
    private long servicioEstadoId;
    private long actividad;
    private boolean _inicial;
    private boolean _final;

    public float getLatitud() {
        return latitud;
    }

    public void setLatitud(float latitud) {
        this.latitud = latitud;
    }

    public float getLongitud() {
        return longitud;
    }

    public void setLongitud(float longitud) {
        this.longitud = longitud;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getServicioEstadoId() {
        return servicioEstadoId;
    }

    public void setServicioEstadoId(long servicioEstadoId) {
        this.servicioEstadoId = servicioEstadoId;
    }

    public long getActividad() {
        return actividad;
    }

    public void setActividad(long actividad) {
        this.actividad = actividad;
    }

    public boolean is_inicial() {
        return _inicial;
    }

    public void set_inicial(boolean _inicial) {
        this._inicial = _inicial;
    }

    public boolean is_final() {
        return _final;
    }

    public void set_final(boolean _final) {
        this._final = _final;
    }

    /**
     * Creates a new LatLng on each call from the current coordinates.
     */
    public LatLng getPosition() {
        return new LatLng(latitud, longitud);
    }
}
