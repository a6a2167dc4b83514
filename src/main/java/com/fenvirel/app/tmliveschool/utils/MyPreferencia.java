/*
 * Wraps one private SharedPreferences file, named by Parametro.PREFERENCIA, behind a single shared
 * instance so that every screen reads and writes the same settings. Each setter opens an editor,
 * puts one or two values and commits. Each getter reads one key and returns a fixed default when
 * that key has never been written.
 */
package com.fenvirel.app.tmliveschool.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferencia {

    private static MyPreferencia ourInstance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private MyPreferencia(Context context) {
        this.mContext = context;
        this.mSharedPreferences = mContext.getSharedPreferences(Parametro.PREFERENCIA, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's Context is the one kept; every later call returns that same instance,
     * whatever context it passes.
     */
    public static MyPreferencia getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new MyPreferencia(context);
        return ourInstance;
    }

    public void setHasLocationStart(boolean hasLocation) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putBoolean(Parametro.HAS_START_LOCATION, hasLocation);
        // commit() writes synchronously before returning, so the value is already stored when the
        // setter returns.
        preferencesEditor.commit();
    }

    public boolean hasLocationStart() {
        return mSharedPreferences.getBoolean(Parametro.HAS_START_LOCATION, false);
    }

    /**
     * Both coordinates go into one editor, so a single commit stores them together.
     */
    public void setStartLocation(long lat, long lon) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putLong(Parametro.START_LAT, lat);
        preferencesEditor.putLong(Parametro.START_LON, lon);
        preferencesEditor.commit();
    }





    public void setDistanciaTiempo(int time) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        // The value is kept under the Parametro.DISTANCIA_METRO key; getDistanciaTiempo reads it
        // back and returns 400 if nothing was stored.
        preferencesEditor.putInt(Parametro.DISTANCIA_METRO, time);
        preferencesEditor.commit();
    }

    public int getDistanciaTiempo() {
        return mSharedPreferences.getInt(Parametro.DISTANCIA_METRO, 400);
    }

    public void setServicioId(long id) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putLong(Parametro.SERVICIO_ID, id);
        preferencesEditor.commit();
    }

    public long getServicioId() {
        // Returns -1 when no service ID has been saved.
        return mSharedPreferences.getLong(Parametro.SERVICIO_ID, -1);
    }

    public void setColorPrimario(String color) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putString(Parametro.COLOR_PRIMARIO, color);
        preferencesEditor.commit();
    }

    public String getColorPrimario() {
        // This default color string is returned until setColorPrimario stores one.
        return mSharedPreferences.getString(Parametro.COLOR_PRIMARIO, "#ff9100");
    }

    public boolean getUpdateApp() {
        return mSharedPreferences.getBoolean(Parametro.UPDATEAPP, false);
    }

    public void setUpdateApp(boolean updateApp) {
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putBoolean(Parametro.UPDATEAPP, updateApp);
        preferencesEditor.commit();
    }

    public int getUpdate() {
        return mSharedPreferences.getInt(Parametro.UPDATE, 0);
    }

    /**
     * define la cantidad de solicitudes por servicioId
     * @param servicioId
     * @param cantidad
     */
    public void setCantidadSolicitudesByServicioId(int servicioId, int cantidad) {

        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        // The key is just the decimal text of servicioId, so servicioId 7 is stored under "7" and
        // each service has its own counter in the same file.
        preferencesEditor.putInt(String.valueOf(servicioId), cantidad);
        preferencesEditor.commit();
    }


    /**
     * obtiene la cantidad de solicitudes por servicioId
     * @param servicioId
     */
    public int getCantidadSolicitudesByServicioId(int servicioId) {
        // Returns 10 for a service with no stored count.
        return mSharedPreferences.getInt(String.valueOf(servicioId), 10);
    }

}
