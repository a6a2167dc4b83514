/*
 * Runs each screen and network call that reaches the backend against a local ServidorTMLive
 * started with its default data, one test per job. Most tests start the server, sign in the data
 * file's parent, open a screen with Robolectric, act on its views, menus or maps, and wait with
 * esperar until background work finishes. The assertions check both sides: what the screen shows
 * or stores locally, and the request bodies the server recorded, read back by name through
 * getRecibidos. The last test calls the NetworkUtilities methods directly, with no screen.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.actividades.HistorialActivity;
import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.actividades.MapaActivity;
import com.fenvirel.app.tmliveschool.actividades.MensajeActivity;
import com.fenvirel.app.tmliveschool.actividades.MiPerfilActivity;
import com.fenvirel.app.tmliveschool.actividades.MiUbicacionActivity;
import com.fenvirel.app.tmliveschool.actividades.StreetViewActivity;
import com.fenvirel.app.tmliveschool.actividades.VideoActivity;
import com.fenvirel.app.tmliveschool.actividades.ListaHijosActivity;
import com.fenvirel.app.tmliveschool.actividades.ListaRutasActivity;
import com.fenvirel.app.tmliveschool.cuenta.RegistroActivity;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.PosicionVehiculo;
import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.SapoVirtual;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Each job that talks to the backend, run from its start against the backend replacement. */
public class TrabajosServidorTest extends PruebaBase {

    /**
     * Takes the first service the backend returns for the user; get(0) throws if the list is
     * empty. With the default data this is service 501.
     */
    private ServicioBean servicioDeHoy(UserBean usuario) {
        return NetworkUtilities.getServicios(usuario.getId()).get(0);
    }

    /**
     * Opens the screen with an explicit component in the app package and the service parcel stored
     * under ServicioBean.TAG; setup takes the activity through create, start and resume.
     */
    private static <A extends Activity> A abrir(Class<A> clase, ServicioBean servicio) {
        return Robolectric.buildActivity(clase, new Intent().setClassName("com.fenvirel.app.tmliveschool", clase.getName())
                .putExtra(ServicioBean.TAG, servicio)).setup().get();
    }

