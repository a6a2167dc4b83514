package com.fenvirel.app.tmliveschool.cuenta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Entrega al sistema el autenticador de las cuentas de la app.
 */
public class AutenticadorService extends Service {

    private Autenticador mAutenticador;

    @Override
    public void onCreate() {
        mAutenticador = new Autenticador(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAutenticador.getIBinder();
    }
}
