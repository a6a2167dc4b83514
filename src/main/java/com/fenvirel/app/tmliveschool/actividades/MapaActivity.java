/*
 * Shows a live map that follows one vehicle for a selected service. It draws the service's planned
 * route with start and finish markers and tracks the device's own position through the fused
 * location client. While resumed, a timer polls the server every 40 seconds; VerPosicionBus asks a
 * distance service for travel time and distance from the device to the vehicle. drawTime fills the
 * vehicle bean and calls pintarPunto, which moves the vehicle marker, extends its trail and raises
 * an alert within 400 metres of the device marker.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.PosicionVehiculo;
import com.fenvirel.app.tmliveschool.modelo.PuntoCamaraBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.UbicacionBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map-ready, connection and location listener, so the map, the Google API
 * client and the fused location updates all call back into this instance on the main thread.
 */
public class MapaActivity extends BaseActionBarActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener ,
        LocationListener{

    private MapView mMapView;
    private GoogleMap mapa;
    private ToggleButton checkVistaSat;
    private ToggleButton btnStreetView;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Last fix from the fused provider; VerPosicionBus reads it as the origin of the distance
     * query, so polling relies on it having been set by onConnected or onLocationChanged.
     */
    public Location mLastLocation;
    /**
     * Marker for the device's own position; distanciaEntre measures from it, and pasajeroAbordo
     * removes it and sets it back to null.
     */
    public Marker mMarker;
    protected LocationRequest mLocationRequest;
    private Polyline mPolyline1;
    private Polyline mPolyline2;
    /**
     * Trail of vehicle positions received so far, fed to both polylines in pintarPunto and trimmed
     * so it keeps about the last 500 points.
     */
    private ArrayList<LatLng> listaPuntos;
    /**
     * Polling timer; onPause and onDestroy cancel it and set it to null, and ejecutarTimer
     * replaces it with a fresh, scheduled instance on each resume.
     */
    private Timer t;
    private MapaActivity mcontex;
    private TextView txtVelocidad;
    private MediaPlayer mMediaPlayer;
    private LatLng latLngInicial;
    private LatLng latLngFinal;
    /**
     * Maps the single vehicle marker to the latest PosicionVehiculo shown for it; pintarPunto
     * keeps one entry by removing and re-putting the same key.
     */
    private HashMap<Marker, PosicionVehiculo> vehiculoBeans;
    private Marker markerVehiculo;
    /**
     * Counts alarms played while the vehicle stays within 400 metres; it is capped at 2 and reset
     * to 0 once the vehicle is farther away.
     */
    private int contardorAlarma = 0;
    private Polyline mPolyTrazado;
    /**
     * Accumulates every vehicle position drawn; it is created in onMapReady, so pintarPunto must
     * not run before the map is ready.
     */
    private LatLngBounds.Builder latLngBounds;
    /**
     * Service passed in through the launching intent; it supplies the planned route, the start and
     * finish points, and the key for the position request.
     */
    private ServicioBean servicioSeleccionado;

    /**
     * Numeric codes built by chaining +1, so the values are fixed by order: INICIO_JORNADA is 401,
     * FIN_JORNADA 402, DISPONIBLE 403, OCUPADO 404 and INACTIVO 405.
     */
    static final int ACTIVIDADES_DEL_CONDUCTOR = 400;
    static final int INICIO_JORNADA = ACTIVIDADES_DEL_CONDUCTOR + 1;
    static final int FIN_JORNADA = INICIO_JORNADA + 1;
    static final int DISPONIBLE = FIN_JORNADA + 1;
    static final int OCUPADO = DISPONIBLE + 1;
    public static final int INACTIVO = OCUPADO + 1;
    /**
     * A second block starting at 500: BOTON_PANICO is 501, ACCIDENTE 502, MECANICO 503, GRUA 504,
     * POLICIA 505, BOMBEROS 506 and AMBULANCIA 507; inserting a constant in the middle shifts
     * every later value.
     */
    static final int ALERTAS = 500;
    static final int BOTON_PANICO = ALERTAS + 1;
    static final int ACCIDENTE = BOTON_PANICO + 1;
    static final int MECANICO = ACCIDENTE + 1;
    static final int GRUA = MECANICO + 1;
    static final int POLICIA = GRUA + 1;
    static final int BOMBEROS = POLICIA + 1;
    static final int AMBULANCIA = BOMBEROS + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_mapa_seguimiento);
        configurarActionBar(true);
        // Requires the intent to carry a ServicioBean parcelable under ServicioBean.TAG; every
        // drawing method reads this field.
        servicioSeleccionado = getIntent().getExtras().getParcelable(ServicioBean.TAG);
        // The client and location request are built here, but connect happens in onStart, so
        // onConnected always comes after onCreate.
        buildGoogleApiClient();
        listaPuntos = new ArrayList<>();

        try{
            // Gets the MapView from the XML layout and creates it
            mMapView = (MapView) findViewById(R.id.mapview);
            if(mMapView != null){
                mMapView.onCreate(savedInstanceState);
                // The map arrives asynchronously in onMapReady; until then mapa is null, and
                // anything that touches it depends on that callback having run.
                mMapView.getMapAsync(this);
            }
        }catch(Exception e){
            log(Log.DEBUG,e);
        }

        txtVelocidad = (TextView)findViewById(R.id.txtVelocidad);

        Typeface font = Typeface.createFromAsset(getAssets(), "font/letra_velocimetro.ttf");
        txtVelocidad.setTypeface(font);

        mcontex = MapaActivity.this;
        t = new Timer();

        vehiculoBeans = new HashMap<>();

        checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
        // Toggles between hybrid and normal map types, swapping the button background to show the
        // other mode.
        checkVistaSat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(checkVistaSat.isChecked()) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    checkVistaSat.setBackgroundResource(R.drawable.street);
                }else {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    checkVistaSat.setBackgroundResource(R.drawable.satelite);

                }
            }
        });

        Button btnLocation = (Button)findViewById(R.id.myLocation);

        if(btnLocation != null){
            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Centers only once a fix exists; otherwise a toast tells the user the
                    // location is still pending.
                    if (mLastLocation != null) {
                        LatLng position = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                        centrarMapa(position);
                    }  else {
                        Toast.makeText(mcontex, "Esperando ubicación...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        btnStreetView = (ToggleButton)findViewById(R.id.btnStreetView);
        // This button only changes its look and shows a hint; Street View itself opens from the
        // map's long-press listener set in onMapReady.
        btnStreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnStreetView.setBackgroundResource(R.drawable.street_pers);
                Toast toast = Toast.makeText(mcontex,
                        "Mantenga presionado el mapa para ver StreetView" ,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 20);
                toast.show();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;

        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);

        try{
            Calendar calendar = Calendar.getInstance();
            // Night style applies from 18:00 to 05:59: for hour 5 the second range matches and the
            // night style loads, while for hour 6 neither range matches and the default style
            // stays.
            int hora = calendar.get(Calendar.HOUR_OF_DAY);

            if((hora>=18 && hora<=23) || (hora>=0 && hora<=5)){
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(mcontex, R.raw.mapstyle_night));
            }

            // A long press opens StreetViewActivity at the pressed coordinates, wrapped in a
            // PuntoCamaraBean under Parametro.PUNTO_STREET_VIEW.
            mapa.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    Intent intentStreet = new Intent(mcontex, StreetViewActivity.class);
                    intentStreet.putExtra(Parametro.PUNTO_STREET_VIEW,new PuntoCamaraBean(latLng));
                    startActivity( intentStreet );
                }
            });
        }catch (Resources.NotFoundException e){
            log(Log.DEBUG,e);
        }

        // Must exist before any vehicle point is drawn, because pintarPunto calls include on it.
        latLngBounds = new LatLngBounds.Builder();

        // The static route layer is drawn once per map instance, here, after the map is
        // configured.
        pintarMapa();

    }

    /**
     * Draws the planned route first and then the start and finish markers; if the service lacks a
     * start or finish, the exception is logged and the markers after the failing call are skipped.
     */
    public void pintarMapa(){

        pintarTrazado();

        try{
            //Dibujar Inicio
            latLngInicial = new LatLng(servicioSeleccionado.getInicio().getLatitud(),
                    servicioSeleccionado.getInicio().getLongitud());
            BitmapDescriptor bitmapDescriptInicio  = BitmapDescriptorFactory
                    .fromResource(R.drawable.inicio);
            mapa.addMarker(
                    new MarkerOptions().position(latLngInicial).icon(bitmapDescriptInicio));

            latLngFinal = new LatLng(servicioSeleccionado.getFin().getLatitud(),
                    servicioSeleccionado.getFin().getLongitud());
            BitmapDescriptor bitmapDescriptBandera  = BitmapDescriptorFactory
                    .fromResource(R.drawable.meta);
            mapa.addMarker(
                    new MarkerOptions().position(latLngFinal).icon(bitmapDescriptBandera));

        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    /**
     * Converts the service's stored route into a red polyline 7 pixels wide; a null or empty list
     * draws nothing, and a second call reuses the existing polyline by replacing its points.
     */
    private void pintarTrazado(){
        ArrayList<UbicacionBean> listaUbicaciones = servicioSeleccionado.getTrazado();
        if(listaUbicaciones != null){
            ArrayList<LatLng> listaLatLng = new ArrayList<>();
            for(UbicacionBean item : listaUbicaciones){
                listaLatLng.add(new LatLng(item.getLatitud(),item.getLongitud()));
            }
            if(listaLatLng.size()>0){
                try{
                    if (mPolyTrazado == null) {
                        //Añadir Trazado
                        PolylineOptions lineOptions = new PolylineOptions().width(7).color(Color.RED).geodesic(true);
                        mPolyTrazado = mapa.addPolyline(lineOptions);
                        mPolyTrazado.setPoints(listaLatLng);
                    } else {
                        mPolyTrazado.getPoints().clear();
                        mPolyTrazado.setPoints(listaLatLng);
                    }
                }catch (Exception e){
                    log(Log.DEBUG,e);
                }
            }
        }

    }

    @Override
    public void onStart() {
        // Connecting here leads to onConnected, which places the device marker and starts location
        // updates.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            mMapView.onResume();
            // The timer is started from onResume so polling only happens while the activity is in
            // the foreground.
            crearTimer();
        } catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    @Override
    public void onStop() {
        // Updates are removed before disconnecting, since the request is registered through the
        // connected client.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // Cancelling and nulling the timer stops further polls; ejecutarTimer makes a new one when
        // the activity resumes.
        if(t!=null){
            t.cancel();
            t = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        if(t!=null){
            t.cancel();
            t = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try{
            super.onSaveInstanceState(outState);
            mMapView.onSaveInstanceState(outState);
        } catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Does not move the camera immediately: it registers a map-loaded callback that animates to
     * zoom 15 over 600 ms, and each call replaces the previous callback so only the latest target
     * is used.
     */
    private void centrarMapa(LatLng position){
        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)
                .zoom(15)
                .build();

        mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 600, null);
            }
        });
    }

    /**
     * Builds a GoogleApiClient with the LocationServices API and prepares the location request.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // The location request is prepared alongside the client so it is ready when
            // onConnected calls startLocationUpdates.
            createLocationRequest();
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    protected void createLocationRequest() {
        try {
            mLocationRequest = new LocationRequest();
            // Interval values come from Parametro; high-accuracy priority asks the fused provider
            // for precise fixes.
            mLocationRequest.setInterval(Parametro.UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setFastestInterval(Parametro.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    protected void startLocationUpdates() {
        // Without fine or coarse permission the method returns silently and no updates are
        // requested; the activity does not ask for permission here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Always stores the newest fix for the distance query, but only moves and centers the device
     * marker while no location start is recorded in the preferences.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if(!myPreferencia.hasLocationStart()){
            if( mLastLocation != null ){
                final LatLng coordenada = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                // The device marker is created lazily on the first fix and then moved, so only one
                // device marker exists until pasajeroAbordo removes it.
                if( mMarker == null ){
                    BitmapDescriptor bitmapDescriptYO  = BitmapDescriptorFactory
                            .fromResource(R.drawable.yo);
                    mMarker = mapa.addMarker(
                            new MarkerOptions().position(coordenada).icon(bitmapDescriptYO));
                }else{
                    mMarker.setPosition(coordenada);
                }
                centrarMapa(coordenada);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission granted
                return;
            }

            // Uses the cached last fix to place the device marker at once, without centering,
            // before live updates begin.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if(!myPreferencia.hasLocationStart()){
                if( mLastLocation != null ){
                    final LatLng coordenada = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    if( mMarker == null ){
                        BitmapDescriptor bitmapDescriptYO  = BitmapDescriptorFactory
                                .fromResource(R.drawable.yo);
                        mMarker = mapa.addMarker(new MarkerOptions().position(coordenada).icon(bitmapDescriptYO));
                    }else{
                        mMarker.setPosition(coordenada);
                    }
                }
            }
            // Updates are only requested after the permission check passes; the early return above
            // skips this call.
            startLocationUpdates();
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        reconectar();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        reconectar();
    }
    /**
     * Shared by suspension and failure callbacks; reconnects only when the client is not already
     * connected.
     */
    private void reconectar(){
        try {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }
    /**
     * Waits about 250 ms after resume before scheduling the poll, using a one-shot CountDownTimer
     * whose ticks do nothing.
     */
    private void crearTimer(){
        new CountDownTimer(250, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ejecutarTimer();
            }
        }.start();
    }
    private void ejecutarTimer(){
        t=new Timer();
        // First run is immediate, with delay 0, and then every 40000 ms; each run starts a new
        // VerPosicionBus on the thread pool, so a slow request can overlap the next one.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
               new VerPosicionBus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        },0,40000);
    }

    /**
     * Builds the distance query from a base URL stored in the default shared preferences under
     * "urlDistancia", falling back to a string resource. For example, origin (4.6, -74.08) and
     * destination (4.7, -74.05) append
     * "?origins=4.6,-74.08&destinations=4.7,-74.05&mode=driving&language=es-ES&key=" followed by
     * the key resource.
     */
    public String makeURLDistance(double sourcelat, double sourcelog, double destlat, double destlog ){
        String urlString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("urlDistancia", getString(R.string.configuracion_url_distancia));
        urlString+="?origins=";
        urlString+=Double.toString( sourcelat );
        urlString+=",";
        urlString+=Double.toString( sourcelog );
        urlString+="&destinations=";
        urlString+=Double.toString( destlat );
        urlString+=",";
        urlString+=Double.toString( destlog );
        urlString+="&mode=driving";
        urlString+="&language=es-ES";
        urlString+= "&key=" + getString(R.string.API_KEY_DISTANCIA);

        return urlString;
    }

    /**
     * Minimal helper that posts to a URL and returns the response body as text; a new instance is
     * made per request, so its fields hold no state between calls.
     */
    public class JSONParser {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        // constructor
        public JSONParser() {

        }

        /**
         * The body is read as UTF-8 with each line followed by a space. If the request throws, the
         * stream stays null, reading fails inside the second try, and the method returns the
         * initial empty string instead of throwing.
         */
        public String getJSONFromUrl(String url) {

            // Making HTTP request
            try {
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"), 8)) {
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + " ");
                }
                json = sb.toString();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

            // return JSON String
            return json;
        }
    }

    @Override
    protected void pasajeroAbordo() {
        if( mMarker != null && mMarker.isVisible() ){
            mMarker.remove();
            mMarker = null;
        }
    }

    //Pinta el punto
    public void pintarPunto( PosicionVehiculo vehiculo){
        try{
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated layout becomes the marker icon; its texts show plate, arrival time and
            // distance, while the activity title and speedometer show the elapsed time and speed.
            View marker = inflater.inflate(R.layout.merker_online_taxi, null);

            TextView txtMovil = (TextView) marker.findViewById(R.id.txtMovil);
            TextView txtTiempo = (TextView) marker.findViewById(R.id.txtTiempo);
            TextView txtDistancia = (TextView) marker.findViewById(R.id.txtDistancia);

            ImageView imgMovil = (ImageView)marker.findViewById(R.id.imgMovil);
            imgMovil.setImageDrawable( getResources().getDrawable(R.drawable.locatbus) );

            txtMovil.setText(vehiculo.getPlaca());
            txtTiempo.setText(vehiculo.getTiempoLlegada());
            txtDistancia.setText(vehiculo.getDistancia());
            setTitle(vehiculo.getTranscurrido());

            txtVelocidad.setText(""+vehiculo.getVelocidad());


            // Time and distance texts turn red when the preferences record a location start.
            if( myPreferencia.hasLocationStart() ){
                txtTiempo.setTextColor(getResources().getColor(R.color.red));
                txtDistancia.setTextColor(getResources().getColor(R.color.red));
            }

            final LatLng position = vehiculo.getCoordenada();
            listaPuntos.add(position);

            // An existing vehicle marker is moved rather than replaced, so its icon keeps the
            // bitmap rendered when it was first created.
            if( markerVehiculo != null ){
                markerVehiculo.setPosition(position);
                vehiculoBeans.remove(markerVehiculo);
                vehiculoBeans.put(markerVehiculo, vehiculo);

                latLngBounds.include(markerVehiculo.getPosition());
            }else{

                try{
                    // The inflated view is turned into a bitmap for the marker icon; the else
                    // branch below falls back to the plain bus drawable.
                    Bitmap bitmap = createDrawableFromView(mcontex,marker);
                    if(marker != null){

                        markerVehiculo = mapa.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .draggable(false)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                        latLngBounds.include(markerVehiculo.getPosition());

                        vehiculoBeans.put(markerVehiculo, vehiculo);
                    }else{
                        markerVehiculo = mapa.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .draggable(false)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));

                        latLngBounds.include(markerVehiculo.getPosition());

                        vehiculoBeans.put(markerVehiculo, vehiculo);
                    }
                }catch(Exception e){
                    log(Log.DEBUG,e);
                }
            }

            if (mPolyline1 == null) {
                //Añadir Trazado
                PolylineOptions lineOptions = new PolylineOptions().width(15).color(Color.BLUE).geodesic(true);
                mPolyline1 = mapa.addPolyline(lineOptions);
                mPolyline1.setPoints(listaPuntos);
            } else {
                mPolyline1.setPoints(listaPuntos);
            }

            if (mPolyline2 == null) {
                //Añadir Trazado
                PolylineOptions lineOptions = new PolylineOptions().width(8).color(Color.WHITE).geodesic(true);
                mPolyline2 = mapa.addPolyline(lineOptions);
                mPolyline2.setPoints(mPolyline1.getPoints());
            } else {
                mPolyline2.setPoints(mPolyline1.getPoints());
            }

            // Trimmed after drawing, so the trail is drawn with up to 501 points. For example,
            // with 500 stored, the new point makes 501; both lines get 501, and then the oldest
            // point is removed, leaving 500.
            if (listaPuntos.size() > 500) {
                listaPuntos.remove(0);
            }

            if( markerVehiculo != null ){
                centrarMapa(markerVehiculo.getPosition());

                // Distance in whole metres from the device marker to the vehicle; when there is no
                // device marker distanciaEntre returns 0, which falls within the 400-metre branch.
                int distancia = distanciaEntre(markerVehiculo.getPosition());

                if(distancia<=400){
                    // At most two alarms play per approach; each plays the default notification
                    // sound, then after one second stops and releases the player and speaks the
                    // arrival message.
                    if(contardorAlarma<2){
                        mMediaPlayer= MediaPlayer.create(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        mMediaPlayer.start();
                        contardorAlarma++;

                        new CountDownTimer(1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                                    mMediaPlayer.stop();
                                }
                                if(mMediaPlayer != null){
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }
                                leerTexto("El vehículo se esta acercando al punto de encuentro");
                            }
                        }.start();
                    }

                }else{
                    // Moving beyond 400 metres re-arms the alarm for the next approach.
                    contardorAlarma = 0;
                }
            }

        } catch (Exception e){
            log(Log.DEBUG,e);
        }

    }

    /**
     * Uses Location.distanceTo for the distance in metres and truncates it. A fraction such as
     * 399.8 becomes 399. It returns 0 when there is no device marker or the calculation throws.
     */
    public int distanciaEntre(LatLng posicionVehiculo){
        int distanciaInt  = 0;
        if( mMarker != null ){
            try {
                float distancia = 0;
                Location locationA = new Location("");
                locationA.setLatitude(mMarker.getPosition().latitude);
                locationA.setLongitude(mMarker.getPosition().longitude);
                Location locationB = new Location("");
                locationB.setLatitude(posicionVehiculo.latitude);
                locationB.setLongitude(posicionVehiculo.longitude);
                distancia = locationA.distanceTo(locationB);
                distanciaInt = (int) distancia;
            }catch (Exception e){
                Utils.log(TAG, e);
            }
        }

        return distanciaInt;
    }

    /**
     * The context must be an Activity, because of the cast for the window manager. The view is
     * measured and laid out against the display's pixel size, then drawn into an ARGB_8888 bitmap
     * of its measured size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Expects a response shaped as status, rows[0].elements[0] with distance.text and
     * duration.text. If the top-level status is not "OK", nothing is drawn. If only the element
     * status fails, the vehicle is still drawn with empty time and distance.
     */
    private void drawTime(String result, PosicionVehiculo vehiculoBean) {
        try {

            // Unparseable text, such as the empty string JSONParser returns on failure, raises
            // JSONException here, which is logged and skips drawing.
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("status");

            if(status.equals("OK")){

                JSONArray array = jsonObj.getJSONArray("rows");
                JSONObject routes = array.getJSONObject(0);
                JSONArray steps = routes.getJSONArray("elements");

                JSONObject elements = steps.getJSONObject(0);

                String distance = "";
                String duration = "";
                if(elements.getString("status").equals("OK")){
                    JSONObject distanceObj = elements.getJSONObject("distance");
                    JSONObject duracionObj = elements.getJSONObject("duration");

                    distance = distanceObj.getString("text");
                    duration = duracionObj.getString("text");
                }

                vehiculoBean.setTiempoLlegada(duration);
                vehiculoBean.setDistancia(distance);
                pintarPunto(vehiculoBean);

            }

        } catch (JSONException e) {
            log(Log.DEBUG,e);
        }
    }

    /**
     * Runs on a worker thread to fetch the vehicle's last position and the distance JSON, then
     * hands both to drawTime on the main thread.
     */
    private class VerPosicionBus extends AsyncTask<Void, Void, String> {

        /**
         * Set during doInBackground and read in onPostExecute, so the parsed position reaches
         * drawTime together with the distance response.
         */
        private PosicionVehiculo posicionVehiculoServidor;

        @Override
        protected String doInBackground(Void... urls) {
            String res = null;
            try {
                String posicion = NetworkUtilities.getLastPosition(servicioSeleccionado);

                if (posicion != null && posicion.length() > 0) {
                    // The date format must match how the server sends timestamps in the position
                    // JSON, or Gson fails and the exception is logged.
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    posicionVehiculoServidor = gson.fromJson(posicion, PosicionVehiculo.class);

                    // The distance request is made only when the server reports success; otherwise
                    // res stays null and onPostExecute draws nothing.
                    if (posicionVehiculoServidor != null && posicionVehiculoServidor.getSuccess()) {
                        String makeURL = makeURLDistance(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                                posicionVehiculoServidor.getLatitud(),posicionVehiculoServidor.getLongitud());
                        res = new JSONParser().getJSONFromUrl(makeURL);
                    }

                }

            }catch (Exception e){
                log(Log.DEBUG,e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips null results and the literal "NOK"; any other text, including an empty string,
            // is passed to drawTime, which handles parse errors itself.
            if(result!=null && !result.equals("NOK")) {
                drawTime(result,posicionVehiculoServidor);
            }
        }

    }



}
