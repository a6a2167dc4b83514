/*
 * Singleton over the Notificacion table, which the notification list and the chat share. insert
 * writes any NotificacionBean, and both getters run the private consultar with different filters
 * and orderings. Incoming notifications and the user's own replies share the table and are told
 * apart by MENSAJE_FROM, while chat rows are grouped by CONDUCTOR_ID. Every call asks the shared
 * helper for its writable database.
 */
package com.fenvirel.app.tmliveschool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolBaseDato;
import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolContract.NotificacionColumn;
import com.fenvirel.app.tmliveschool.modelo.CatalogBean;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;

import java.util.ArrayList;

/**
 * Acceso a la tabla Notificacion: las notificaciones recibidas y los mensajes del chat.
 */
public class NotificacionDao {

    /**
     * Created by the first getInstance call; contexts passed in later calls are not used.
     */
    private static NotificacionDao mInstance;
    private final TMLiveSchoolBaseDato baseDato;

    private NotificacionDao(Context context) {
        baseDato = TMLiveSchoolBaseDato.getInstance(context);
    }

    public static NotificacionDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificacionDao(context);
        }
        return mInstance;
    }

    private SQLiteDatabase db() {
        // Every query and insert goes through the shared helper's writable handle.
        return baseDato.getMyWritableDatabase();
    }

    /**
     * Guarda la notificación; una sin notificacionId del servidor (un mensaje propio) recibe uno
     * negativo, que no choca con los del servidor. Una notificación con un id ya guardado la
     * reemplaza.
     */
    public long insert(NotificacionBean bean) {
        ContentValues v = new ContentValues();
        long id = bean.getNotificacionId();
        if (id <= 0) {
            // The new id is one below the smallest stored id, and never above -1. Stored ids 5 and
            // 12 give MIN(0, 5) - 1 = -1, a stored -3 gives -4, and an empty table gives IFNULL 0,
            // which also yields -1.
            id = DatabaseUtils.longForQuery(db(), "SELECT MIN(0, IFNULL(MIN(" + NotificacionColumn.NOTIFICACION_ID
                    + "), 0)) - 1 FROM " + TMLiveSchoolBaseDato.Tables.NOTIFICACION, null);
        }
        v.put(NotificacionColumn.NOTIFICACION_ID, id);
        v.put(NotificacionColumn.TITULO, bean.getTitulo());
        v.put(NotificacionColumn.MENSAJE, bean.getMensaje());
        v.put(NotificacionColumn.MONITOR, bean.getMonitor());
        v.put(NotificacionColumn.CONDUCTOR, bean.getConductor());
        // Rows without an origin are filed under driver 0.
        v.put(NotificacionColumn.CONDUCTOR_ID, bean.getOrigen() != null ? bean.getOrigen().getId() : 0);
        // 1 marks the user's own reply, and getNotificaciones filters those out.
        v.put(NotificacionColumn.MENSAJE_FROM, bean.isFromMe() ? 1 : 0);
        v.put(NotificacionColumn.TIPO, bean.getTipo());
        v.put(NotificacionColumn.FECHA, bean.getFecha());
        // Returns the row id from insertWithOnConflict, or -1 on error.
        return db().insertWithOnConflict(TMLiveSchoolBaseDato.Tables.NOTIFICACION, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Las notificaciones recibidas (no los mensajes propios), la más reciente primero.
     */
    public ArrayList<NotificacionBean> getNotificaciones() {
        // Own replies (MENSAJE_FROM 1) are left out, whichever driver they belong to.
        return consultar(NotificacionColumn.MENSAJE_FROM + " = ?", new String[]{"0"}, NotificacionColumn.FECHA + " DESC");
    }

    /**
     * La conversación con un conductor, en orden de llegada.
     */
    public ArrayList<NotificacionBean> getMensajesConductor(long conductorId) {
        // Returns both incoming messages and own replies for the driver, oldest first, so the chat
        // reads top to bottom.
        return consultar(NotificacionColumn.CONDUCTOR_ID + " = ?", new String[]{String.valueOf(conductorId)},
                NotificacionColumn.FECHA + " ASC");
    }

    private ArrayList<NotificacionBean> consultar(String where, String[] args, String orden) {
        ArrayList<NotificacionBean> lista = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a column throws.
        try (Cursor c = db().query(TMLiveSchoolBaseDato.Tables.NOTIFICACION, null, where, args, null, null, orden)) {
            while (c.moveToNext()) {
                NotificacionBean bean = new NotificacionBean();
                // getColumnIndexOrThrow throws when a column is missing instead of returning -1.
                bean.setNotificacionId(c.getLong(c.getColumnIndexOrThrow(NotificacionColumn.NOTIFICACION_ID)));
                bean.setTitulo(c.getString(c.getColumnIndexOrThrow(NotificacionColumn.TITULO)));
                bean.setMensaje(c.getString(c.getColumnIndexOrThrow(NotificacionColumn.MENSAJE)));
                bean.setMonitor(c.getString(c.getColumnIndexOrThrow(NotificacionColumn.MONITOR)));
                bean.setConductor(c.getString(c.getColumnIndexOrThrow(NotificacionColumn.CONDUCTOR)));
                // The origin is always rebuilt, with id 0 for rows stored without one, so beans
                // read back never have a null origin.
                bean.setOrigen(new CatalogBean(c.getLong(c.getColumnIndexOrThrow(NotificacionColumn.CONDUCTOR_ID)), bean.getConductor()));
                bean.setFromMe(c.getInt(c.getColumnIndexOrThrow(NotificacionColumn.MENSAJE_FROM)) == 1);
                bean.setTipo(c.getString(c.getColumnIndexOrThrow(NotificacionColumn.TIPO)));
                bean.setFecha(c.getLong(c.getColumnIndexOrThrow(NotificacionColumn.FECHA)));
                lista.add(bean);
            }
        }
        return lista;
    }
}
