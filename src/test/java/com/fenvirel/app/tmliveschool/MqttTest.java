/*
 * Runs MqttServicio under Robolectric against the test server's broker and publishes messages from
 * a separate Paho client as the driver would. It then follows each message through the posted
 * notification, the local DAO, the confirmations the server receives and the screen the
 * notification opens. The server, the logged-in session and the service must start in that order
 * before anything is published. The service is stopped after each test.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvirel.app.tmliveschool.actividades.ChatActivity;
import com.fenvirel.app.tmliveschool.actividades.FotoSolicitadaActivity;
import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.actividades.MapaActivity;
import com.fenvirel.app.tmliveschool.actividades.NotificacionActivity;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.modelo.SapoVirtual;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.MqttServicio;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

/** The message service, fed by the backend replacement's broker as the driver's side would. */
public class MqttTest extends PruebaBase {

    /**
     * Held so detenerServicio can destroy it; it stays null when a test fails before the service
     * starts.
     */
    private ServiceController<MqttServicio> servicio;

    /**
     * Order matters: the service needs the server and the stored session, and waiting until
     * isConectado keeps earlier publishes from being lost.
     */
    private void iniciarServicio() throws Exception {
        iniciarServidor();
        iniciarSesion();
        servicio = Robolectric.buildService(MqttServicio.class).create().startCommand(0, 1);
        esperar(servicio.get()::isConectado);
    }

    @After
    public void detenerServicio() {
        if (servicio != null) {
            servicio.destroy();
        }
    }

    /**
     * Uses a new client per message with QoS 1, at-least-once delivery; disconnecting and closing
     * each time lets the fixed client id "conductor" be reused.
     */
    private void publicar(String topico, JsonObject mensaje) throws Exception {
        MqttClient conductor = new MqttClient("tcp://127.0.0.1:" + puertoMqtt, "conductor", new MemoryPersistence());
        conductor.connect();
        MqttMessage m = new MqttMessage(mensaje.toString().getBytes(StandardCharsets.UTF_8));
        m.setQos(1);
        conductor.publish(topico, m);
        conductor.disconnect();
        conductor.close();
    }

    /**
     * Every field is added as a string, ids and the current-time fecha included; tests add the
     * extra fields each message type needs.
     */
    private static JsonObject notificacion(String id, String tipo, String mensaje) {
        JsonObject n = new JsonObject();
        n.addProperty("notificacionId", id);
        n.addProperty("tipo", tipo);
        n.addProperty("titulo", "TM Live School");
        n.addProperty("mensaje", mensaje);
        n.addProperty("fecha", String.valueOf(System.currentTimeMillis()));
        return n;
    }

    /**
     * The notification id is the message's notificacionId; the returned intent is the one saved in
     * the notification's PendingIntent, which says what tapping it opens.
     */
    private Intent intentDeNotificacion(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar(() -> shadowOf(nm).getNotification(id) != null);
        Notification notificacion = shadowOf(nm).getNotification(id);
        return shadowOf(notificacion.contentIntent).getSavedIntent();
    }

    @Test
    public void mensajeDelConductorSeGuardaNotificaConfirmaYAbreElChat() throws Exception {
        iniciarServicio();
        JsonObject mensaje = notificacion("7001", "2", "Vamos en camino");
        mensaje.addProperty("conductor", "Carlos Rodríguez");
        // origen is sent as a JSON string inside the message, carrying the driver id 301 the chat
        // is stored under.
        mensaje.addProperty("origen", "{\"id\":301,\"description\":\"Carlos Rodríguez\"}");
        // Topic for user 1, the user iniciarSesion logs in.
        publicar(MqttServicio.getTopicoUsuario(1), mensaje);

        Intent abrir = intentDeNotificacion(7001);
        assertEquals(ChatActivity.class.getName(), abrir.getComponent().getClassName());
        // The service confirms receipt to the server asynchronously, so the test waits for the
        // first confirmation before checking its id.
        esperar(() -> !servidor.getRecibidos("confirmaciones").isEmpty());
        assertEquals(7001, servidor.getRecibidos("confirmaciones").get(0).get("id").getAsInt());
        assertEquals(1, NotificacionDao.getInstance(app).getMensajesConductor(301).size());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, abrir).setup().get();
        RecyclerView lista = chat.findViewById(R.id.listaMensajes);
        assertEquals(1, lista.getAdapter().getItemCount());
        ((EditText) chat.findViewById(R.id.txtRespuesta)).setText("Gracias, la esperamos");
        // Sending appends the own reply to the list and posts it to the server addressed to driver
        // 301.
        chat.findViewById(R.id.btnEnviar).performClick();
        esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals(301, servidor.getRecibidos("mensajes").get(0).get("personaId").getAsInt());
        assertTrue(NotificacionDao.getInstance(app).getMensajesConductor(301).get(1).isFromMe());

