/*
 * Stand-in for Google Play services' Api token, handed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    public interface ApiOptions {
        final class NoOptions {
        }
    }

    private final String nombre;

    public Api(String nombre) {
        this.nombre = nombre;
    }

    public String getName() {
        return nombre;
    }
}
