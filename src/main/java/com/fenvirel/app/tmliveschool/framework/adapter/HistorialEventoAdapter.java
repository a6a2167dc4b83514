/*
 * Lays out history events as a vertical timeline of card_view_evento cards. Each bind picks a
 * marker drawable from the row's position (start, middle or end) and passes it with the event to
 * EventoHistorialCard.bindEvento. Both setDatos overloads change the data and then trigger a full
 * rebind.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.actividades.HistorialActivity;
import com.fenvirel.app.tmliveschool.framework.dataitem.EventoHistorialCard;
import com.fenvirel.app.tmliveschool.modelo.HistorialEvento;

import java.util.ArrayList;

public class HistorialEventoAdapter extends RecyclerView.Adapter<EventoHistorialCard> implements View.OnClickListener{

    public static final String TAG = HistorialEventoAdapter.class.getSimpleName();
    private ArrayList<HistorialEvento> datos;
    /**
     * Within this class it serves only as the source of Resources for the marker drawables.
     */
    private HistorialActivity historialActivity;

    public HistorialEventoAdapter(ArrayList<HistorialEvento> datos, HistorialActivity activity) {
        this.datos = datos;
        historialActivity = activity;
    }

    @Override
    public EventoHistorialCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_evento,parent,false);
        // Every inflated card sends its clicks to this adapter's onClick.
        item.setOnClickListener(this);
        return new EventoHistorialCard(item);
    }

    @Override
    public void onBindViewHolder(EventoHistorialCard holder, int position) {

        Drawable drawable;
        // The first test wins, so a one-item list gets item_inicio. With three items, positions 0,
        // 1 and 2 get item_inicio, item_medio and item_fin.
        if (position == 0){
            drawable = historialActivity.getResources().getDrawable(R.drawable.item_inicio);
        } else if (position == datos.size()-1){
            drawable = historialActivity.getResources().getDrawable(R.drawable.item_fin);
        }else {
            drawable = historialActivity.getResources().getDrawable(R.drawable.item_medio);
        }

        holder.bindEvento(datos.get(position),drawable);
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size() ;
    }

    @Override
    public void onClick(View v) {

    }

    public void setDatos(ArrayList<HistorialEvento> datos) {
        this.datos = datos;

        notifyDataSetChanged();
    }

    public void setDatos(HistorialEvento evento) {
        // Appends to the current list. The full refresh is what rebinds the former last row, which
        // now needs item_medio instead of item_fin.
        this.datos.add(evento);

        notifyDataSetChanged();
    }
}
