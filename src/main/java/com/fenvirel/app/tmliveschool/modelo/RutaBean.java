/*
 * A read-only holder for the four texts of one route (title, message, driver and monitor), with
 * getters only.
 */
package com.fenvirel.app.tmliveschool.modelo;

/**
 * Ruta mostrada por RutaAdapter.
 */
public class RutaBean {
    private String titulo;
    private String mensaje;
    private String conductor;
    private String monitor;

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getConductor() {
        return conductor;
    }

    public String getMonitor() {
        return monitor;
    }
}
