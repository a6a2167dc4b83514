/*
 * Shows the image carried by a NotificacionBean from the launching intent, over the lock screen.
 * onCreate sets the window flags, reads the bean's image string and calls cargarFoto, which turns
 * the string into a Bitmap with Utils.getBitMap and puts it into the ImageView.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.utils.Utils;

public class FotoSolicitadaActivity extends BaseActionBarActivity {
    private ImageView imgFoto;
    private NotificacionBean notificacionBean;
    private Bitmap bmp;
    private String imangen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen_documento);
        Window window = getWindow();
        // Lets this window appear above the lock screen and dismiss the keyguard, so the photo can
        // be seen without unlocking first.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Wakes the screen when the activity opens and keeps it on while it is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        notificacionBean = getIntent().getParcelableExtra(NotificacionBean.TAG);
        imangen = notificacionBean.getImagen();
        imgFoto = (ImageView)findViewById(R.id.imgFoto);
        cargarFoto();
    }
    private void cargarFoto() {
        // A null or empty image string, or a Bitmap that cannot be built, leaves the ImageView
        // with whatever the layout gives it.
        if(imangen!=null && !imangen.isEmpty()){
            Bitmap bmp = Utils.getBitMap(imangen);
            if(bmp!=null){
                imgFoto.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

}
