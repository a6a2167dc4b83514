/*
 * Lists the stored incoming notifications, newest first, without the user's own chat replies. The
 * list is read again from NotificacionDao on every resume, so rows saved while the screen was in
 * the background appear.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.framework.adapter.NotificacionAdapter;

/**
 * Historial de las notificaciones guardadas, la más reciente primero.
 */
public class NotificacionActivity extends BaseActionBarActivity {

    private NotificacionAdapter notificacionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacion);
        configurarActionBar(true);
        RecyclerView lista = (RecyclerView) findViewById(R.id.listaNotificaciones);
        lista.setLayoutManager(new LinearLayoutManager(this));
        notificacionAdapter = new NotificacionAdapter(NotificacionDao.getInstance(this).getNotificaciones());
        lista.setAdapter(notificacionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first display reads the table twice; later
        // resumes pick up rows saved in the meantime.
        notificacionAdapter.setDatos(NotificacionDao.getInstance(this).getNotificaciones());
    }
}
