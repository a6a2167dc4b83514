/*
 * Gives each test a fresh application and, when asked, a local backend. prepararApp runs before
 * every test: it resets static singleton fields by reflection and grants both location
 * permissions. detenerServidor stops any server the test started. A test that needs the network
 * calls iniciarServidor first, which picks two ports, starts the server and writes its address
 * into the default preferences; only after that can iniciarSesion or a screen reach it. The static
 * helpers read private fields, place the device, fill the registration form and drive the main
 * looper until a condition holds.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvirel.app.tmliveschool.backend.ServidorTMLive;
import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolBaseDato;
import com.fenvirel.app.tmliveschool.cuenta.RegistroActivity;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.SapoVirtual;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;
import com.fenvirel.app.tmliveschool.utils.MyPreferencia;
import com.fenvirel.app.tmliveschool.utils.NotificacionTMLiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests: a fresh app each test (the app's singletons keep their first context, so they
 * are cleared), and when asked the backend replacement on free ports, with the app's settings
 * pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected Application app;
    protected ServidorTMLive servidor;
    protected int puertoMqtt;

    @Before
    public void prepararApp() throws Exception {
        // Robolectric supplies a new Application for each test, so every reset below is bound to
        // this instance.
        app = RuntimeEnvironment.getApplication();
        // Each static field is reset before any screen runs, because a value left over would still
        // point at the previous test's application and database.
        limpiar(UserBeanDao.class, "mInstance", null);
        limpiar(NotificacionDao.class, "mInstance", null);
        limpiar(TMLiveSchoolBaseDato.class, "mInstance", null);
        limpiar(TMLiveSchoolBaseDato.class, "myWritableDb", null);
        limpiar(MyPreferencia.class, "ourInstance", null);
        limpiar(NotificacionTMLiveManager.class, "mInstance", null);
        limpiar(SapoVirtual.class, "mInstance", null);
        // This field gets the new application's default preferences instead of null, so network
        // calls read the addresses that iniciarServidor writes there.
        limpiar(NetworkUtilities.class, "pref", PreferenceManager.getDefaultSharedPreferences(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void detenerServidor() {
        // Tests that never call iniciarServidor leave the field null, so there is nothing to stop.
        if (servidor != null) {
            servidor.detener();
        }
    }

    private static void limpiar(Class<?> clase, String campo, Object valor) throws Exception {
        // getDeclaredField sees only fields declared by this exact class, not inherited ones. The
        // null target passed to set works because every field reset here is static.
        Field f = clase.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    private static int puertoLibre() throws Exception {
        // Port 0 lets the system choose an unused port. try-with-resources closes the socket
        // before the number is returned, so the server can bind that port afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    protected void iniciarServidor() throws Exception {
        // The two calls give two ports, one for HTTP and one for MQTT; the MQTT port is kept in a
        // field for tests that need it.
        int puertoHttp = puertoLibre();
        puertoMqtt = puertoLibre();
        servidor = new ServidorTMLive(puertoHttp, puertoMqtt, ServidorTMLive.DATOS_POR_DEFECTO);
        servidor.iniciar();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ip", "127.0.0.1")
                .putString("puerto", String.valueOf(puertoHttp))
                .putString("nexturl", ServidorTMLive.RUTA_BASE)
                .putString("puertoMqtt", String.valueOf(puertoMqtt))
                .putString("urlDistancia", "http://127.0.0.1:" + puertoHttp + "/maps/api/distancematrix/json")
                .commit();
    }

    /** A private field of a screen or stand-in, as a run reads it. */
    @SuppressWarnings("unchecked")
    static <T> T campo(Object objeto, String nombre) throws Exception {
        // Starts at the runtime class and walks up through its superclasses, so a field declared
        // in a parent screen class is found too; the first class that declares the name wins.
        Class<?> clase = objeto.getClass();
        while (true) {
            try {
                Field f = clase.getDeclaredField(nombre);
                f.setAccessible(true);
                return (T) f.get(objeto);
            } catch (NoSuchFieldException e) {
                clase = clase.getSuperclass();
            }
        }
    }

    static void ubicarDispositivo(Context context, double latitud, double longitud) {
        // Records a GPS last-known location on the shadow LocationManager, which is where screens
        // read the device position.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(latitud);
        aqui.setLongitude(longitud);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    /** The parent of the data file, signed in as the app leaves it after registering. */
    protected UserBean iniciarSesion() {
        // Requires iniciarServidor first, since authenticate talks to the backend. The same user
        // is then stored locally and as an account of the sync type.
        UserBean userBean = NetworkUtilities.authenticate("CC1001", "clave1");
        UserBeanDao.getInstance(app).insert(userBean);
        AccountManager.get(app).addAccountExplicitly(new Account("CC1001", SyncConstants.ACCOUNT_TYPE), "clave1", null);
        return userBean;
    }

    /** Fills the registration form, accepts the terms and sends it. */
    static void registrarse(RegistroActivity registro, String identificacion, String nombre, String email,
                            String clave, String carnet) {
        ((EditText) registro.findViewById(R.id.txtIdentificacion)).setText(identificacion);
        ((EditText) registro.findViewById(R.id.txtNombre)).setText(nombre);
        ((EditText) registro.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) registro.findViewById(R.id.txtPassword)).setText(clave);
        ((EditText) registro.findViewById(R.id.txtCarnet)).setText(carnet);
        ((CheckBox) registro.findViewById(R.id.chkTerminosCondiciones)).setChecked(true);
        // The form is submitted through the screen's own click handler, so its validation and
        // background task run as they would for a user.
        registro.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Waits for an android.app.AlertDialog with this message (progress dialogs are alert dialogs too). */
    protected android.app.AlertDialog esperarDialogo(String mensaje) throws Exception {
        // String.valueOf turns a missing message into the text "null", so a dialog without a
        // message simply never matches instead of throwing.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mensaje.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds (background tasks and the server answer). */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        // The 15 s deadline is wall-clock time. Each pass advances the paused main looper by 20 ms
        // of virtual time, checks the condition, then sleeps 20 ms of real time so worker threads
        // and the server can make progress.
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.call()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                // fail throws, so the loop ends here once the deadline has passed.
                fail("la condición no se cumplió a tiempo");
            }
            Thread.sleep(20);
        }
    }
}
