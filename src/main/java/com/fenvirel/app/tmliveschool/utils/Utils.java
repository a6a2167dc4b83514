package com.fenvirel.app.tmliveschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Utilidades comunes: red, registro, formatos de número y fecha, imágenes.
 */
public class Utils {

    private static final Pattern PATRON_CORREO = Pattern.compile(Parametro.PATRON_CORREO);

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void log(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    /**
     * Hasta dos decimales, sin ceros a la derecha y con punto: 1.5, 60, 2.33.
     */
    public static String formatDoubleTo2(double valor) {
        return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(valor);
    }

    /**
     * La imagen de un archivo, si la cadena es una ruta que existe, o la imagen codificada en Base64
     * (como la escribe encodeToBase64). Null si no se puede decodificar.
     */
    public static Bitmap getBitMap(String imagen) {
        if (new File(imagen).isFile()) {
            return BitmapFactory.decodeFile(imagen);
        }
        try {
            byte[] bytes = Base64.decode(imagen, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            log(Utils.class.getSimpleName(), e);
            return null;
        }
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, salida);
        return Base64.encodeToString(salida.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Milisegundos como minutos y segundos: 90000 da "01:30".
     */
    public static String convertSecondsToMmSs(long milisegundos) {
        long segundos = Math.max(0, milisegundos / 1000);
        return String.format(Locale.US, "%02d:%02d", segundos / 60, segundos % 60);
    }

    public static boolean validaCorreo(String correo) {
        return correo != null && PATRON_CORREO.matcher(correo).matches();
    }

    public static String dateToHora(long fecha) {
        return new SimpleDateFormat("hh:mm:ss a", Locale.US).format(new Date(fecha));
    }

    public static String dateToFecha(long fecha) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date(fecha));
    }

    public static String dateToFechaSinSeg(long fecha) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(new Date(fecha));
    }

    /**
     * Antigüedad (en milisegundos) como texto corto: "ahora", "hace 5 min", "hace 3 h", "hace 2 d".
     */
    public static String getFrindlyTimeShort(long milisegundos) {
        long minutos = milisegundos / 60000;
        if (minutos < 1) {
            return "ahora";
        } else if (minutos < 60) {
            return "hace " + minutos + " min";
        } else if (minutos < 60 * 24) {
            return "hace " + (minutos / 60) + " h";
        }
        return "hace " + (minutos / (60 * 24)) + " d";
    }
}
