/*
 * Lists notifications as card_view_notificacion cards filled by NotificacionCard.bindNotificacion.
 * setDatos either swaps in a new list or appends one bean, and each path ends with
 * notifyDataSetChanged so all visible rows are rebound.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.dataitem.NotificacionCard;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;

import java.util.ArrayList;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionCard> implements View.OnClickListener {

    public static final String TAG = NotificacionAdapter.class.getSimpleName();
    private ArrayList<NotificacionBean> datos;

    public NotificacionAdapter(ArrayList<NotificacionBean> datos) {
        this.datos = datos;
    }

    @Override
    public NotificacionCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_notificacion,parent,false);
        // Clicks on any card reach this adapter's onClick.
        item.setOnClickListener(this);
        return new NotificacionCard(item);
    }

    @Override
    public void onBindViewHolder(NotificacionCard holder, int position) {
        holder.bindNotificacion(datos.get(position));

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never indexes into it.
        return datos == null ? 0 : datos.size() ;
    }

    @Override
    public void onClick(View v) {

    }

    public void setDatos(ArrayList<NotificacionBean> datos) {
        // Replaces the list reference outright, so the caller's list is then shared with this
        // adapter.
        this.datos = datos;

        notifyDataSetChanged();
    }

    public void setDatos(NotificacionBean bean) {
        // Appends to whichever list is current, so it needs a non-null list from the constructor
        // or from the other setDatos.
        this.datos.add(bean);

        notifyDataSetChanged();
    }
}
