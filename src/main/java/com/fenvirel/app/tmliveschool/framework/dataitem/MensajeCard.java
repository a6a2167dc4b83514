/*
 * Renders one chat message as a bubble showing the text and a date without seconds. Sent messages
 * sit on the right with the outgoing shape and received ones on the left with the incoming shape.
 * The two drawables are loaded once per holder in the constructor and reused on every bind.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.utils.Utils;

public class MensajeCard extends RecyclerView.ViewHolder {

    public static final String TAG = MensajeCard.class.getSimpleName();
    private TextView txtMensaje;
    private TextView txtFecha;
    private RelativeLayout layoutMensaje;
    private LinearLayout layoutContenedorMensaje;
    private Drawable drawableFromMe;
    private Drawable drawableFromYou;
    /**
     * Supplied by MensajeAdapter and used here only to reach resources.
     */
    private Context mContext;

    public MensajeCard(Context context, View itemView) {
        super(itemView);

        mContext = context;
        drawableFromMe   = mContext.getResources().getDrawable(R.drawable.shape_outcoming_message);
        drawableFromYou  = mContext.getResources().getDrawable(R.drawable.shape_incoming_message);
        layoutMensaje    = (RelativeLayout) itemView.findViewById(R.id.layoutMensaje);
        layoutContenedorMensaje = (LinearLayout) itemView.findViewById(R.id.layoutContenedorMensaje);
        txtMensaje       = (TextView) itemView.findViewById(R.id.txtMensaje);
        txtFecha         = (TextView) itemView.findViewById(R.id.txtFecha);
    }

    public void bindMensaje(NotificacionBean bean) {

        try {
            if (bean != null) {

                txtMensaje.setText(bean.getMensaje());
                // Long.valueOf wraps the date before Utils.dateToFechaSinSeg formats it. Any
                // failure there is caught below, and the side styling is then skipped.
                txtFecha.setText(Utils.dateToFechaSinSeg(Long.valueOf(bean.getFecha())));
                // Both branches set background and gravity, because a recycled holder may still
                // carry the other side's look.
                if (bean.isFromMe()){
                    layoutContenedorMensaje.setBackground(drawableFromMe);
                    layoutMensaje.setGravity(Gravity.RIGHT);
                } else {
                    layoutContenedorMensaje.setBackground(drawableFromYou);
                    layoutMensaje.setGravity(Gravity.LEFT);
                }

            } else {
                // A null bean is reported as a logged exception instead of being thrown.
                Utils.log(TAG,new Exception("notificacionBean == null"));
            }
        } catch (Exception ex){
            Utils.log(TAG,ex);
        }

    }
}
