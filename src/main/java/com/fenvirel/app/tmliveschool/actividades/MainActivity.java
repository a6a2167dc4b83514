/*
 * Start screen. Without a saved user it opens RegistroActivity and finishes. Otherwise it starts
 * the MQTT foreground service, asks for location permission and fetches the user's services in the
 * background on every onStart. The fetched list is kept in datos, and the adapter filters it by
 * the search box text after each load and on every edit. Tapping a row opens a dialog whose choice
 * either opens a screen for that service or sends a photo request to the server.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.cuenta.RegistroActivity;
import com.fenvirel.app.tmliveschool.framework.adapter.ServicioAdapter;
import com.fenvirel.app.tmliveschool.framework.dataitem.ServicioCard;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.MqttServicio;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;

import java.util.ArrayList;

/**
 * Pantalla de inicio: sin usuario guardado abre el registro; con él muestra las rutas del día, con
 * búsqueda por nombre del pasajero, y desde cada ruta sus pantallas.
 */
public class MainActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code for the location permission prompt.
     */
    private static final int PERMISO_UBICACION = 1;

    private RecyclerView listaServicios;
    private EditText txtBuscar;
    public ServicioAdapter servicioAdapter;
    /**
     * The full, unfiltered list from the last load; the adapter gets it together with the search
     * text each time it filters.
     */
    private ArrayList<ServicioBean> datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userBean == null) {
            // Without a user none of the layout or listeners below is set up, and finishing here
            // ends the screen before it is shown.
            startActivity(new Intent(this, RegistroActivity.class));
            finish();
            return;
        }
        // After a registration the profile screen opens on top of this one, which still sets
        // itself up underneath.
        if (getIntent().getIntExtra("isRegistro", 0) == 1) {
            Intent intent = new Intent(this, MiPerfilActivity.class);
            intent.putExtra("isRegistro", 1);
            startActivity(intent);
        }
        setContentView(R.layout.activity_main);
        listaServicios = (RecyclerView) findViewById(R.id.listaServicios);
        listaServicios.setLayoutManager(new LinearLayoutManager(this));
        listaServicios.setItemAnimator(new DefaultItemAnimator());
        txtBuscar = (EditText) findViewById(R.id.txtBuscar);
        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the first load finishes is not lost, because onPostExecute
                // filters with the box's current text.
                if (servicioAdapter != null && datos != null) {
                    servicioAdapter.setTextoFiltro(datos, s.toString());
                }
            }
        });
        // ContextCompat uses startForegroundService on API 26 and later and plain startService
        // before that.
        ContextCompat.startForegroundService(this, new Intent(this, MqttServicio.class));
        // Fine and coarse location are requested together. Until they are granted,
        // TMLiveSchoolApp.getGpsPointBean catches the SecurityException and returns null.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISO_UBICACION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (userBean != null) {
            // Runs on every onStart, so coming back from another screen reloads the list.
            new GetServicios().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_hijos:
                startActivity(new Intent(this, ListaHijosActivity.class));
                return true;
            case R.id.action_rutas:
                startActivity(new Intent(this, ListaRutasActivity.class));
                return true;
            case R.id.action_notificaciones:
                startActivity(new Intent(this, NotificacionActivity.class));
                return true;
            case R.id.action_perfil:
                startActivity(new Intent(this, MiPerfilActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetServicios extends AsyncTask<Void, Void, ArrayList<ServicioBean>> {
        @Override
        protected ArrayList<ServicioBean> doInBackground(Void... params) {
            // Runs on a pool thread with the saved user's id.
            return NetworkUtilities.getServicios(userBean.getId());
        }

        @Override
        protected void onPostExecute(ArrayList<ServicioBean> servicios) {
            // A null result is treated as an empty list, so the adapter and the filter always
            // receive a list.
            datos = servicios != null ? servicios : new ArrayList<ServicioBean>();
            // A new adapter is built on every load, with this activity as the row click listener
            // that leads to onClick.
            servicioAdapter = new ServicioAdapter(datos);
            servicioAdapter.setListener(MainActivity.this);
            listaServicios.setAdapter(servicioAdapter);
            // Reapplies whatever the user had typed, so the filter survives the reload.
            servicioAdapter.setTextoFiltro(datos, txtBuscar.getText().toString());
            if (datos.isEmpty()) {
                Toast.makeText(mContext, R.string.sin_servicios, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Una ruta tocada ofrece sus pantallas: mapa, mensaje y calificación, video, historial y foto.
     */
    @Override
    public void onClick(View v) {
        try {
            // v is a row's item view, and its holder is the ServicioCard that carries the service.
            // A view that is not a row throws, and the exception is only logged.
            final ServicioBean servicioBean = ((ServicioCard) listaServicios.getChildViewHolder(v)).getServicioBean();
            if (servicioBean == null) {
                return;
            }
            new AlertDialog.Builder(mContext)
                    .setTitle(servicioBean.getDescripcion())
                    .setItems(R.array.opciones_servicio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int opcion) {
                            abrirOpcion(servicioBean, opcion);
                        }
                    }).show();
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
    }

    private void abrirOpcion(ServicioBean servicioBean, int opcion) {
        // The dialog position indexes this array: position 2 opens VideoActivity with the service
        // in the ServicioBean.TAG extra, and any position from 4 up requests a photo instead of
        // opening a screen.
        Class<?>[] pantallas = {MapaActivity.class, MensajeActivity.class, VideoActivity.class, HistorialActivity.class};
        if (opcion < pantallas.length) {
            Intent intent = new Intent(mContext, pantallas[opcion]);
            intent.putExtra(ServicioBean.TAG, servicioBean);
            startActivity(intent);
        } else {
            // A photo request goes to the server and reports back only through a toast.
            new SolicitarFoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, servicioBean);
        }
    }

    private class SolicitarFoto extends AsyncTask<ServicioBean, Void, RespuestaBean> {
        @Override
        protected RespuestaBean doInBackground(ServicioBean... params) {
            return NetworkUtilities.solicitarFoto(params[0], userBean);
        }

        @Override
        protected void onPostExecute(RespuestaBean respuesta) {
            // Shows the server's message, or the generic error when no answer came back.
            Toast.makeText(mContext, respuesta != null ? respuesta.getMensaje() : getString(R.string.str_error_general),
                    Toast.LENGTH_LONG).show();
        }
    }
}
