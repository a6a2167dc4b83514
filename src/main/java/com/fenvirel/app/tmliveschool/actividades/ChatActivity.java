/*
 * Chat screen with one driver. The intent's NotificacionBean picks the driver, and the list shows
 * the rows stored under that driver's id. SendMensaje posts the typed text to the server off the
 * main thread. Only after a non-null answer is the reply stored through NotificacionDao and
 * appended to the adapter, so a failed send saves nothing and leaves the text in the box.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.framework.adapter.MensajeAdapter;
import com.fenvirel.app.tmliveschool.modelo.CatalogBean;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.modelo.PersonaBean;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;

import java.util.Date;

/**
 * Conversación con el conductor que envió el mensaje del intent: los mensajes guardados de ese
 * conductor y la respuesta, que se guarda como mensaje propio.
 */
public class ChatActivity extends BaseActionBarActivity {

    private NotificacionDao notificacionDao;
    private MensajeAdapter mensajeAdapter;
    private EditText txtRespuesta;
    /**
     * The driver whose id keys the stored conversation; its description becomes the display name
     * on saved replies.
     */
    private CatalogBean conductor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        configurarActionBar(true);
        // The extra is required, because the next line reads it without a null check.
        NotificacionBean notificacionBean = getIntent().getParcelableExtra(NotificacionBean.TAG);
        // Without an origin the driver gets id 0. The screen then shows every message stored with
        // driver id 0 and saves replies there too.
        conductor = notificacionBean.getOrigen() != null ? notificacionBean.getOrigen()
                : new CatalogBean(0, notificacionBean.getConductor());
        setTitle(notificacionBean.getConductor());
        notificacionDao = NotificacionDao.getInstance(this);
        RecyclerView listaMensajes = (RecyclerView) findViewById(R.id.listaMensajes);
        listaMensajes.setLayoutManager(new LinearLayoutManager(this));
        mensajeAdapter = new MensajeAdapter(notificacionDao.getMensajesConductor(conductor.getId()), this);
        listaMensajes.setAdapter(mensajeAdapter);
        txtRespuesta = (EditText) findViewById(R.id.txtRespuesta);
        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a message of only spaces sends nothing.
                String mensaje = txtRespuesta.getText().toString().trim();
                if (!mensaje.isEmpty()) {
                    new SendMensaje(mensaje).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private class SendMensaje extends AsyncTask<Void, Void, RespuestaBean> {
        private final String mensaje;

        SendMensaje(String mensaje) {
            this.mensaje = mensaje;
        }

        @Override
        protected RespuestaBean doInBackground(Void... params) {
            PersonaBean persona = new PersonaBean();
            // Only the driver's person id is filled in, narrowed from long to int.
            persona.setPersonaId((int) conductor.getId());
            ServicioBean servicio = new ServicioBean();
            servicio.setConductor(persona);
            // Runs on a pool thread; onPostExecute treats a null result as a failed send.
            return NetworkUtilities.sendMensaje(mensaje, servicio, userBean);
        }

        @Override
        protected void onPostExecute(RespuestaBean result) {
            if (result == null) {
                // The text box keeps the message so it can be sent again.
                Toast.makeText(mContext, R.string.str_error_general, Toast.LENGTH_SHORT).show();
                return;
            }
            NotificacionBean propio = new NotificacionBean();
            propio.setMensaje(mensaje);
            // Tipo "2" and fromMe mark the row as the user's own reply, which keeps it out of
            // getNotificaciones.
            propio.setTipo("2");
            propio.setFromMe(true);
            // The origin carries the driver id, so getMensajesConductor returns this reply the
            // next time the screen opens.
            propio.setOrigen(conductor);
            propio.setConductor(conductor.getDescripcion());
            propio.setFecha(new Date().getTime());
            // No notificacionId is set here, so if the bean reports zero or less, insert gives it
            // the next negative id.
            notificacionDao.insert(propio);
            // Appended to the shown list directly instead of reloading the list from the database.
            mensajeAdapter.add(propio);
            txtRespuesta.setText(null);
        }
    }
}
