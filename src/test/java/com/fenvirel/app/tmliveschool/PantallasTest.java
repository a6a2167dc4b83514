/*
 * Drives screens, adapters and helper classes on their own with no server. Form validation is
 * checked in RegistroActivity and MiPerfilActivity. Text filtering is checked in ServicioAdapter
 * and MySpinnerAdapter, and formatting in the card adapters and OSRMRoutes. MapaActivity's
 * proximity alarm is fed bus positions by hand, with media playback and text-to-speech replaced by
 * Robolectric shadows.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.actividades.MapaActivity;
import com.fenvirel.app.tmliveschool.actividades.MiPerfilActivity;
import com.fenvirel.app.tmliveschool.cuenta.RegistroActivity;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.framework.adapter.RutaAdapter;
import com.fenvirel.app.tmliveschool.framework.adapter.ServicioAdapter;
import com.fenvirel.app.tmliveschool.framework.dataitem.RutaCard;
import com.fenvirel.app.tmliveschool.framework.dataitem.ServicioCard;
import com.fenvirel.app.tmliveschool.modelo.OSRMRoutes;
import com.fenvirel.app.tmliveschool.modelo.RutaBean;
import com.fenvirel.app.tmliveschool.modelo.PosicionVehiculo;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.utils.MyPreferencia;
import com.fenvirel.app.tmliveschool.utils.MySpinnerAdapter;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The jobs and rules that need no server. */
public class PantallasTest extends PruebaBase {

