/*
 * Carries a reply with a success flag, a message and a service id; getSuccess and isSuccess both
 * return the same success field.
 */
package com.fenvirel.app.tmliveschool.modelo;

public class RespuestaBean {
    private boolean success;
    private String mensaje;
    /**
     * Stays 0 until setServicioId is called.
     */
    private long servicioId;


    public boolean getSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
