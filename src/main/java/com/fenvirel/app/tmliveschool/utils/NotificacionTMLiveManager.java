/*
 * Builds and posts the app's system notifications through one shared instance. There are two
 * channels: channel 0, created with no importance, backs the ongoing notification from
 * generarNotificacionForegroundMQTT, and channel 1, at low importance, backs the per-message
 * notifications from generarNotificacionMQTT. Each generator first gets a builder from a
 * crearNotificacionWithChannel method, which registers the channel on Android O and later. It then
 * returns a built Notification, which the caller posts with mostrarNotificacion and can remove
 * later with cancelarNotificacionById using the same id.
 */
package com.fenvirel.app.tmliveschool.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.actividades.ChatActivity;
import com.fenvirel.app.tmliveschool.actividades.FotoSolicitadaActivity;
import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.actividades.NotificacionActivity;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;

public class NotificacionTMLiveManager {

    private static final String TAG = NotificacionTMLiveManager.class.getSimpleName();
    // identificador del canal de notificaciones
    public static final String NOTIFICACION_CHANNEL_0 = "tmliveschool_channel_00";
    // identificador del canal de notificaciones
    public static final String NOTIFICACION_CHANNEL_1 = "tmliveschool_channel_01";
    /**
     * Set once by getInstance; the Context from the first call is kept for every later use.
     */
    private static NotificacionTMLiveManager mInstance = null;


    private Context mContext;
    private NotificationManager mNotificationManager;
    private Vibrator vibrador;

    private NotificacionTMLiveManager(Context context){

        this.mContext = context;



        // getSystemService(Class) is available from API level 23; earlier versions look the
        // service up by name and cast the result.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            this.mNotificationManager = mContext.getSystemService(NotificationManager.class);
        } else {
            this.mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Used only by mostrarNotificacion, when vibration is requested.
        vibrador = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

    }





    public static NotificacionTMLiveManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificacionTMLiveManager(context);
        }
        return mInstance;
    }

    public void cancelarNotificacionById(int idNotification) {
        // Removes a notification posted with this id; an id with nothing on screen has no effect.
        mNotificationManager.cancel(idNotification);
    }

    private NotificationChannel crearChannel_00() {
        NotificationChannel channel = null;

        // NotificationChannel exists only from Android O, so older versions get null.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.O) {
            // Create the channel object with its unique ID
            String name = mContext.getString(R.string.channel_name_00);

            String description = mContext.getString(R.string.channel_description_00);

            // IMPORTANCE_NONE means notifications on this channel are not shown to the user.
            int importance = NotificationManager.IMPORTANCE_NONE;
            channel = new NotificationChannel(NOTIFICACION_CHANNEL_0, name, importance);
            channel.setDescription(description);

            // Turn on notification channel indicator
            // (for devices that support it)
            channel.enableLights(true);
            // Set the color of Notification Light
            channel.setLightColor(Color.GREEN);
        }

        return channel;
    }

    private NotificationChannel crearChannel_01() {
        NotificationChannel channel = null;

        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.O) {
            // Create the channel object with its unique ID
            String name = mContext.getString(R.string.channel_name_01);

            String description = mContext.getString(R.string.channel_description_01);

            // IMPORTANCE_LOW shows the notification without making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            channel = new NotificationChannel(NOTIFICACION_CHANNEL_1, name, importance);
            channel.setDescription(description);

            // Turn on notification channel indicator
            // (for devices that support it)
            channel.enableLights(true);
            // Set the color of Notification Light
            channel.setLightColor(Color.GREEN);
        }

        return channel;
    }

    private NotificationCompat.Builder crearNotificacionWithChannel_00() {
        NotificationCompat.Builder notificacion = null;

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel with all the parameters.
                NotificationChannel notificationChannel = crearChannel_00();

                // Registering the channel again with the same ID does not add a second channel, so
                // this step runs on every build.
                if(notificationChannel != null){
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    notificacion = new NotificationCompat.Builder(mContext, NotificacionTMLiveManager.NOTIFICACION_CHANNEL_0);
                }

            } else {
                // Before Android O there are no channels, so the builder is created with a null
                // channel ID.
                notificacion = new NotificationCompat.Builder(mContext, null);
            }

        }catch (Exception e){
            // Any exception is logged and the method returns null.
            Utils.log(TAG, e);
        }

        return notificacion;
    }

    private NotificationCompat.Builder crearNotificacionWithChannel_01() {
        NotificationCompat.Builder notificacion = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel with all the parameters.
                NotificationChannel notificationChannel = crearChannel_01();

                if (notificationChannel != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    notificacion = new NotificationCompat.Builder(mContext, NotificacionTMLiveManager.NOTIFICACION_CHANNEL_1);
                }

            } else {
                // On older versions this builder also carries no channel ID.
                notificacion = new NotificationCompat.Builder(mContext, null);
            }
        }catch (Exception e){
            Utils.log(TAG, e);
        }

        return notificacion;
    }

    /**
     * Posting with an id that is already on screen replaces that notification; when vibrar is
     * true, the device also vibrates for Parametro.VIBRAR_LONG, 1000 milliseconds.
     */
    public void mostrarNotificacion(int id, Notification notification, boolean vibrar){
        // Issue the notification.
        mNotificationManager.notify(id, notification);
        if(vibrar){
            vibrador.vibrate(Parametro.VIBRAR_LONG);
        }
    }

    public Notification generarNotificacionForegroundMQTT(){
        Notification ntf = null;
        NotificationCompat.Builder builder = crearNotificacionWithChannel_00();

        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away and
        // tapping it does not remove it.
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getText(R.string.app_name))
                .setTicker("En ejecución")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Ejecutando");

        Intent intent = new Intent(mContext, MainActivity.class);

        // Tapping opens MainActivity; the request code is 0 and no flags are set.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, 0, intent, 0);

        builder.setContentIntent(pendingIntent);

        ntf = builder.build();

        return ntf;
    }

    public Notification generarNotificacionMQTT(NotificacionBean item){
        Notification ntf = null;

        Intent intent;

        // A tipo of "2" opens the chat screen and "3" opens FotoSolicitadaActivity; any other
        // value, null included, opens NotificacionActivity.
        if(item.getTipo() != null && item.getTipo().equals("2")) {
            intent = new Intent(mContext, ChatActivity.class);

        } else if(item.getTipo() != null && item.getTipo().equals("3")) {

            intent = new Intent(mContext, FotoSolicitadaActivity.class);

        } else {
            intent = new Intent(mContext, NotificacionActivity.class);
        }

        // The whole item is attached as an extra under the key NotificacionBean.TAG.
        intent.putExtra(NotificacionBean.TAG, item);

        // seteamos la bandera en el intent para indicar que es una nueva tarea
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from item.hashCode(), so items with different hash codes get
        // separate PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of one that already
        // matches.
        PendingIntent pi = PendingIntent.getActivity(mContext,
                item.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // obtenemos el mensaje completo
        String mensajeFull = item.getMensaje();

        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();

        // setAutoCancel(true) removes the notification once it is tapped; the ticker ends up as
        // the full message.
        builder.setContentTitle(item.getTitulo())
                .setTicker(item.getMensaje())
                .setContentText(item.getMensaje())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setTicker(mensajeFull);

        ntf = builder.build();

        return ntf;
    }

}
