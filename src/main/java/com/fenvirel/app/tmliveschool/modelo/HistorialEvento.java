package com.fenvirel.app.tmliveschool.modelo;

/**
 * Evento del historial de un servicio; fecha en milisegundos desde la época.
 */
public class HistorialEvento {
    private String descripcion;
    private long fecha;

    public String getDescripcion() {
        return descripcion;
    }

    public long getFecha() {
        return fecha;
    }
}
