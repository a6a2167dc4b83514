/*
 * Shows chat-style messages. Each NotificacionBean becomes a card_view_mensaje card bound through
 * MensajeCard.bindMensaje, and add appends one message and redraws the list.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.dataitem.MensajeCard;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;

import java.util.ArrayList;

public class MensajeAdapter extends RecyclerView.Adapter<MensajeCard> {

    public static final String TAG = MensajeAdapter.class.getSimpleName();
    private ArrayList<NotificacionBean> datos;
    /**
     * Passed to every MensajeCard so it can load its bubble drawables from this context's
     * resources.
     */
    private Context mContext;

    public MensajeAdapter(ArrayList<NotificacionBean> datos, Context mContext) {
        this.datos = datos;
        this.mContext = mContext;
    }

    @Override
    public MensajeCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_mensaje,parent,false);
        return new MensajeCard(mContext, item);
    }

    @Override
    public void onBindViewHolder(MensajeCard holder, int position) {

        holder.bindMensaje(datos.get(position));
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size() ;
    }

    public void add(NotificacionBean bean) {
        // Adds to the list given to the constructor, which must not be null here.
        // notifyDataSetChanged then rebinds every row, not only the new one.
        datos.add(bean);

        notifyDataSetChanged();
    }
}
