/*
 * Carries one notification, built either from a string key-value map or from a Parcel, and written
 * back to a Parcel so Android components can pass it around. The map constructor fills only the
 * fields whose keys are present, parsing numeric and boolean text and turning the origen JSON into
 * a CatalogBean through the Gson instance. Keys that are absent leave strings null, numbers 0 and
 * fromMe false. writeToParcel and the Parcel constructor must keep one field order, because Parcel
 * reads are positional.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class NotificacionBean implements Parcelable {
    public static final String TAG = NotificacionBean.class.getSimpleName();
    private String tipo;
    private String titulo;
    private String mensaje;
    private String conductor;
    private String monitor;
    private long notificacionId;
    private long fecha;
    private long servicioId;
    private long estadoId;
    private boolean fromMe;
    private String imagen;
    private Bitmap bitmapImagen;
    private String topico;
    /**
     * Per-instance parser used only by the map constructor to read the origen JSON; dates inside
     * it are expected as day-month-year with 12-hour time and an AM/PM marker.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("dd-MM-yyyy h:mm:ss a")
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private CatalogBean origen;

    public CatalogBean getOrigen() {
        return origen;
    }

    public void setOrigen(CatalogBean origen) {
        this.origen = origen;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public long getNotificacionId() {
        return notificacionId;
    }

    public void setNotificacionId(long notificacionId) {
        this.notificacionId = notificacionId;
    }

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(long estadoId) {
        this.estadoId = estadoId;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public Bitmap getBitmapImagen() {
        return bitmapImagen;
    }

    public void setBitmapImagen(Bitmap bitmapImagen) {
        this.bitmapImagen = bitmapImagen;
    }

    public String getTopico() {
        return topico;
    }

    public void setTopico(String topico) {
        this.topico = topico;
    }

    /**
     * Leaves every field at its default so callers fill it through the setters.
     */
    public NotificacionBean() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including the second tipo
     * string; origen and bitmapImagen come back as nested Parcelables. topico is not read, so it
     * stays null after a round trip.
     */
    protected NotificacionBean(Parcel in) {
        notificacionId = in.readLong();
        titulo = in.readString();
        mensaje = in.readString();
        conductor = in.readString();
        monitor = in.readString();
        fecha = in.readLong();
        tipo = in.readString();
        origen = in.readParcelable(CatalogBean.class.getClassLoader());
        fromMe = in.readByte() != 0;
        servicioId = in.readLong();
        estadoId = in.readLong();
        tipo = in.readString();
        imagen = in.readString();
        bitmapImagen = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor, or allocate
     * an empty array of the requested size.
     */
    public static final Creator<NotificacionBean> CREATOR = new Creator<NotificacionBean>() {
        @Override
        public NotificacionBean createFromParcel(Parcel in) {
            return new NotificacionBean(in);
        }

        @Override
        public NotificacionBean[] newArray(int size) {
            return new NotificacionBean[size];
        }
    };

    /**
     * Expects a non-null map, since containsKey is called on it directly. A numeric key whose
     * value is null or not a whole number, for instance fecha set to "abc", logs the
     * NumberFormatException and leaves that field at 0.
     */
    public NotificacionBean(Map<String, String> data) {

        if (data.containsKey("titulo")) {
            this.setTitulo(data.get("titulo"));
        }
        if (data.containsKey("mensaje")) {
            this.setMensaje(data.get("mensaje"));
        }
        if (data.containsKey("conductor")) {
            this.setConductor(data.get("conductor"));
        }
        if (data.containsKey("monitor")) {
            this.setMonitor(data.get("monitor"));
        }
        if (data.containsKey("tipo")) {
            this.setTipo(data.get("tipo"));
        }
        if (data.containsKey("notificacionId")) {
            try {
                this.setNotificacionId(Long.parseLong(data.get("notificacionId")));
            } catch (NumberFormatException ex) {
                Utils.log(TAG, ex);
            }
        }
        if (data.containsKey("fecha")) {
            try {
                this.setFecha(Long.parseLong(data.get("fecha")));
            } catch (NumberFormatException ex) {
                Utils.log(TAG, ex);
            }
        }

        // The key mensajeFrom feeds fromMe; parseBoolean gives true only for "true" in any letter
        // case, so "1" or "yes" yield false.
        if (data.containsKey("mensajeFrom")) {
            try {
                this.setFromMe(Boolean.parseBoolean(data.get("mensajeFrom")));
            } catch (Exception ex) {
                Utils.log(TAG, ex);
            }
        }

        // The value is a JSON object that Gson maps onto CatalogBean fields.
        if (data.containsKey("origen")) {
            this.setOrigen(gson.fromJson(data.get("origen"), CatalogBean.class));
        }

        // The payload key is topic, not topico.
        if (data.containsKey("topic")) {
            this.setTopico(data.get("topic"));
        }

        if (data.containsKey("servicioId")) {
            try {
                this.setServicioId(Long.parseLong(data.get("servicioId")));
            } catch (NumberFormatException ex) {
                Utils.log(TAG, ex);
            }
        }

        if (data.containsKey("estadoId")) {
            try {
                this.setEstadoId(Long.parseLong(data.get("estadoId")));
            } catch (NumberFormatException ex) {
                Utils.log(TAG, ex);
            }
        }

    }

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor: adding, removing or reordering a
     * write without the matching read shifts every later field. fromMe goes as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(notificacionId);
        dest.writeString(titulo);
        dest.writeString(mensaje);
        dest.writeString(conductor);
        dest.writeString(monitor);
        dest.writeLong(fecha);
        dest.writeString(tipo);
        dest.writeParcelable(origen, flags);
        dest.writeByte((byte) (fromMe ? 1 : 0));
        dest.writeLong(servicioId);
        dest.writeLong(estadoId);
        dest.writeString(tipo);
        dest.writeString(imagen);
        dest.writeParcelable(bitmapImagen, flags);
    }
}
