/*
 * Fills a notification card with title, message, driver and a short relative time computed from
 * the notification's timestamp at the moment of binding.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.utils.Utils;

import java.util.Date;

public class NotificacionCard extends RecyclerView.ViewHolder{

    private static final String TAG = NotificacionCard.class.getSimpleName();
    protected TextView txtMonitor;
    protected TextView txtTitulo;
    protected TextView txtMensaje;
    protected TextView txtConductor;
    protected TextView txtHora;


    public NotificacionCard(View itemView) {
        super(itemView);

        txtTitulo    = (TextView) itemView.findViewById(R.id.txtTitulo2);
        txtMensaje   = (TextView) itemView.findViewById(R.id.txtMensaje);
        txtConductor = (TextView) itemView.findViewById(R.id.txtConductor);
        txtHora      = (TextView) itemView.findViewById(R.id.txtHora);
    }

    public void bindNotificacion(NotificacionBean bean){

        try {
            if (bean != null) {
                txtTitulo.setText(bean.getTitulo());
                txtMensaje.setText(bean.getMensaje());
                // Elapsed time in the units of Date.getTime (milliseconds), so getFecha must be
                // epoch milliseconds. For example, a fecha 120000 ms before now gives delta_ts
                // 120000, which Utils.getFrindlyTimeShort turns into text. The value is fixed at
                // bind time and does not update while the row stays on screen.
                long delta_ts = new Date().getTime() - bean.getFecha();
                txtHora.setText(Utils.getFrindlyTimeShort(delta_ts));
                txtConductor.setText(bean.getConductor());
            }
        } catch (Exception ex){
            Utils.log(TAG,ex);
        }

    }

}