    @Test
    public void registroCreaLaCuentaYLlevaAlPerfilEnModoRegistro() throws Exception {
        iniciarServidor();
        // Registration starts with no signed-in user, since the base class cleared the stored
        // singletons.
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // The identification is typed in lower case; the account check below expects it stored
        // upper-cased as CC5005.
        registrarse(registro, "cc5005", "Pablo Ruiz", "pablo@correo.co", "secreta", "TI2003");
        AlertDialog dialogo = esperarDialogo("Registro exitoso");
        // Confirming the success dialog is the step that moves on to the main screen. Idling the
        // looper runs the work the click posted before the asserts read anything.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        UserBean guardado = UserBeanDao.getInstance(app).getUserBean();
        assertEquals("Pablo Ruiz", guardado.getFullName());
        assertTrue(guardado.getId() > 0);
        Account[] cuentas = AccountManager.get(app).getAccountsByType(SyncConstants.ACCOUNT_TYPE);
        assertEquals("CC5005", cuentas[0].name);
        assertEquals("secreta", AccountManager.get(app).getPassword(cuentas[0]));
        // getNextStartedActivity returns intents in the order they were started, so the first one
        // is the launch of MainActivity.
        Intent siguiente = shadowOf(registro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());

        // The main screen is built from the exact intent registration sent, so it keeps any extras
        // that intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        Intent perfil;
        // Intents without a component are skipped until an explicit screen launch appears.
        do {
            perfil = shadowOf(main).getNextStartedActivity();
        } while (perfil.getComponent() == null);
        assertEquals(MiPerfilActivity.class.getName(), perfil.getComponent().getClassName());
        // The isRegistro extra equal to 1 marks the profile as opened right after registration.
        assertEquals(1, perfil.getIntExtra("isRegistro", 0));

        registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // The same identification with a different password must be refused, and the server's
        // message is the dialog waited for below.
        registrarse(registro, "CC5005", "Otro", "otro@correo.co", "distinta", "TI2003");
        esperarDialogo("Ya existe una cuenta con la identificación CC5005 y otra contraseña");

        // Clearing the recorded dialogs lets the final assertNull see only what this last
        // registration shows.
        ShadowAlertDialog.reset();
        ActivityController<RegistroActivity> otro = Robolectric.buildActivity(RegistroActivity.class).setup();
        registro = otro.get();
        registrarse(registro, "CC6006", "Marta Peña", "marta@correo.co", "secreta", "TI2003");
        // The screen is left and destroyed while its task is still running. The test waits for
        // mAuthTask to become null so the task has ended before checking that no dialog appeared.
        registro.onBackPressed();
        otro.pause().stop().destroy();
        esperar(() -> campo(otro.get(), "mAuthTask") == null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void perfilGuardaDatosFotoUbicacionYContraseña() throws Exception {
        iniciarServidor();
        iniciarSesion();
        // The device position is set before the home-location screen opens, so the screen's first
        // marker sits on it.
        ubicarDispositivo(app, 4.6097, -74.0817);
        MiUbicacionActivity ubicacion = Robolectric.buildActivity(MiUbicacionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap mapaCasa = campo(ubicacion, "mapa");
        assertEquals(new LatLng(4.6097, -74.0817), mapaCasa.getMarkers().get(0).getPosition());
        // Tapping the map moves the home point. Saving returns it as "latitude,longitude", here
        // "4.61,-74.08".
        mapaCasa.click(new LatLng(4.61, -74.08));
        shadowOf(ubicacion).clickMenuItem(R.id.action_save);
        Intent casa = shadowOf(ubicacion).getResultIntent();
        assertEquals("4.61,-74.08", casa.getStringExtra("homeGps"));

        // Not made visible: laying out an ImageView with a file Uri needs an image decoder that
        // Robolectric's default graphics mode lacks.
        MiPerfilActivity perfil = Robolectric.buildActivity(MiPerfilActivity.class).create().start().resume().get();
        assertEquals("Laura Gómez", ((EditText) perfil.findViewById(R.id.txtNombre)).getText().toString());
        // The GPS button starts the home-location screen, and that screen's saved result is fed
        // back as if it had returned it.
        perfil.findViewById(R.id.btnGps).performClick();
        shadowOf(perfil).receiveResult(shadowOf(perfil).getNextStartedActivity(), Activity.RESULT_OK, casa);

        // A 40 by 20 PNG in the cache directory serves as the image picked from the gallery.
        File foto = new File(app.getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        perfil.findViewById(R.id.imagenPerfil).performClick();
        Intent galeria = shadowOf(perfil).getNextStartedActivity();
        // Returning the file Uri from the gallery makes the profile start the cropper for a
        // result; that request intent is taken next.
        shadowOf(perfil).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Intent recorte = shadowOf(perfil).getNextStartedActivityForResult().intent;
        // The cropper runs as its own activity with that intent, and setup alone is enough for it
        // to set a result.
        CropImageActivity recortador = Robolectric.buildActivity(CropImageActivity.class, recorte).setup().get();
        Intent recortada = shadowOf(recortador).getResultIntent();
        Bitmap cuadrada = android.graphics.BitmapFactory.decodeFile(CropImage.getActivityResult(recortada).getUri().getPath());
        // The 40 by 20 source comes back 20 by 20, a square the size of its shorter side.
        assertEquals(20, cuadrada.getWidth());
        assertEquals(20, cuadrada.getHeight());
        // Handing the cropped result back gives the profile the picture that the save then stores.
        shadowOf(perfil).receiveResult(recorte, Activity.RESULT_OK, recortada);

        ((EditText) perfil.findViewById(R.id.txtNombre)).setText("Laura Gómez Díaz");
        ((EditText) perfil.findViewById(R.id.txtDireccionl)).setText("Carrera 7 # 20-10");
        ((CheckBox) perfil.findViewById(R.id.checkCambiarContraseña)).setChecked(true);
        ((EditText) perfil.findViewById(R.id.txtContraseñaNueva)).setText("nueva1");
        ((EditText) perfil.findViewById(R.id.txtConfirmarContraseña)).setText("nueva1");
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        // The toast signals that the save, including its network call, has finished.
        esperar(() -> "Datos actualizados".equals(ShadowToast.getTextOfLatestToast()));

        UserBean guardado = UserBeanDao.getInstance(app).getUserBean();
        assertEquals("Laura Gómez Díaz", guardado.getFullName());
        assertEquals("Carrera 7 # 20-10", guardado.getAddress());
        assertEquals("4.61,-74.08", guardado.getHomeGps());
        assertEquals("nueva1", guardado.getPassword());
        // The save keeps a local copy of the photo in the fotoPerfil external directory; its size
        // is recorded to compare after a second save.
        File copia = new File(app.getExternalFilesDir("fotoPerfil"), "1.jpg");
        long tamaño = copia.length();
        assertTrue(tamaño > 0);
        ((CheckBox) perfil.findViewById(R.id.checkCambiarContraseña)).setChecked(false);
        // The second save shows the same toast text, so the wait counts toasts rather than
        // matching text that is already there.
        int avisos = ShadowToast.shownToastCount();
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        esperar(() -> ShadowToast.shownToastCount() > avisos);
        assertEquals("Datos actualizados", ShadowToast.getTextOfLatestToast());
        // The second save, with no new photo picked, leaves the copy at the same length.
        assertEquals(tamaño, copia.length());
        // The new password reached the account as well as the local user.
        assertEquals("nueva1", AccountManager.get(app).getPassword(AccountManager.get(app).getAccountsByType(SyncConstants.ACCOUNT_TYPE)[0]));
        // On the server the new password signs in and the old one is refused, which shows the
        // change was sent and not only stored locally.
        UserBean enServidor = NetworkUtilities.authenticate("CC1001", "nueva1");
        assertTrue(enServidor.isSuccess());
        assertEquals("Laura Gómez Díaz", enServidor.getFullName());
        assertEquals("1.jpg", enServidor.getImagenPerfil());
        assertFalse(NetworkUtilities.authenticate("CC1001", "clave1").isSuccess());
    }

    @Test
    public void hijosSeListanYSeAgreganPorIdentificacion() throws Exception {
        iniciarServidor();
        iniciarSesion();
        ListaHijosActivity hijos = Robolectric.buildActivity(ListaHijosActivity.class).setup().get();
        RecyclerView lista = hijos.findViewById(R.id.listaHijos);
        // The default data links one child to this parent.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);

        shadowOf(hijos).clickMenuItem(R.id.action_add_hijo);
        android.app.Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText identificacion = dialogo.findViewById(R.id.txtIdentificacionHijo);
        // Accepting with an empty identification sets the required-field error on the input.
        dialogo.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Este campo es obligatorio", identificacion.getError());

        shadowOf(hijos).clickMenuItem(R.id.action_add_hijo);
        dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtIdentificacionHijo)).setText("TI9999");
        dialogo.findViewById(R.id.btnAceptar).performClick();
        // An identification not in the data comes back as an error dialog that names it.
        esperarDialogo("No existe un estudiante con identificación TI9999");

        shadowOf(hijos).clickMenuItem(R.id.action_add_hijo);
        dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtIdentificacionHijo)).setText("TI2003");
        dialogo.findViewById(R.id.btnAceptar).performClick();
        // TI2003 is a student in the data, so it is linked, and after the confirmation the list
        // reloads with two entries.
        AlertDialog aviso = esperarDialogo("Valentina Ruiz fue agregado a su cuenta");
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getItemCount() == 2);
        // Without a measure and layout the RecyclerView has no child views, and getChildAt would
        // return null.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        assertEquals("Valentina Ruiz", ((TextView) lista.getChildAt(1).findViewById(R.id.txtNombre)).getText().toString());
    }

    @Test
    public void rutasDeHoySeBuscanPorPasajeroYOfrecenSusPantallas() throws Exception {
        iniciarServidor();
        iniciarSesion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView lista = main.findViewById(R.id.listaServicios);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getItemCount());
        // The loaded services are also kept in the SapoVirtual singleton, which the base class
        // resets for each test.
        assertEquals(501, SapoVirtual.getInstance().getListaServicios().get(0).getServicioId());
        ((EditText) main.findViewById(R.id.txtBuscar)).setText("sofía");
        assertEquals(1, lista.getAdapter().getItemCount());

        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        View tarjeta = lista.getChildAt(0);
        assertEquals("Ruta Norte mañana", ((TextView) tarjeta.findViewById(R.id.txtDescripcion)).getText().toString());
        assertEquals("WMB123", ((TextView) tarjeta.findViewById(R.id.txtVehiculo)).getText().toString());
        assertEquals("Ruta Iniciada", ((TextView) tarjeta.findViewById(R.id.txtEstado)).getText().toString());
        tarjeta.performClick();
        // Tapping a card opens a support-library list dialog with five options; position 0 opens
        // the map with the card's service.
        ListView opciones = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, opciones.getCount());
        opciones.performItemClick(null, 0, 0);
        Intent mapa = shadowOf(main).getNextStartedActivity();
        assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(501, ((ServicioBean) mapa.getParcelableExtra(ServicioBean.TAG)).getServicioId());

        tarjeta.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        esperar(() -> "Foto solicitada al conductor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(301, servidor.getRecibidos("fotos").get(0).get("conductorId").getAsInt());
    }

    @Test
    public void mapaSigueAlBusConTiempoDistanciaYVistaDeCalle() throws Exception {
        iniciarServidor();
        ServicioBean servicio = servicioDeHoy(iniciarSesion());
        ubicarDispositivo(app, 4.6097, -74.0817);
        MapaActivity mapa = abrir(MapaActivity.class, servicio);
        // The vehicle marker is set only once the position request has answered, so its presence
        // shows the screen is ready.
        esperar(() -> campo(mapa, "markerVehiculo") != null);
        GoogleMap googleMap = campo(mapa, "mapa");
        // The four markers and the four-point route line come from the default data for service
        // 501.
        assertEquals(4, googleMap.getMarkers().size());
        assertEquals(4, googleMap.getPolylines().get(0).getPoints().size());
        Map<Marker, PosicionVehiculo> vehiculos = campo(mapa, "vehiculoBeans");
        PosicionVehiculo bus = vehiculos.values().iterator().next();
        assertEquals("WMB123", bus.getPlaca());
        // Distance and arrival time come from the distance-matrix route that the preferences point
        // to as urlDistancia.
        assertEquals("2.6 km", bus.getDistancia());
        assertEquals("6 min", bus.getTiempoLlegada());
        assertEquals("32", ((TextView) mapa.findViewById(R.id.txtVelocidad)).getText().toString());

        // Toggling the satellite check switches the map to hybrid.
        mapa.findViewById(R.id.checkVistaSat).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        // The location button centers the camera on the last-known position set earlier; idling
        // runs the camera move.
        mapa.findViewById(R.id.myLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(4.6097, -74.0817), googleMap.getCameraPosition().target);
        Location movido = new Location(LocationManager.GPS_PROVIDER);
        movido.setLatitude(4.6100);
        movido.setLongitude(-74.0820);
        // A new GPS fix moves the device marker to the new point once the looper runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(movido);
        shadowOf(Looper.getMainLooper()).idle();
        Marker dispositivo = campo(mapa, "mMarker");
        assertEquals(new LatLng(4.6100, -74.0820), dispositivo.getPosition());

        // A long press opens Street View, and the pressed point travels in the intent to become
        // the panorama position.
        googleMap.longClick(new LatLng(4.62, -74.07));
        Intent calle = shadowOf(mapa).getNextStartedActivity();
        StreetViewActivity vista = Robolectric.buildActivity(StreetViewActivity.class, calle).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StreetViewPanorama panorama = campo(vista.findViewById(R.id.streetView), "panorama");
        assertEquals(new LatLng(4.62, -74.07), panorama.getPosition());
    }

    @Test
    public void historialDibujaElRecorridoYListaLosEventos() throws Exception {
        iniciarServidor();
        ServicioBean servicio = servicioDeHoy(iniciarSesion());
        // The history screen loads the events and the route for the service it is given.
        HistorialActivity historial = abrir(HistorialActivity.class, servicio);
        RecyclerView eventos = historial.findViewById(R.id.listaBahia);
        esperar(() -> eventos.getAdapter() != null);
        // The default data gives two events in the list and two markers on the map.
        assertEquals(2, eventos.getAdapter().getItemCount());
        GoogleMap mapa = campo(historial, "mapa");
        assertEquals(2, mapa.getMarkers().size());
        assertEquals(4, mapa.getPolylines().get(0).getPoints().size());
        // A long press passes the point as the puntoStreetView extra; a delta of 0 requires the
        // exact latitude.
        mapa.longClick(new LatLng(4.63, -74.069));
        PuntoCamaraBean punto = shadowOf(historial).getNextStartedActivity().getParcelableExtra("puntoStreetView");
        assertEquals(4.63, punto.getLat(), 0);
    }

    @Test
    public void mensajeYCalificacionLleganAlServidor() throws Exception {
        iniciarServidor();
        ServicioBean servicio = servicioDeHoy(iniciarSesion());
        MensajeActivity mensaje = abrir(MensajeActivity.class, servicio);
        assertEquals("Carlos Rodríguez", ((TextView) mensaje.findViewById(R.id.txtNombreTaxista)).getText().toString());
        ((EditText) mensaje.findViewById(R.id.txtMensaje)).setText("Sofía sale 5 minutos tarde");
        mensaje.findViewById(R.id.btnEnviarMensaje).performClick();
        // The label is filled only after the send finishes, so non-empty text means the server has
        // answered.
        esperar(() -> ((TextView) mensaje.findViewById(R.id.lblMensaje)).getText().length() > 0);
        JsonObject enviado = servidor.getRecibidos("mensajes").get(0);
        assertEquals("Sofía sale 5 minutos tarde", enviado.get("mensaje").getAsString());
        // personaId carries 301, the same id that the photo and video requests send as
        // conductorId.
        assertEquals(301, enviado.get("personaId").getAsInt());

        ((RatingBar) mensaje.findViewById(R.id.barraCalificacion)).setRating(4);
        ((EditText) mensaje.findViewById(R.id.txtObservacion)).setText("Muy puntual");
        mensaje.findViewById(R.id.btnEnviar).performClick();
        esperar(mensaje::isFinishing);
        // There is still one message, so sending the rating posts only to calificaciones.
        assertEquals(1, servidor.getRecibidos("mensajes").size());
        JsonObject calificacion = servidor.getRecibidos("calificaciones").get(0);
        assertEquals(501, calificacion.get("id").getAsInt());
        assertEquals(4, calificacion.getAsJsonObject("estadistica").get("estrellas").getAsInt());
        // A call with an empty first argument and a value of 9 is not accepted.
        assertFalse(NetworkUtilities.sendCalificacion("", 501, 9).isSuccess());
    }

    @Test
    public void videoCuentaElTiempoHastaTerminarYLoGuardaPorServicio() throws Exception {
        iniciarServidor();
        ServicioBean servicio = servicioDeHoy(iniciarSesion());
        // The stream address is urlVideo followed by 301, which is the address registered on the
        // next line.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("urlVideo", "rtsp://127.0.0.1:1935/live/").commit();
        // The registered media lasts 60000 ms and takes 2000 ms to prepare, so the player stays in
        // PREPARING until 2 s of looper time pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://127.0.0.1:1935/live/301"), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        AtomicReference<MediaPlayer> reproductor = new AtomicReference<>();
        // The create listener captures the player the screen makes, so its shadow state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> reproductor.set(player));
        // Stores 3000 ms of viewing time left for service 501, under a key made of the prefix and
        // the service id.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putLong("tiempoRestanteVideo501", 3000).commit();

        ListaRutasActivity rutas = Robolectric.buildActivity(ListaRutasActivity.class).setup().get();
        RecyclerView lista = rutas.findViewById(R.id.listaRutas);
        esperar(() -> lista.getAdapter() != null);
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        // A tap on the first route card starts the video screen.
        lista.getChildAt(0).performClick();
        Intent abrirVideo = shadowOf(rutas).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), abrirVideo.getComponent().getClassName());

        ActivityController<VideoActivity> pantalla = Robolectric.buildActivity(VideoActivity.class, abrirVideo).setup();
        VideoActivity video = pantalla.get();
        // The surface callback is called directly; the player appears only after this call.
        video.surfaceCreated(null);
        esperar(() -> reproductor.get() != null);
        // Connecting notifies the server with the driver id.
        assertEquals(301, servidor.getRecibidos("videoConexiones").get(0).get("conductorId").getAsInt());
        // The stream takes 2 s to connect, and the screen does not wait on it.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(reproductor.get()).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(reproductor.get()).getState());
        shadowOf(reproductor.get()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 1100 ms after the buffering-end notice, the remaining time read for service 501 is 1000.
        assertEquals(1000, video.getTiempoVideo(501));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds use up the time: the finish image is shown and the remaining time is
        // 0.
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgFinish).getVisibility());
        assertEquals(0, video.getTiempoVideo(501));
        // Running out of time sends a disconnection that reports 0 remaining.
        esperar(() -> !servidor.getRecibidos("videoDesconexiones").isEmpty());
        assertEquals(0, servidor.getRecibidos("videoDesconexiones").get(0).get("tiempoRestante").getAsInt());
        pantalla.pause().stop().destroy();
        // Destroying the screen releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproductor.get()).getState());

        // With no time left, a new screen for the same service shows the finish image at once and
        // hides the video surface.
        VideoActivity otraVez = abrir(VideoActivity.class, servicio);
        otraVez.surfaceCreated(null);
        esperar(() -> otraVez.findViewById(R.id.imgFinish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, otraVez.findViewById(R.id.surView).getVisibility());

        // Opened with no service, it connects and closes without failing (tasks run inline here,
        // so a failure in one reaches the test).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The intent carries only the origen extra and no ServicioBean.
        ActivityController<VideoActivity> sinServicio = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("origen", "lista")).setup();
        // Idling runs the inline tasks and posted work, and the destroy that follows must not
        // throw.
        sinServicio.get().surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idle();
        sinServicio.pause().stop().destroy();
    }

    @Test
    public void llamadasPublicasSinPantalla() throws Exception {
        iniciarServidor();
        UserBean usuario = iniciarSesion();
        ServicioBean servicio = servicioDeHoy(usuario);
        // The default data holds two entries in the student history.
        assertEquals(2, NetworkUtilities.getStudentHist(usuario.getId()).size());
        assertTrue(NetworkUtilities.sendTiempo(501, 12).isSuccess());
        // Service 501 accepts a time report, while the unknown id 999 is refused.
        assertFalse(NetworkUtilities.sendTiempo(999, 12).isSuccess());
        RespuestaBean ausente = NetworkUtilities.reportarseAusente(1, 201, servicio);
        assertTrue(ausente.isSuccess());
        // Reporting the absence adds an event, so the service history now has three.
        assertEquals(3, NetworkUtilities.getHistorial(servicio, usuario.getId()).getEventos().size());
        JSONObject parametros = NetworkUtilities.getParametros(usuario.getId(), 1);
        assertTrue(parametros.getBoolean("usuarioRegistrado"));
        assertEquals(10, parametros.getInt("empresaId"));
        // The distance URL is read from the preferences that iniciarServidor wrote, with origin
        // and destination given as latitude,longitude pairs.
        JSONObject distancia = new JSONObject(NetworkUtilities.getURLDistance(
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("urlDistancia", null)
                        + "?origins=4.6097,-74.0817&destinations=4.6230,-74.0700"));
        assertEquals("OK", distancia.getString("status"));
        // A latitude of 95 is outside the valid range of -90 to 90, and the answer status is
        // INVALID_REQUEST.
        assertEquals("INVALID_REQUEST", new JSONObject(NetworkUtilities.getURLDistance(
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("urlDistancia", null)
                        + "?origins=95,0&destinations=0,0")).getString("status"));
        // The token is recorded for the signed-in user; for 77, an id the server does not know,
        // success is false.
        assertTrue(new JSONObject(NetworkUtilities.setTokenFCM(usuario.getId(), "token-1")).getBoolean("success"));
        assertEquals("token-1", servidor.getRecibidos("tokens").get(0).get("token").getAsString());
        assertFalse(new JSONObject(NetworkUtilities.setTokenFCM(77, "token-2")).getBoolean("success"));
    }
}
