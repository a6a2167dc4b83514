/*
 * Holds the three text views of a card_view_hijo card and copies name, identification and state
 * from a HijoBean into them.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.HijoBean;
import com.fenvirel.app.tmliveschool.utils.Utils;

public class HijoCard extends RecyclerView.ViewHolder{

    private static final String TAG = HijoCard.class.getSimpleName();
    private TextView txtNombre,
            txtIdentificacion,
            txtEstado;


    public HijoCard(View itemView) {
        super(itemView);

        txtNombre         = (TextView) itemView.findViewById(R.id.txtNombre);
        txtIdentificacion = (TextView) itemView.findViewById(R.id.txtIdentificacion);
        txtEstado         = (TextView) itemView.findViewById(R.id.txtEstado);
    }

    /**
     * Views are written in order, so an exception part-way leaves earlier fields new and later
     * ones from the recycled row. The exception is logged via Utils.log, not rethrown.
     */
    public void bindHijo(HijoBean bean){
        try {
            // A null bean changes nothing on the card.
            if (bean != null) {

                txtNombre.setText(bean.getNombre());
                txtIdentificacion.setText(bean.getIdentificacion());
                txtEstado.setText(bean.getEstado());
            }
        } catch (Exception ex){
            Utils.log(TAG,ex);
        }

    }

}
