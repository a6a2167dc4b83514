/*
 * Replacement for the image cropper library's activity (not served): crops the picked image to its
 * largest centred square, saves it as a JPEG in the app's cache and returns its Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri origen = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(origen)) {
            Bitmap imagen = BitmapFactory.decodeStream(in);
            int lado = Math.min(imagen.getWidth(), imagen.getHeight());
            Bitmap cuadrado = Bitmap.createBitmap(imagen, (imagen.getWidth() - lado) / 2, (imagen.getHeight() - lado) / 2, lado, lado);
            File destino = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(destino)) {
                cuadrado.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(destino)));
        } catch (Exception e) {
            Log.e("CropImageActivity", "no se pudo recortar " + origen, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
