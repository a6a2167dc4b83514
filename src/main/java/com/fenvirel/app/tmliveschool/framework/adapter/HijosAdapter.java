/*
 * Feeds a RecyclerView with one card_view_hijo card per HijoBean in the list given to the
 * constructor. onCreateViewHolder inflates the layout and wraps it in a HijoCard, and
 * onBindViewHolder hands that holder the bean at its position.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.dataitem.HijoCard;
import com.fenvirel.app.tmliveschool.modelo.HijoBean;

import java.util.ArrayList;

public class HijosAdapter extends RecyclerView.Adapter<HijoCard> {

    public static final String TAG = HijosAdapter.class.getSimpleName();
    private ArrayList<HijoBean> datos;
    private View.OnClickListener listener;

    /**
     * Keeps the caller's list by reference, so the adapter and the caller share one list.
     */
    public HijosAdapter(ArrayList<HijoBean> ruta) {
        datos = ruta;
    }

    @Override
    public HijoCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_hijo,parent,false);
        return new HijoCard(item);
    }

    @Override
    public void onBindViewHolder(HijoCard holder, int position) {
        holder.bindHijo(datos.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is not asked to index into it.
        return datos == null ? 0 : datos.size() ;
    }


}
