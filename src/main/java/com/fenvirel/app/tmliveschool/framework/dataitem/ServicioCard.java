/*
 * Shows one service card: description, driver name, vehicle plate, service id, code, start time
 * and a state label chosen from the state id. The bound bean is kept so callers can get it back
 * through getServicioBean. cambiarFondo and getFondo let callers swap or read the card background.
 */
package com.fenvirel.app.tmliveschool.framework.dataitem;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.utils.Utils;

public class ServicioCard extends RecyclerView.ViewHolder{

    private static final String TAG = ServicioCard.class.getSimpleName();

    protected TextView txtDescripcion;
    protected TextView txtConductor;
    protected TextView txtVehiculo;
    protected TextView txtServicio;
    protected TextView txtCodigo;
    protected TextView txtEstado;
    protected TextView txtHora;
    protected LinearLayout linearFondoServicio;

    /**
     * The last non-null bean bound; null until the first bind.
     */
    private ServicioBean servicioBean;

    public ServicioCard(View itemView) {
        super(itemView);

        txtDescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
        txtConductor   = (TextView) itemView.findViewById(R.id.txtConductor);
        txtVehiculo    = (TextView) itemView.findViewById(R.id.txtVehiculo);
        txtServicio    = (TextView) itemView.findViewById(R.id.txtServicio);
        txtCodigo      = (TextView) itemView.findViewById(R.id.txtCodigo);
        txtEstado      = (TextView) itemView.findViewById(R.id.txtEstado);
        txtHora        = (TextView) itemView.findViewById(R.id.txtHora);

        linearFondoServicio = (LinearLayout) itemView.findViewById(R.id.linearFondoServicio);
    }

    public void bindServicio(ServicioBean item){
        try {
            if (item != null){

                // Stored before the views are filled, so it is kept even if a later getter throws
                // and the rest of the bind is skipped.
                this.servicioBean = item;
                txtDescripcion.setText(item.getDescripcion());
                txtConductor.setText(item.getConductor().getFullName());
                txtVehiculo.setText(item.getVehiculo().getPlaca());
                // Concatenation turns the id into text, so TextView.setText(CharSequence) is used;
                // a bare int would be taken as a string resource id.
                txtServicio.setText( ""+item.getServicioId());
                txtCodigo.setText(item.getCodigo());
                // A null conductor, vehiculo, inicio or estado throws at or before this point. The
                // catch logs it and leaves the remaining views with the recycled row's text.
                txtHora.setText(Utils.dateToFecha(Long.valueOf(item.getInicio().getHora())));

                // id del estado del servicio
                int estado_id = (int)item.getEstado().getId();
                // Only ids 101, 102, 103 and 107 have a label; any other id clears the text this
                // holder showed before.
                switch (estado_id){
                    case 101:
                        txtEstado.setText("Ruta Programada");
                        break;
                    case 102:
                        txtEstado.setText("En Sitio");
                        break;
                    case 103:
                        txtEstado.setText("Ruta Iniciada");
                        break;
                    case 107:
                        txtEstado.setText("Finalizada");
                        break;
                    default:
                        txtEstado.setText("");
                        break;
                }

            }
        } catch (Exception ex){
            Utils.log(TAG,ex);
        }

    }

    public ServicioBean getServicioBean() {
        return servicioBean;
    }

    public void cambiarFondo(Drawable background) {
        // Replaces the background of the inner linearFondoServicio layout, not of the item view
        // itself.
        linearFondoServicio.setBackground(background);
    }

    public Drawable getFondo(){
        // Reads the background of the same inner layout that cambiarFondo sets.
        return linearFondoServicio.getBackground();
    }

}