    /**
     * Builds services from passenger names, for example ("Mariana Ruiz", "Pedro Gómez") gives ids
     * 500 and 501, "Ruta 0 norte" and "Ruta 1 norte", all with driver 301.
     */
    static ArrayList<ServicioBean> servicios(String... pasajeros) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < pasajeros.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"servicioId\":").append(500 + i)
                    .append(",\"descripcion\":\"Ruta ").append(i).append(" norte\",\"pasajero\":{\"fullName\":\"")
                    .append(pasajeros[i]).append("\"},\"conductor\":{\"personaId\":301},")
                    .append("\"inicio\":{\"latitud\":4.65,\"longitud\":-74.06},\"fin\":{\"latitud\":4.61,\"longitud\":-74.08}}");
        }
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<ArrayList<ServicioBean>>() {}.getType());
    }

    @Test
    public void registroRevisaTerminosYCamposAntesDeEnviar() {
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        Button registrarse = registro.findViewById(R.id.email_sign_in_button);
        // With the terms box unchecked, the check stops at the toast before any field is
        // validated.
        registrarse.performClick();
        assertEquals("Debes aceptar los terminos y condiciones", ShadowToast.getTextOfLatestToast());

        ((CheckBox) registro.findViewById(R.id.chkTerminosCondiciones)).setChecked(true);
        ((EditText) registro.findViewById(R.id.txtIdentificacion)).setText("cc2001");
        ((EditText) registro.findViewById(R.id.txtEmail)).setText("correo-malo");
        ((EditText) registro.findViewById(R.id.txtPassword)).setText("abcd");
        ((EditText) registro.findViewById(R.id.txtCarnet)).setText("TI2001");
        registrarse.performClick();
        // The identification is upper-cased in place during validation.
        assertEquals("CC2001", ((EditText) registro.findViewById(R.id.txtIdentificacion)).getText().toString());
        assertEquals("Este campo es obligatorio", ((EditText) registro.findViewById(R.id.txtNombre)).getError());
        assertEquals("Correo electrónico no válido", ((EditText) registro.findViewById(R.id.txtEmail)).getError());
        // No dialog means invalid fields stop the registration before anything is sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void miPerfilExigeContraseñasIgualesYNoDejaSalirDelRegistroSinGuardar() {
        UserBean usuario = new UserBean();
        usuario.setId(1);
        usuario.setFullName("Laura Gómez");
        UserBeanDao.getInstance(app).insert(usuario);
        MiPerfilActivity perfil = Robolectric.buildActivity(MiPerfilActivity.class,
                new Intent(app, MiPerfilActivity.class).putExtra("isRegistro", 1)).setup().get();
        CheckBox cambiar = perfil.findViewById(R.id.checkCambiarContraseña);
        assertTrue(cambiar.isChecked());
        assertFalse(cambiar.isEnabled());

        EditText nueva = perfil.findViewById(R.id.txtContraseñaNueva);
        EditText confirmar = perfil.findViewById(R.id.txtConfirmarContraseña);
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        assertEquals("Requerido", nueva.getError());

        nueva.setText("abcd");
        confirmar.setText("abce");
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        assertEquals("La contraseña no coinciden", confirmar.getError());

        // While registering, back does not finish the screen and shows a dialog instead.
        perfil.onBackPressed();
        assertFalse(perfil.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filtroDeServiciosPorPasajeroYDeSpinnerPorPrefijo() {
        ArrayList<ServicioBean> datos = servicios("Mariana Ruiz", "Pedro Gómez");
        ServicioAdapter adapter = new ServicioAdapter(datos);
        // Matching ignores case on the passenger name: "ANA" finds "Mariana Ruiz" only, and "zzz",
        // matching nobody, shows the full list again.
        adapter.setTextoFiltro(datos, "ANA");
        assertEquals(1, adapter.getItemCount());
        adapter.setTextoFiltro(datos, "zzz");
        assertEquals(2, adapter.getItemCount());

        // One card template per estado id: 103 shows "Ruta Iniciada" and 105 leaves the text
        // empty.
        String tarjetaJson = "{\"conductor\":{\"fullName\":\"Carlos\"},\"vehiculo\":{\"placa\":\"WMB123\"},"
                + "\"inicio\":{\"hora\":1000},\"estado\":{\"id\":%d}}";
        ArrayList<ServicioBean> estados = new Gson().fromJson("[" + String.format(tarjetaJson, 103) + ","
                + String.format(tarjetaJson, 105) + "]", new TypeToken<ArrayList<ServicioBean>>() {}.getType());
        ServicioAdapter tarjetas = new ServicioAdapter(estados);
        ServicioCard tarjeta = tarjetas.onCreateViewHolder(new FrameLayout(app), 0);
        TextView estado = tarjeta.itemView.findViewById(R.id.txtEstado);
        tarjetas.onBindViewHolder(tarjeta, 0);
        assertEquals("Ruta Iniciada", estado.getText().toString());
        tarjetas.onBindViewHolder(tarjeta, 1);
        assertEquals("", estado.getText().toString());

        MySpinnerAdapter spinner = new MySpinnerAdapter(app, android.R.layout.simple_list_item_1, datos);
        Filter filtro = spinner.getFilter();
        filtro.filter("nor");
        // Filter results are published on the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Matching is case-insensitive within descriptions: "nor" hits both and "ruta 1" only
        // servicio 501, which getItemId returns; unlike ServicioAdapter, "sur" leaves zero items.
        assertEquals(2, spinner.getCount());
        filtro.filter("ruta 1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, spinner.getCount());
        assertEquals(501, spinner.getItemId(0));
        filtro.filter("sur");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, spinner.getCount());
    }

    @Test
    public void componentesSueltosMuestranRutasTiemposYPreferencias() {
        ArrayList<RutaBean> rutas = new Gson().fromJson("[{\"titulo\":\"Ruta Norte\",\"mensaje\":\"En camino\","
                + "\"conductor\":\"Carlos\",\"monitor\":\"Ana\"}]", new TypeToken<ArrayList<RutaBean>>() {}.getType());
        RutaAdapter adapter = new RutaAdapter(rutas);
        RutaCard tarjeta = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(tarjeta, 0);
        assertEquals("Ana", ((TextView) tarjeta.itemView.findViewById(R.id.txtMonitor)).getText().toString());

        OSRMRoutes ruta = new Gson().fromJson("{\"duration\":5400,\"distance\":2500}", OSRMRoutes.class);
        // 5400 s gives "1.5 h", but 3600 s still gives "60 min", so hours show only above 3600;
        // 2500 m gives "2.5 Km" and 500 m "500 m".
        assertEquals("1.5 h", ruta.getTiempo());
        assertEquals("2.5 Km", ruta.getDistancia());
        ruta.setDuration(3600);
        assertEquals("60 min", ruta.getTiempo());
        ruta.setDistance(500);
        assertEquals("500 m", ruta.getDistancia());

        MyPreferencia preferencia = MyPreferencia.getInstance(app);
        // Defaults with nothing stored: alarm distance 400, no servicio (-1), and 10 requests for
        // a servicio never set.
        assertEquals(400, preferencia.getDistanciaTiempo());
        assertEquals(-1, preferencia.getServicioId());
        assertEquals(10, preferencia.getCantidadSolicitudesByServicioId(7));
        preferencia.setCantidadSolicitudesByServicioId(7, 3);
        assertEquals(3, preferencia.getCantidadSolicitudesByServicioId(7));
    }

    @Test
    public void alarmaSuenaDosVecesBajo400MetrosYSeReiniciaAlAlejarse() throws Exception {
        // The shadow player needs media info for the default notification sound to prepare it; the
        // create listener counts one per sound played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicInteger sonidos = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonidos.incrementAndGet());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location casa = new Location(LocationManager.GPS_PROVIDER);
        casa.setLatitude(4.6097);
        casa.setLongitude(-74.0817);
        // The device's last GPS fix is the meeting point the bus distance is measured from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, casa);

        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class,
                new Intent(app, MapaActivity.class).putExtra(ServicioBean.TAG, servicios("Sofía").get(0))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Bus at about 145, 200 and 255 m north (0.0013 to 0.0023 degrees at roughly 111 km each),
        // all under 400 m, yet only two sounds play.
        mapa.pintarPunto(bus(4.6110));
        mapa.pintarPunto(bus(4.6115));
        mapa.pintarPunto(bus(4.6120));
        assertEquals(2, sonidos.get());
        // Two seconds of looper time let the spoken warning happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("El vehículo se esta acercando al punto de encuentro",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // At 4.6400, about 3.4 km away, the count resets, so the next close position plays a third
        // sound; each of the five positions adds one point to the polyline.
        mapa.pintarPunto(bus(4.6400));
        mapa.pintarPunto(bus(4.6110));
        assertEquals(3, sonidos.get());
        assertEquals(5, PantallasTest.<Polyline>campo(mapa, "mPolyline1").getPoints().size());
    }

    /**
     * Longitude equals the home point's, so distance depends on latitude alone.
     */
    private static PosicionVehiculo bus(double latitud) {
        PosicionVehiculo bus = new PosicionVehiculo();
        bus.setLatitud(latitud);
        bus.setLongitud(-74.0817);
        bus.setPlaca("WMB123");
        return bus;
    }
}
