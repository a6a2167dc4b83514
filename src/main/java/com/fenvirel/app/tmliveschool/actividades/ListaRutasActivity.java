/*
 * Lists the user's active services and opens VideoActivity for the one tapped. onStart runs
 * GetServiciosActivos, which fetches the services off the UI thread and sets a ServicioAdapter
 * with this activity as its click listener. onClick maps the tapped view back to its ServicioCard
 * holder, takes the bean and passes it in the intent under ServicioBean.TAG.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.adapter.ServicioAdapter;
import com.fenvirel.app.tmliveschool.framework.dataitem.ServicioCard;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;

import java.util.ArrayList;

public class ListaRutasActivity extends BaseActionBarActivity implements View.OnClickListener {
    private RecyclerView listaRutas;
    public ServicioAdapter servicioAdapter;
    private ArrayList<ServicioBean> datos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_rutas);
        configurarActionBar(true);
        listaRutas=(RecyclerView)findViewById(R.id.listaRutas);
        listaRutas.setLayoutManager(new LinearLayoutManager(this));
        listaRutas.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart so the list is fetched again whenever the activity becomes visible.
        new GetServiciosActivos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetServiciosActivos extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // Blocking network call on the worker thread; the result is read in onPostExecute.
            datos= NetworkUtilities.getServicios(userBean.getId());
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            servicioAdapter=new ServicioAdapter(datos);
            // Registers this activity so taps on cards reach onClick below.
            servicioAdapter.setListener(ListaRutasActivity.this);
            listaRutas.setAdapter(servicioAdapter);
        }
    }
    @Override
    public void onClick(View v) {
        try {

            // getChildViewHolder needs v to be a direct child of listaRutas and throws otherwise;
            // that error, or a holder that is not a ServicioCard, ends up only in the log.
            RecyclerView.ViewHolder holder = listaRutas.getChildViewHolder(v);
            if (holder != null) {
                ServicioCard item = (ServicioCard)holder;
                ServicioBean servicioBean=item.getServicioBean();
                if(servicioBean!=null){
                    Intent i =new Intent(mContext, VideoActivity.class);
                    i.putExtra(ServicioBean.TAG, servicioBean);
                    startActivity(i);
                }
            }
        }catch (Exception ex){
            log(Log.DEBUG,ex);
        }

    }
}
