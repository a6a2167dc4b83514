/*
 * Base activity for the app's screens. onCreate loads the saved user, the shared preferences and
 * the vibrator into protected fields that subclasses use. onResume and onPause keep a static
 * reference to the screen in front, and notificarEvento uses it to pass push events to the
 * pasajeroAbordo and onActualizarListaHijos hooks, which subclasses override. Text-to-speech is
 * created on first use and shut down in onDestroy. Each service's video time lives in
 * SharedPreferences, and the password lives in the first AccountManager account of the app's type.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;
import com.fenvirel.app.tmliveschool.utils.MyPreferencia;
import com.fenvirel.app.tmliveschool.utils.Parametro;

import java.util.Locale;

/**
 * Base de las pantallas: contexto, usuario guardado, preferencias, vibrador, voz, tiempo de video
 * por servicio, contraseña de la cuenta y los avisos del servicio de mensajes a la pantalla visible.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Tiempo de video en vivo (ms) de un servicio que aún no se ha visto.
     */
    public static final long TIEMPO_VIDEO_INICIAL = 5 * 60 * 1000;

    /**
     * The foreground screen, or null between an onPause and the next onResume. It is static so
     * notificarEvento can reach it without a context, and it is read and written only on the main
     * thread.
     */
    private static BaseActionBarActivity actividadVisible;

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Null when no user has been saved; MainActivity checks it to send the user to registration.
     */
    protected UserBean userBean;
    protected MyPreferencia myPreferencia;
    protected Vibrator vibrador;
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        myPreferencia = MyPreferencia.getInstance(getApplicationContext());
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        userBean = UserBeanDao.getInstance(getApplicationContext()).getUserBean();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the screen that comes to the front takes over event delivery.
        actividadVisible = this;
    }

    @Override
    protected void onPause() {
        // Clears the reference only while it still points here, so a late pause cannot wipe the
        // reference of a screen that resumed after this one.
        if (actividadVisible == this) {
            actividadVisible = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // Releases the speech engine that leerTexto created for this screen.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled by configurarActionBar(true) acts like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void log(int prioridad, Exception e) {
        // Writes the full stack trace at the given priority (for example Log.DEBUG) under this
        // screen's class name.
        Log.println(prioridad, TAG, Log.getStackTraceString(e));
    }

    protected void configurarActionBar(boolean regresar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Screens whose theme has no action bar skip this without error.
            actionBar.setDisplayHomeAsUpEnabled(regresar);
        }
    }

    /**
     * Llamado cuando un hijo se agrega o se elimina de la cuenta.
     */
    protected void onActualizarListaHijos() {
    }

    /**
     * Llamado cuando el pasajero aborda el vehículo.
     */
    protected void pasajeroAbordo() {
    }

    /**
     * Entrega a la pantalla visible, en el hilo principal, el evento de una notificación recibida.
     */
    public static void notificarEvento(final long estadoId) {
        // Background threads may call this, because the hooks run on the main thread. The
        // foreground screen is read when the runnable runs, not when it was posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseActionBarActivity actividad = actividadVisible;
                if (actividad == null) {
                    return;
                }
                // Any other state id is ignored, and with no screen in front the event is dropped.
                if (estadoId == Parametro.PASAJERO_ABORDO) {
                    actividad.pasajeroAbordo();
                } else if (estadoId == Parametro.PASAJERO_AGREGAR || estadoId == Parametro.PASAJERO_ELIMINAR) {
                    actividad.onActualizarListaHijos();
                }
            }
        });
    }

    public void leerTexto(final String texto) {
        // The first call creates the engine and speaks only in onInit, once the engine is ready.
        // If initialization fails, that first text is never spoken.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // Spanish is set once here, and later calls reuse the configured engine.
                        textToSpeech.setLanguage(new Locale("es"));
                        textToSpeech.speak(texto, TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                }
            });
        } else {
            // QUEUE_FLUSH cuts off whatever is still being spoken in favour of the new text.
            textToSpeech.speak(texto, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    public long getTiempoVideo(long servicioId) {
        // The key is TIEMPO_RESTANTE_VIDEO followed by the service id, so each service keeps its
        // own remaining time. A service never stored returns TIEMPO_VIDEO_INICIAL, 5 * 60 * 1000 =
        // 300000 ms.
        return getSharedPreferences(Parametro.PREFERENCIA, MODE_PRIVATE)
                .getLong(Parametro.TIEMPO_RESTANTE_VIDEO + servicioId, TIEMPO_VIDEO_INICIAL);
    }

    public void setTiempoVideo(long servicioId, long milisegundos) {
        // commit writes the value before returning, so the next getTiempoVideo on any screen reads
        // the new time.
        getSharedPreferences(Parametro.PREFERENCIA, MODE_PRIVATE).edit()
                .putLong(Parametro.TIEMPO_RESTANTE_VIDEO + servicioId, milisegundos).commit();
    }

    private Account getCuenta() {
        // Only the first account of the app's type is used; the result is null when none exists.
        Account[] cuentas = AccountManager.get(this).getAccountsByType(SyncConstants.ACCOUNT_TYPE);
        return cuentas.length > 0 ? cuentas[0] : null;
    }

    public String getPassWord() {
        Account cuenta = getCuenta();
        // Returns null when there is no account.
        return cuenta != null ? AccountManager.get(this).getPassword(cuenta) : null;
    }

    public void setPassword(String password) {
        Account cuenta = getCuenta();
        // Without an account the password is not stored anywhere.
        if (cuenta != null) {
            AccountManager.get(this).setPassword(cuenta, password);
        }
    }
}
