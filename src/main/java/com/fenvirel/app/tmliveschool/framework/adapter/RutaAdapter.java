/*
 * Binds each RutaBean to a card_view_ruta card through RutaCard.bindRuta, one card per list entry,
 * with the adapter registered as click listener on every card.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.dataitem.RutaCard;
import com.fenvirel.app.tmliveschool.modelo.RutaBean;

import java.util.ArrayList;

public class RutaAdapter extends RecyclerView.Adapter<RutaCard> implements View.OnClickListener {

    public static final String TAG = RutaAdapter.class.getSimpleName();
    private ArrayList<RutaBean> datos;

    public RutaAdapter(ArrayList<RutaBean> ruta) {
        // Holds the caller's list by reference.
        datos = ruta;
    }

    @Override
    public RutaCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_ruta,parent,false);
        // Every new card view routes its clicks to this adapter.
        item.setOnClickListener(this);
        return new RutaCard(item);
    }

    @Override
    public void onBindViewHolder(RutaCard holder, int position) {
        holder.bindRuta(datos.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return datos == null ? 0 : datos.size() ;
    }

    @Override
    public void onClick(View v) {

    }
}
