/*
 * Runs as a foreground service. When a signed-in user is stored, it opens one MQTT connection on a
 * worker thread and subscribes to a company topic and to that user's own topic. Each JSON payload
 * is flattened into a string map plus its topic, wrapped in a notification bean and handed to
 * procesar. procesar saves, shows, reports and confirms each accepted message, in that order.
 */
package com.fenvirel.app.tmliveschool.sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.actividades.BaseActionBarActivity;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.modelo.SapoVirtual;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.utils.NotificacionTMLiveManager;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.fenvirel.app.tmliveschool.utils.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Servicio de mensajes: en primer plano, recibe por MQTT los eventos de las rutas (tópico de la
 * empresa) y los mensajes y fotos del conductor (tópico del acudiente); guarda, muestra y confirma
 * cada uno y avisa a la pantalla visible.
 */
public class MqttServicio extends Service implements MqttCallback {

    private static final String TAG = MqttServicio.class.getSimpleName();
    private static final int ID_NOTIFICACION_SERVICIO = 1;

    private MqttClient cliente;
    private UserBean userBean;
    private NotificacionTMLiveManager notificacionManager;

    /**
     * For example, if EMPRESA_ID were 7, this gives tmlive/empresa/7.
     */
    public static String getTopicoEmpresa() {
        return "tmlive/empresa/" + Parametro.EMPRESA_ID;
    }

    /**
     * For example, user 42 gives tmlive/usuario/42; procesar compares this text with the bean's
     * topic.
     */
    public static String getTopicoUsuario(long usuarioId) {
        return "tmlive/usuario/" + usuarioId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificacionManager = NotificacionTMLiveManager.getInstance(getApplicationContext());
        // Called first so the service is in the foreground before any other work starts.
        startForeground(ID_NOTIFICACION_SERVICIO, notificacionManager.generarNotificacionForegroundMQTT());
        userBean = UserBeanDao.getInstance(getApplicationContext()).getUserBean();
        if (userBean != null) {
            // connect blocks on the network, which Android does not allow on the main thread.
            // Without a stored user, nothing connects and userBean stays null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    conectar();
                }
            }).start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; onCreate reopens the
        // connection, not this method.
        return START_STICKY;
    }

    private void conectar() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String ip = pref.getString("ip", getString(R.string.configuracion_ip)).replaceAll(" ", "");
        String puerto = pref.getString("puertoMqtt", getString(R.string.configuracion_puerto_mqtt)).replaceAll(" ", "");
        try {
            // The client id is fixed per user, for example tmlive-42. With clean session off, this
            // lets the broker keep the subscriptions and queued QoS 1 messages across reconnects,
            // while in-flight state is held only in memory.
            cliente = new MqttClient("tcp://" + ip + ":" + puerto, "tmlive-" + userBean.getId(), new MemoryPersistence());
            MqttConnectOptions opciones = new MqttConnectOptions();
            opciones.setAutomaticReconnect(true);
            opciones.setCleanSession(false);
            // The callback is set before connect so that messages delivered right after connecting
            // reach messageArrived.
            cliente.setCallback(this);
            cliente.connect(opciones);
            cliente.subscribe(new String[]{getTopicoEmpresa(), getTopicoUsuario(userBean.getId())}, new int[]{1, 1});
        } catch (Exception e) {
            // A failure is only logged. cliente may then exist without being connected, which
            // isConectado reports as false.
            Utils.log(TAG, e);
        }
    }

    public boolean isConectado() {
        return cliente != null && cliente.isConnected();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        JSONObject json = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> claves = json.keys(); claves.hasNext(); ) {
            String clave = claves.next();
            // getString turns every value, including numbers, into text.
            data.put(clave, json.getString(clave));
        }
        // Added after the loop, so it replaces any payload key named "topic".
        data.put("topic", topic);
        NotificacionBean notificacionBean = new NotificacionBean(data);
        notificacionBean.setImagen(data.get("imagen"));
        procesar(notificacionBean);
    }

    /**
     * Los mensajes de la empresa solo se atienden si son de un servicio de los hijos del acudiente.
     */
    private void procesar(NotificacionBean bean) {
        boolean paraMi = getTopicoUsuario(userBean.getId()).equals(bean.getTopico());
        if (!paraMi && !SapoVirtual.getInstance().validarServicio(bean)) {
            return;
        }
        NotificacionDao.getInstance(getApplicationContext()).insert(bean);
        // The notification id is the message id narrowed to int.
        notificacionManager.mostrarNotificacion((int) bean.getNotificacionId(),
                notificacionManager.generarNotificacionMQTT(bean), true);
        BaseActionBarActivity.notificarEvento(bean.getEstadoId());
        NetworkUtilities.confirmaMqttMensaje(bean.getNotificacionId(), Parametro.EMPRESA_ID, userBean.getId());
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logged; the automatic reconnect set in conectar does the reconnecting.
        Utils.log(TAG, new Exception(cause));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        try {
            if (cliente != null) {
                // Waits up to 1000 ms for the disconnect. close then releases the client, and Paho
                // requires the client to be disconnected first.
                cliente.disconnectForcibly(1000);
                cliente.close();
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
