/*
 * Location picker. Once the map is ready it centres on the last GPS fix, if there is one, and
 * after that each tap moves a single marker. Saving returns the marker's position as text and
 * finishes, while saving with no marker only shows a hint. MapView needs the activity lifecycle
 * forwarded to it, and the lifecycle overrides here do that.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.TMLiveSchoolApp;
import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mapa en la posición del dispositivo para escoger la ubicación de la casa; el punto tocado vuelve
 * como extra homeGps ("lat,lng").
 */
public class MiUbicacionActivity extends BaseActionBarActivity implements OnMapReadyCallback {

    private MapView mMapView;
    private GoogleMap mapa;
    /**
     * The single marker; it stays null until the first fix or tap.
     */
    private Marker marcador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_ubicacion);
        configurarActionBar(true);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls forwarded, starting here with the saved
        // state.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        PuntoCamaraBean posicion = TMLiveSchoolApp.getGpsPointBean();
        // With no last known fix or no permission, the map keeps its default camera and no marker
        // appears until the user taps.
        if (posicion != null) {
            marcar(posicion.getLatLng());
            // Zoom 16 is street level.
            mapa.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(posicion.getLatLng()).zoom(16).build()));
        }
        mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                marcar(latLng);
            }
        });
    }

    private void marcar(LatLng punto) {
        // The marker is created once, and later taps move it, so the map never shows more than
        // one.
        if (marcador == null) {
            marcador = mapa.addMarker(new MarkerOptions().position(punto));
        } else {
            marcador.setPosition(punto);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ubicacion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (marcador == null) {
                Toast.makeText(mContext, "Toque el mapa en la ubicación de su casa", Toast.LENGTH_SHORT).show();
            } else {
                LatLng punto = marcador.getPosition();
                // Latitude and longitude are joined with a comma: 19.5 and -99.25 give
                // "19.5,-99.25".
                setResult(RESULT_OK, new Intent().putExtra("homeGps", punto.latitude + "," + punto.longitude));
                finish();
            }
            // The save item is consumed in both branches, so it never falls through to the base
            // handler.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
