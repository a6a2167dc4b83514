package com.fenvirel.app.tmliveschool;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

/**
 * Application of the app; keeps the application context for the classes that have none.
 */
public class TMLiveSchoolApp extends Application {

    private static final String TAG = TMLiveSchoolApp.class.getSimpleName();
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Identificador del dispositivo que se envía al servidor con los parámetros.
     */
    @SuppressLint("HardwareIds")
    public static String getImei() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Última posición conocida del dispositivo (GPS), o null si no hay una o falta el permiso.
     */
    public static PuntoCamaraBean getGpsPointBean() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return new PuntoCamaraBean(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } catch (SecurityException e) {
            Utils.log(TAG, e);
        }
        return null;
    }
}
