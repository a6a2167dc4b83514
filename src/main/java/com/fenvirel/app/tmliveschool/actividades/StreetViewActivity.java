/*
 * Shows a Street View panorama at the point passed in the PUNTO_STREET_VIEW extra, and forwards
 * the activity lifecycle to the panorama view, which needs it.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.os.Bundle;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;

/**
 * Vista de calle del punto que llega en el extra puntoStreetView.
 */
public class StreetViewActivity extends BaseActionBarActivity implements OnStreetViewPanoramaReadyCallback {

    private StreetViewPanoramaView streetView;
    private PuntoCamaraBean punto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        configurarActionBar(true);
        // Null when the extra is missing, in which case the panorama keeps its default position.
        punto = getIntent().getParcelableExtra(Parametro.PUNTO_STREET_VIEW);
        streetView = (StreetViewPanoramaView) findViewById(R.id.streetView);
        streetView.onCreate(savedInstanceState);
        // The position is applied in onStreetViewPanoramaReady, once the panorama exists.
        streetView.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        if (punto != null) {
            panorama.setPosition(punto.getLatLng());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StreetViewPanoramaView needs each lifecycle call forwarded; pause and destroy are passed
        // on before the base call.
        streetView.onResume();
    }

    @Override
    protected void onPause() {
        streetView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        streetView.onDestroy();
        super.onDestroy();
    }
}