        NotificacionActivity historial = Robolectric.buildActivity(NotificacionActivity.class).setup().get();
        // The history shows one entry although the conversation now holds two messages.
        assertEquals(1, ((RecyclerView) historial.findViewById(R.id.listaNotificaciones)).getAdapter().getItemCount());
    }

    @Test
    public void eventoDeRutaSoloSeAtiendeSiEsDeUnServicioDelAcudiente() throws Exception {
        iniciarServicio();
        // MainActivity starts the service again and loads the user's services into SapoVirtual;
        // the filter below needs that list loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MqttServicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        esperar(() -> SapoVirtual.getInstance().getListaServicios() != null);

        JsonObject ajeno = notificacion("7101", "1", "Ruta Sur iniciada");
        ajeno.addProperty("servicioId", "503");
        // Servicio 503 is not in the loaded list and 501 is; the foreign event is published first,
        // yet only the own one ends up stored.
        publicar(MqttServicio.getTopicoEmpresa(), ajeno);
        JsonObject propio = notificacion("7102", "1", "Ruta Norte iniciada");
        propio.addProperty("servicioId", "501");
        publicar(MqttServicio.getTopicoEmpresa(), propio);

        Intent abrir = intentDeNotificacion(7102);
        assertEquals(NotificacionActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals(1, NotificacionDao.getInstance(app).getNotificaciones().size());
        assertEquals("Ruta Norte iniciada", NotificacionDao.getInstance(app).getNotificaciones().get(0).getMensaje());
    }

    @Test
    public void abordajeQuitaElMarcadorDelDispositivoEnElMapa() throws Exception {
        iniciarServicio();
        ubicarDispositivo(app, 4.6097, -74.0817);
        // The service list is loaded directly here, since no MainActivity runs in this test.
        SapoVirtual.getInstance().setListaServicios(NetworkUtilities.getServicios(1));
        ServicioBean servicio = SapoVirtual.getInstance().getListaServicios().get(0);
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class,
                new Intent(app, MapaActivity.class).putExtra(ServicioBean.TAG, servicio)).setup().get();
        // campo reads MapaActivity's private device marker; it appears only once the map has drawn
        // the device position.
        esperar(() -> campo(mapa, "mMarker") != null);
        Marker dispositivo = campo(mapa, "mMarker");

        JsonObject abordo = notificacion("7301", "1", "Sofía abordó el vehículo");
        abordo.addProperty("servicioId", "501");
        // The boarding event for servicio 501 is expected to clear the marker field and hide the
        // marker already on the map.
        abordo.addProperty("estadoId", "310");
        publicar(MqttServicio.getTopicoEmpresa(), abordo);
        esperar(() -> campo(mapa, "mMarker") == null);
        assertFalse(dispositivo.isVisible());
    }

    @Test
    public void fotoSolicitadaAbreLaPantallaConLaImagen() throws Exception {
        iniciarServicio();
        JsonObject foto = notificacion("7401", "3", "Foto de Sofía en el bus");
        // Sends a 640×480 PNG as Base64; the opened screen must decode it back to the same size.
        foto.addProperty("imagen", Utils.encodeToBase64(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888),
                Bitmap.CompressFormat.PNG, 100));
        publicar(MqttServicio.getTopicoUsuario(1), foto);

        Intent abrir = intentDeNotificacion(7401);
        assertEquals(FotoSolicitadaActivity.class.getName(), abrir.getComponent().getClassName());
        FotoSolicitadaActivity pantalla = Robolectric.buildActivity(FotoSolicitadaActivity.class, abrir).setup().get();
        Bitmap mostrada = ((BitmapDrawable) ((ImageView) pantalla.findViewById(R.id.imgFoto)).getDrawable()).getBitmap();
        assertEquals(640, mostrada.getWidth());
        assertEquals(480, mostrada.getHeight());
    }
}
