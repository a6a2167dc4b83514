/*
 * Shows the driver and vehicle of the ServicioBean passed in the launching intent, and lets the
 * user send text messages about that service and rate it with stars and a remark. onCreate reads
 * the bean and binds the views, fills the texts and loads the driver photo only when the bean is
 * present. Each message or rating runs on its own AsyncTask on the thread-pool executor, which
 * calls NetworkUtilities off the main thread and updates the screen in onPostExecute. Sent
 * messages collect in mensajeBuilder, which is shown in lblMensaje, and a rating closes the screen
 * once its task finishes.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.modelo.PersonaBean;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.VehiculoBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.squareup.picasso.Picasso;

public class MensajeActivity extends BaseActionBarActivity{
    private TextView lblMensaje;

    private ServicioBean mServicioBean;
    private NotificacionBean mNotificacionBean;
    private TextView txtPlaca;
    private TextView txtMovil;
    private TextView txtNombreTaxista;
    private EditText txtMensaje;
    private EditText txtObservacion;
    private TextView txtCalificacion;
    private ImageView imgFotoTaxista;
    private RatingBar barraCalificacion;
    private ImageButton btnEnviarMensaje;
    private Button btnEnviar;

    /**
     * Holds each message the server answered for during this screen's life, one per line; it is
     * created only when a ServicioBean is present.
     */
    private StringBuilder mensajeBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje);
        configurarActionBar(true);

        final Bundle bundle = getIntent().getExtras();
        // The bean is read under the key ServicioBean.TAG, so the launching screen must put it
        // under that same key.
        mServicioBean = bundle.getParcelable(ServicioBean.TAG);

        if(mServicioBean != null){
            mensajeBuilder = new StringBuilder();

            txtNombreTaxista = (TextView) findViewById(R.id.txtNombreTaxista);
            txtPlaca = (TextView) findViewById(R.id.txtPlacaTaxista);
            txtMovil = (TextView) findViewById(R.id.txtMovil);
            txtMensaje = (EditText) findViewById(R.id.txtMensaje);
            txtObservacion = (EditText) findViewById(R.id.txtObservacion);
            imgFotoTaxista = (ImageView) findViewById(R.id.imgFotoTaxista);
            barraCalificacion = (RatingBar) findViewById(R.id.barraCalificacion);
            btnEnviarMensaje = (ImageButton) findViewById(R.id.btnEnviarMensaje);
            lblMensaje = (TextView) findViewById(R.id.lblMensaje);
            txtCalificacion = (TextView) findViewById(R.id.txtCalificacion);
            btnEnviar = (Button) findViewById(R.id.btnEnviar);

            txtObservacion.setEnabled(true);
            txtObservacion.setClickable(true);
            btnEnviar.setEnabled(true);
            btnEnviar.setClickable(true);

            btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enviarMensaje();
                }
            });

            llenarTextos();
            cargarFoto();
        }
    }

    /**
     * Fills the driver name, plate and vehicle id; the id becomes text by concatenation with an
     * empty string, e.g. 42 becomes "42".
     */
    private void llenarTextos(){
        PersonaBean conductor = mServicioBean.getConductor();
        VehiculoBean vehiculo = mServicioBean.getVehiculo();

        txtNombreTaxista.setText(conductor.getFullName());
        txtPlaca.setText(vehiculo.getPlaca());
        txtMovil.setText(""+vehiculo.getVehiculoId());
    }

    /**
     * Loads the driver photo through Picasso only for a non-empty image address, with spaces
     * removed first, so "a b.jpg" becomes "ab.jpg"; the silhouette drawable shows while loading
     * and on failure.
     */
    private void cargarFoto(){
        if(userBean != null){
            String imagenPerfil = mServicioBean.getConductor().getImagenPerfil();

            if(!imagenPerfil.isEmpty()){
                String url = imagenPerfil.replace(" ", "");

                Picasso.with(this).load(url).placeholder(R.drawable.silueta_man).error(R.drawable.silueta_man).into(imgFotoTaxista);
            }
        }
    }

    /**
     * Sends the trimmed text only when it is not empty, e.g. "  hi " goes out as "hi" and "   "
     * sends nothing; the field is cleared at once and again when the server answers, and errors
     * are only logged.
     */
    private void enviarMensaje(){
        try {
            if(txtMensaje != null){
                String mensaje = txtMensaje.getText().toString().trim();

                if(!mensaje.isEmpty()){
                    new SendMensaje(mensaje).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    txtMensaje.setText(null);
                }
            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    public void salir(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Public and taking a View, the shape of a click handler named from a layout; the rating is
     * cast to int, so 3.5 stars are sent as 3.
     */
    public void enviarCalificacion(View view){
        try {
            int numeroEstrella = (int)barraCalificacion.getRating();
            String observacion = txtObservacion.getText().toString().trim();
            new SendCalificacion(numeroEstrella, observacion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    /**
     * Posts one message with the service and the logged-in user; only a non-null answer adds the
     * text to the history on screen.
     */
    private class SendMensaje extends AsyncTask<Void, Void, RespuestaBean>{
        private String mensaje;

        public SendMensaje(String mensaje){
            this.mensaje = mensaje;
        }

        @Override
        protected RespuestaBean doInBackground(Void... params) {
            return NetworkUtilities.sendMensaje(mensaje, mServicioBean, userBean);
        }

        @Override
        protected void onPostExecute(RespuestaBean result) {
            // The server's own message is shown as a toast, and the local line is appended
            // whatever that answer reports.
            if(result != null){
                Toast.makeText(mContext, result.getMensaje(), Toast.LENGTH_SHORT).show();
                mensajeBuilder.append(mensaje +"\n");
                lblMensaje.setText(mensajeBuilder.toString());
                txtMensaje.setText(null);
            }
        }
    }

    /**
     * Sends the star count and remark for the service id behind a non-cancelable progress dialog,
     * then leaves the screen.
     */
    private class SendCalificacion extends AsyncTask<Void, Void, RespuestaBean>{
        private ProgressDialog pDialog;
        private int numeroEstrella;
        private String observacion;

        public SendCalificacion(int numeroEstrella, String observacion){
            this.numeroEstrella = numeroEstrella;
            this.observacion = observacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while the activity is not finishing, so pDialog may stay
            // null, which onPostExecute checks.
            if(!isFinishing()){
                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Enviando...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    log(Log.DEBUG, e);
                }
            }
        }

        @Override
        protected RespuestaBean doInBackground(Void... params) {
            return NetworkUtilities.sendCalificacion(observacion, mServicioBean.getServicioId(), numeroEstrella);
        }

        @Override
        protected void onPostExecute(RespuestaBean result) {
            try {
                if(pDialog != null)
                    if(pDialog.isShowing())
                        pDialog.dismiss();

                if(result != null){
                    Toast.makeText(mContext, result.getMensaje(), Toast.LENGTH_SHORT).show();
                }

                // salir(null) goes through onBackPressed, so the screen also closes after a null
                // answer.
                salir(null);
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }
    }
}
