/*
 * Holds a history as two lists, points and events, stored as given; each getter returns the same
 * list object its setter received, with no copy.
 */
package com.fenvirel.app.tmliveschool.modelo;

import java.util.ArrayList;

public class HistorialBean {
    private ArrayList<PuntosBean> puntos;
    private ArrayList<HistorialEvento> eventos;

    public ArrayList<PuntosBean> getPuntos() {
        return puntos;
    }

    public void setPuntos(ArrayList<PuntosBean> puntos) {
        this.puntos = puntos;
    }

    public ArrayList<HistorialEvento> getEventos() {
        return eventos;
    }

    public void setEventos(ArrayList<HistorialEvento> eventos) {
        this.eventos = eventos;
    }
}
