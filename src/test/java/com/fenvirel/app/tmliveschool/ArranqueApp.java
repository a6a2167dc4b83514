/*
 * Starts MainActivity under Robolectric against a backend already running on this machine and
 * prints the first screen's texts to standard output. It first writes the server address into the
 * default shared preferences, then optionally logs in. After that it builds the activity and, if
 * the activity hands off to another screen, builds that one instead. The printed view tree comes
 * from the recursive imprimir walk.
 */
package com.fenvirel.app.tmliveschool;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app's MainActivity in Robolectric against a running backend and prints what the first
 * screen shows (README: "Start the app"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueApp {

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port defaults to 8080 unless -Dpuerto is given; the distance URL reuses it, so distance
        // requests also go to the same local server.
        String puerto = System.getProperty("puerto", "8080");
        // commit() writes synchronously, so the values are in place before MainActivity is built
        // below and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ip", "127.0.0.1")
                .putString("puerto", puerto)
                .putString("puertoMqtt", System.getProperty("puertoMqtt", "1883"))
                .putString("urlDistancia", "http://127.0.0.1:" + puerto + "/maps/api/distancematrix/json")
                .commit();
        // Login happens only when -Dusuario is set; without it the app starts with no stored user
        // or account.
        String usuario = System.getProperty("usuario");
        if (usuario != null) {
            UserBean userBean = NetworkUtilities.authenticate(usuario, System.getProperty("clave", ""));
            System.out.println("Inicio de sesión de " + usuario + ": "
                    + (userBean == null ? "sin respuesta del servidor" : userBean.getMensaje()));
            // A null bean means no server reply; the user and account are stored only on a
            // successful login.
            if (userBean != null && userBean.isSuccess()) {
                UserBeanDao.getInstance(app).insert(userBean);
                AccountManager.get(app).addAccountExplicitly(new Account(usuario, SyncConstants.ACCOUNT_TYPE),
                        System.getProperty("clave"), null);
            }
        }
        Activity pantalla = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A finishing MainActivity has already started another screen, so that screen is built
        // from its recorded intent and printed instead.
        if (pantalla.isFinishing()) {
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                    .asSubclass(Activity.class), siguiente).setup().get();
        } else {
            RecyclerView lista = pantalla.findViewById(R.id.listaServicios);
            // Polls up to 500 times at 20 ms, about 10 s, until the list gets its adapter; idleFor
            // runs main-looper tasks while sleep lets background threads finish.
            for (int i = 0; i < 500 && lista.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            // Measuring and laying out at 1080×1920 makes the RecyclerView create its item views,
            // which imprimir can then reach.
            lista.measure(0, 0);
            lista.layout(0, 0, 1080, 1920);
        }
        System.out.println("=== " + pantalla.getClass().getSimpleName() + ": " + pantalla.getTitle());
        imprimir(pantalla.getWindow().getDecorView());
    }

    /**
     * Depth-first print of texts: EditText is tested first because it is also a TextView, so its
     * hint and text are always printed, while plain TextViews print only when visible and
     * non-empty.
     */
    private static void imprimir(View vista) {
        if (vista instanceof EditText) {
            System.out.println("  [" + ((EditText) vista).getHint() + "] " + ((EditText) vista).getText());
        } else if (vista instanceof TextView && vista.getVisibility() == View.VISIBLE
                && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
