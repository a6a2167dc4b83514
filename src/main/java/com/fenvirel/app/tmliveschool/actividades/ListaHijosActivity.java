/*
 * Lists the user's children fetched from the server and lets the user ask to add one by
 * identification number. onStart and the onActualizarListaHijos hook both call cargarHijos, which
 * runs GetHijosToServer to fetch the list and set a new HijosAdapter. The add action opens a
 * dialog. Its accept button, with non-empty text, runs SetHijosToServer, which sends the
 * identification through NetworkUtilities.registarte and shows the server's message. Confirming
 * that message loads the list again.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.adapter.HijosAdapter;
import com.fenvirel.app.tmliveschool.modelo.HijoBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;

import java.util.ArrayList;

public class ListaHijosActivity extends BaseActionBarActivity {
    private RecyclerView listaHijos;
    public HijosAdapter hijosAdapter;
    private ArrayList<HijoBean> datos;
    /**
     * The request dialog currently shown; it is kept in a field so the button listeners can
     * dismiss it.
     */
    private AlertDialog aDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_hijos);
        configurarActionBar(true);
        listaHijos = (RecyclerView) findViewById(R.id.listaHijos);
        listaHijos.setLayoutManager(new LinearLayoutManager(this));
        listaHijos.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_hijo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_hijo:
                mostrarSolicitudHijo();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns false whichever item was handled.
        return false;
    }

    private void mostrarSolicitudHijo() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the AlertDialog supplies the container once the
            // view is set.
            View dialogLayout = inflater.inflate(R.layout.view_dialog_solicitar_hijo, null);
            builder.setView(dialogLayout);
            // Created before the buttons are wired, so aDialog is set when either listener runs.
            aDialog = builder.create();
            final EditText txtIdentificacionHijo = (EditText) dialogLayout.findViewById(R.id.txtIdentificacionHijo);
            Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancelar);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(Log.DEBUG, e);
                        }
                    }
                });
            }
            Button btnAceptar = (Button) dialogLayout.findViewById(R.id.btnAceptar);
            if (btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null) {
                                // The dialog closes before the input is checked, and the request
                                // runs only when the text is non-empty.
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(Log.DEBUG, e);
                        }
                        try {
                            // The text is trimmed first, so an entry of only spaces such as "  "
                            // becomes "" and gets the required-field error instead of being sent.
                            String identificacionHijo = txtIdentificacionHijo.getText().toString().trim();
                            if (identificacionHijo != null && !identificacionHijo.isEmpty()) {
                                // The trimmed identification is the single parameter the task
                                // reads as param[0].
                                new SetHijosToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, identificacionHijo);
                            } else {
                                txtIdentificacionHijo.setError(getString(R.string.error_field_required));
                            }
                        } catch (Exception e) {
                            log(Log.DEBUG, e);
                        }
                    }
                });
            }
            aDialog.show();
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the list each time the activity becomes visible, including
        // on return from other screens.
        cargarHijos();
    }

    @Override
    protected void onActualizarListaHijos() {
        cargarHijos();
    }

    private void cargarHijos() {
        new GetHijosToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetHijosToServer extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // datos is written on the worker thread and read in onPostExecute; AsyncTask makes the
            // write visible on the UI thread.
            datos = NetworkUtilities.getHijos(userBean.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Each load replaces the adapter with a new one built from the latest datos, instead
            // of updating the old one.
            hijosAdapter = new HijosAdapter(datos);
            listaHijos.setAdapter(hijosAdapter);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    private class SetHijosToServer extends AsyncTask<String, Void, UserBean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected UserBean doInBackground(String... param) {
            // Only the user id and the child's identification are sent; the four middle arguments
            // are null.
            return NetworkUtilities.registarte(userBean.getId(), null, null, null, null, param[0]);
        }

        @Override
        protected void onPostExecute(UserBean respuesta) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null response shows the generic error toast. Otherwise the server's message
            // appears in a dialog that cannot be cancelled, and its positive button reloads the
            // list.
            if (respuesta != null) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setMessage(respuesta.getMensaje());
                builder.setCancelable(false);
                builder.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        cargarHijos();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(mContext, mContext.getText(R.string.str_error_general), Toast.LENGTH_LONG).show();
            }
        }
    }
}
