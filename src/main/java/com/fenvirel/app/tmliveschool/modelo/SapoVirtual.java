/*
 * getInstance creates the shared instance on first use and every later call returns that same
 * object; the list must be set with setListaServicios before validarServicio can return true.
 */
package com.fenvirel.app.tmliveschool.modelo;

import java.util.ArrayList;

/**
 * Singleton que guarda la lista de servicios para validar si una notificacion
 * pertenece a alguno de ellos.
 */

public class SapoVirtual {

    private static SapoVirtual mInstance = null;
    ArrayList<ServicioBean> listaServicios;

    public static SapoVirtual getInstance() {
        if (mInstance == null) {
            mInstance = new SapoVirtual();
        }
        return mInstance;
    }

    public ArrayList<ServicioBean> getListaServicios() {
        return listaServicios;
    }

    public void setListaServicios(ArrayList<ServicioBean> listaServicios) {
        this.listaServicios = listaServicios;
    }

    /**
     * Scans the list and stops at the first service with an equal servicioId; a null list gives
     * false. A notification built without a servicioId key carries 0, so it matches a service
     * whose id is 0.
     */
    public boolean validarServicio(NotificacionBean notificacionBean) {
        boolean perteneceAServicio = false;
        if (listaServicios != null) {
            for (ServicioBean item : listaServicios) {
                if (notificacionBean.getServicioId() == item.getServicioId()) {
                    perteneceAServicio = true;
                    break;
                }
            }
        }
        return perteneceAServicio;
    }
}
