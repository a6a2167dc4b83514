/*
 * A read-only holder for a linked child's name, identification and state; the class has only
 * getters and no setters.
 */
package com.fenvirel.app.tmliveschool.modelo;

/**
 * Hijo (pasajero) vinculado al acudiente.
 */
public class HijoBean {
    private String nombre;
    private String identificacion;
    private String estado;

    public String getNombre() {
        return nombre;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public String getEstado() {
        return estado;
    }
}
