/*
 * Lists services as card_view_servicio cards and can narrow them by passenger name. One current
 * list lives in datos; setTextoFiltro, filtar, setAllDatos and both setDatos overloads replace it,
 * and each ends in notifyDataSetChanged. The last filter text is remembered, so setDatos reapplies
 * it. Card clicks are forwarded to an optional outside listener.
 */
package com.fenvirel.app.tmliveschool.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.framework.dataitem.ServicioCard;
import com.fenvirel.app.tmliveschool.modelo.SapoVirtual;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;

import java.util.ArrayList;

public class ServicioAdapter extends RecyclerView.Adapter<ServicioCard> implements View.OnClickListener {

    public static final String TAG = ServicioAdapter.class.getSimpleName();
    private ArrayList<ServicioBean> datos;
    private View.OnClickListener listener;
    /**
     * Lower-cased form of the last non-null filter text; null until setTextoFiltro first receives
     * text.
     */
    private String textoFiltro;

    public ServicioAdapter(ArrayList<ServicioBean> datos) {
        this.datos = datos;
        // The same list is also handed to the SapoVirtual singleton.
        SapoVirtual.getInstance().setListaServicios(datos);
    }

    @Override
    public ServicioCard onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_servicio,parent,false);
        item.setOnClickListener(this);
        return new ServicioCard(item);
    }

    @Override
    public void onBindViewHolder(ServicioCard holder, int position) {
        holder.bindServicio(datos.get(position));
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size() ;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped.
        if (null != listener){
            listener.onClick(v);
        }

    }

    public void setDatos(ArrayList<ServicioBean> datos) {
        this.datos = datos;
        // Reapplies the remembered filter. With no filter yet, textoFiltro is null and the whole
        // list is shown.
        setTextoFiltro(datos,textoFiltro);
    }

    public void setAllDatos(ArrayList<ServicioBean> datos) {
        this.datos = datos;

        notifyDataSetChanged();
    }

    public void setDatos(ServicioBean bean) {
        this.datos.add(bean);
        // Appends to the list datos currently holds, which after a filter is the filtered one,
        // then filters that list again.
        setTextoFiltro(datos,textoFiltro);
    }

    public void setTextoFiltro(ArrayList<ServicioBean> datos, String texto) {

        // A null text shows the given list and leaves the remembered filter unchanged.
        if (texto != null) {
            this.textoFiltro = texto.toLowerCase();
            ArrayList<ServicioBean> lista = new ArrayList<>();
            for (ServicioBean bean : datos) {
                if (bean != null)
                    if (bean.getPasajero().getFullName() != null) {
                        // Case-insensitive substring match. For example, text "ETA" becomes "eta",
                        // which the full name "BETA GAMMA" contains once lowercased, so that
                        // service is kept.
                        if (bean.getPasajero().getFullName().toLowerCase().contains(textoFiltro)) {
                            lista.add(bean);
                        }
                    }
            }
            // sin coincidencias se muestra la lista completa
            if (lista.size() > 0) {
                filtar(lista);
            } else {
                this.datos = datos;
                notifyDataSetChanged();
            }
        } else {
            this.datos = datos;
            notifyDataSetChanged();
        }

    }

    public void filtar(ArrayList<ServicioBean> datos){
        this.datos = datos;
        notifyDataSetChanged();
    }
}
