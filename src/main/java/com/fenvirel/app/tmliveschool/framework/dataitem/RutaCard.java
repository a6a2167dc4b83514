/*
 * Holds the four text views of a route card and copies title, message, driver and monitor from a
 * RutaBean.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.RutaBean;

public class RutaCard extends RecyclerView.ViewHolder{

    protected TextView txtTitulo;
    protected TextView txtMensaje;
    protected TextView txtConductor;
    protected TextView txtMonitor;


    /**
     * Looks the views up once per holder, so each bind only sets text.
     */
    public RutaCard(View itemView) {
        super(itemView);

        txtTitulo    = (TextView) itemView.findViewById(R.id.txtTitulo);
        txtMensaje   = (TextView) itemView.findViewById(R.id.txtMensaje);
        txtConductor = (TextView) itemView.findViewById(R.id.txtConductor);
        txtMonitor   = (TextView) itemView.findViewById(R.id.txtMonitor);
    }

    /**
     * Fills the views in order. A null bean leaves the card unchanged, and an exception is only
     * printed as a stack trace, so fields set before it stay updated.
     */
    public void bindRuta(RutaBean bean){

        try {
            if (bean != null) {
                txtTitulo.setText(bean.getTitulo());
                txtMensaje.setText(bean.getMensaje());
                txtConductor.setText(bean.getConductor());
                txtMonitor.setText(bean.getMonitor());
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

}
