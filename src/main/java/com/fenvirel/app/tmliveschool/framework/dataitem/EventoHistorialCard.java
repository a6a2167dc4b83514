/*
 * Holds the views of one timeline card and fills them from a HistorialEvento plus the marker
 * drawable the adapter chose for its position.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.HistorialEvento;
import com.fenvirel.app.tmliveschool.utils.Utils;

public class EventoHistorialCard extends RecyclerView.ViewHolder{

    private static final String TAG = EventoHistorialCard.class.getSimpleName();
    protected TextView txtTitulo,
                        txtHora;
    protected ImageView imageView3;


    public EventoHistorialCard(View itemView) {
        super(itemView);

        txtTitulo    = (TextView) itemView.findViewById(R.id.txtTitulo2);
        txtHora      = (TextView) itemView.findViewById(R.id.txtHora);
        imageView3   = (ImageView) itemView.findViewById(R.id.imageView3);
    }

    public void bindEvento(HistorialEvento bean,Drawable drawable){
        try {
            // A null event leaves the recycled views showing the previous row.
            if (bean != null) {
                txtTitulo.setText(bean.getDescripcion());
                // The date goes through Long.valueOf before Utils.dateToHora formats it. If this
                // throws, the title is already updated while the time and marker keep their old
                // values.
                txtHora.setText(Utils.dateToHora(Long.valueOf(bean.getFecha())));
                imageView3.setImageDrawable(drawable);
            }
        } catch (Exception ex){
            Utils.log(TAG,ex);
        }

    }

}
