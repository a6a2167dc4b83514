/*
 * Shows a service's recorded route on a Google Map, with its list of events below the map.
 * onCreate reads the ServicioBean from the intent and asks for the map asynchronously. onMapReady
 * styles the map and only then starts GetHistorial, so the map exists before any point is drawn.
 * GetHistorial fetches the history off the UI thread, marks the first and last points, and
 * publishes each point. On the UI thread, pintarPunto draws each point, adds it to markers and
 * mLatLngBounds, and redraws the two polylines. onPostExecute fits the camera to the bounds and
 * fills the RecyclerView with the events.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.TMLiveSchoolApp;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.framework.adapter.HistorialEventoAdapter;
import com.fenvirel.app.tmliveschool.modelo.HistorialBean;
import com.fenvirel.app.tmliveschool.modelo.HistorialEvento;
import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.fenvirel.app.tmliveschool.modelo.PuntosBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistorialActivity extends BaseActionBarActivity implements OnMapReadyCallback {
    private GoogleMap mapa;
    private MapView mMapView;
    private RecyclerView listaNotificacion;
    private ServicioBean mServicioBean;
    public HistorialEventoAdapter notificacionAdapter;
    private NotificacionDao notificacionDao;
    /**
     * Every point drawn so far, in order; the whole list is handed to both polylines each time a
     * point arrives.
     */
    private List<LatLng> markers = new ArrayList<>();
    private ArrayList<HistorialEvento> datos;
    private Polyline mPolyline1;
    private Polyline mPolyline2;
    private HistorialActivity historialActivity;
    /**
     * Grows with each drawn point; it is only built in onPostExecute, and only when markers is
     * non-empty, since building an empty bounds fails.
     */
    private LatLngBounds.Builder mLatLngBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        configurarActionBar(true);
        // Expects the launching intent to carry a ServicioBean extra under ServicioBean.TAG; the
        // history request depends on it.
        mServicioBean = getIntent().getExtras().getParcelable(ServicioBean.TAG);
        mLatLngBounds=new LatLngBounds.Builder();
        mMapView = (MapView) findViewById(R.id.map);
        if (mMapView != null) {
            // MapView needs its lifecycle forwarded starting here; onResume, onPause and onDestroy
            // below continue that forwarding.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }
        listaNotificacion = (RecyclerView) findViewById(R.id.listaBahia);
        listaNotificacion.setLayoutManager(new LinearLayoutManager(this));
        listaNotificacion.setItemAnimator(new DefaultItemAnimator());
        notificacionDao = NotificacionDao.getInstance(mContext);
        // Keeps a reference to the activity so the AsyncTask can pass it to the adapter, where a
        // bare this would mean the task.
        historialActivity=this;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @SuppressWarnings({"SpellCheckingInspection", "ResultOfMethodCallIgnored"})
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapa = googleMap;
        mapa.getUiSettings().setZoomControlsEnabled(false);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        try {
            final Calendar now = Calendar.getInstance();
            int horaActual = now.get(Calendar.HOUR_OF_DAY);
            // Uses the night style from 18:00 through 05:59; for example, hour 5 gets the night
            // style and hour 6 keeps the default. A missing style resource is only logged.
            if ((horaActual >= 18 && horaActual <= 23) || (horaActual >= 0 && horaActual <= 5)) {
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
            }
        } catch (Resources.NotFoundException e) {
            log(Log.DEBUG, e);
        }
        // A long press opens StreetViewActivity at the pressed coordinate.
        mapa.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                PuntoCamaraBean puntosBean = new PuntoCamaraBean(latLng);
                Intent i = new Intent(mContext, StreetViewActivity.class);
                i.putExtra(Parametro.PUNTO_STREET_VIEW, puntosBean);
                startActivity(i);
            }
        });
        // Centres the map at zoom 12 on the app's last GPS point, if there is one. When the
        // history has points, onPostExecute later moves the camera to fit the route instead.
        if (TMLiveSchoolApp.getGpsPointBean() != null) {
            try {
                LatLng miUbicacion = TMLiveSchoolApp.getGpsPointBean().getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(miUbicacion)      // Sets the center of the map to the current location
                        .zoom(12)                   // Sets the zoom
                        .build();
                mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }

        // Runs on the thread pool so the load does not queue behind other AsyncTasks on the serial
        // executor.
        new GetHistorial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private class GetHistorial extends AsyncTask<Void, PuntosBean, Boolean> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            invalidateOptionsMenu();
            pDialog = new ProgressDialog(mContext);
            // The dialog cannot be cancelled, so the user waits for the load; onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // Blocking network call on the worker thread; the rest of the method expects a
            // non-null result.
            HistorialBean historialBean = NetworkUtilities.getHistorial(mServicioBean, userBean.getId());
            ArrayList<PuntosBean> datos = historialBean.getPuntos();
            // The events go into the activity field, which onPostExecute reads. The local datos
            // declared just above holds the points.
            HistorialActivity.this.datos = historialBean.getEventos();
            if (datos != null && datos.size() > 0) {
                for (int i = 0; i < datos.size(); i++) {
                    PuntosBean puntosBean = datos.get(i);
                    // Index 0 is marked as the start and the last index as the end. With one point
                    // only the start flag is set, because of the else-if. With three points, index
                    // 0 is the start, index 2 is the end and index 1 is neither.
                    if (i == 0) {
                        puntosBean.set_inicial(true);
                    } else if (i == datos.size() - 1) {
                        puntosBean.set_final(true);
                    }
                    // Hands each point to onProgressUpdate, because markers and polylines can only
                    // be added on the UI thread.
                    publishProgress(puntosBean);
                }
                return true;
            } else {
                // A null or empty point list reports false, which makes onPostExecute show "Sin
                // resultados" and skip the event list.
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(PuntosBean... values) {
            if (values != null) {
                PuntosBean point = values[0];
                pintarPunto(point);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (!success) {
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
                Toast.makeText(mContext, "Sin resultados", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    try {
                        if(markers.size()>0){
                            // Fits every drawn point on screen, with 80 pixels of padding around
                            // the bounds.
                            mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds.build(), 80));
                        }
                    } catch (Exception ex) {
                        log(Log.DEBUG,ex);
                    }

                    notificacionAdapter = new HistorialEventoAdapter(datos, historialActivity);
                    listaNotificacion.setAdapter(notificacionAdapter);
                } catch (Exception e) {
                    log(Log.DEBUG, e);
                }
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Only the start and end points get icon markers, but every point extends the route and the
     * camera bounds.
     */
    private void pintarPunto(PuntosBean puntos) {
        if (puntos != null) {
            if (puntos.is_inicial()) {
                mapa.addMarker(new MarkerOptions().position(puntos.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ban_inicio)));
            } else if (puntos.is_final()) {
                mapa.addMarker(new MarkerOptions().position(puntos.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.meta)));
            }
            LatLng latLng=puntos.getPosition();
            markers.add(latLng);
            try {
                if (mLatLngBounds != null) {
                    mLatLngBounds.include(latLng);
                }
            } catch (Exception ex) {
                log(Log.DEBUG, ex);
            }
            // Each polyline is created on the first point and then reused. setPoints replaces its
            // whole path with the current list, so the work grows with the number of points.
            if (mPolyline1 == null) {
                mPolyline1 = mapa.addPolyline(new PolylineOptions()
                        .width(6)
                        .color(Color.BLUE)
                        .geodesic(true));
                mPolyline1.setPoints(markers);
            } else {
                mPolyline1.setPoints(markers);
            }

            // A narrow white line along the same points as the wide blue one draws the route as a
            // two-tone line.
            if (mPolyline2 == null) {
                mPolyline2 = mapa.addPolyline(new PolylineOptions()
                        .width(2)
                        .color(Color.WHITE)
                        .geodesic(true));
                mPolyline2.setPoints(markers);
            } else {
                mPolyline2.setPoints(markers);
            }
        }
    }

}
