/*
 * Stores and reads the signed-in user's row in a local SQLite table through one shared instance.
 * Each method asks the database helper for its writable database on every call, so callers can
 * group inserts, updates or deletes between beginTransaction and endTransaction. valores writes
 * the same seventeen columns that getUserBean reads back. The partial updates change one column of
 * the row whose user id matches the bean's id.
 */
package com.fenvirel.app.tmliveschool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolBaseDato;
import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolContract.UserBeanColumn;
import com.fenvirel.app.tmliveschool.modelo.UserBean;

/**
 * Acceso a la tabla User, que guarda al usuario registrado en este dispositivo.
 */
public class UserBeanDao {

    /**
     * Created by the first getInstance call and reused afterwards, so only the context from that
     * first call reaches the database helper.
     */
    private static UserBeanDao mInstance;
    /**
     * db() fetches the writable database from this helper on every call instead of caching it.
     */
    private final TMLiveSchoolBaseDato baseDato;

    private UserBeanDao(Context context) {
        baseDato = TMLiveSchoolBaseDato.getInstance(context);
    }

    public static UserBeanDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserBeanDao(context);
        }
        return mInstance;
    }

    private SQLiteDatabase db() {
        return baseDato.getMyWritableDatabase();
    }

    /**
     * Transactions nest on the calling thread. endTransaction commits only if
     * setTransactionSuccessful ran after the matching begin; otherwise every change since then is
     * rolled back.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return db().inTransaction();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public void deleteAllData() {
        // With no where clause, SQLite removes every row, including the signed-in user.
        db().delete(TMLiveSchoolBaseDato.Tables.USER_BEAN, null, null);
    }

    /**
     * @return el _id de la fila nueva, o -1 si falla.
     */
    public long insert(UserBean bean) {
        return db().insert(TMLiveSchoolBaseDato.Tables.USER_BEAN, null, valores(bean));
    }

    /**
     * @return las filas cambiadas del usuario con el mismo id.
     */
    public int update(UserBean bean) {
        // Rewrites all seventeen columns of the row whose user id equals bean.getId(). It returns
        // 0 when no such row exists, and nothing is inserted in that case.
        return actualizar(bean, valores(bean));
    }

    public boolean cambiarImagenPerfil(UserBean bean) {
        ContentValues valores = new ContentValues();
        valores.put(UserBeanColumn.IMAGEN_PERFIL, bean.getImagenPerfil());
        // Changes only the profile image column, so the other stored fields keep their values.
        // Returns true when at least one row matched the id.
        return actualizar(bean, valores) > 0;
    }

    public boolean cambiarContraseña(UserBean bean) {
        ContentValues valores = new ContentValues();
        // Follows the same pattern as cambiarImagenPerfil, for the stored password column.
        valores.put(UserBeanColumn.CLAVE, bean.getPassword());
        return actualizar(bean, valores) > 0;
    }

    private int actualizar(UserBean bean, ContentValues valores) {
        // The id is bound as a text argument. For example, id 42 gives the selection "user id = ?"
        // with the argument "42".
        return db().update(TMLiveSchoolBaseDato.Tables.USER_BEAN, valores,
                UserBeanColumn.USER_ID + " = ?", new String[]{String.valueOf(bean.getId())});
    }

    /**
     * @return el usuario guardado, o null si no hay ninguno.
     */
    public UserBean getUserBean() {
        // Try-with-resources closes the cursor on both return paths. Only rows with ELIMINADO
        // equal to 0 count, and limit 1 returns at most one; no ordering is given, so if several
        // rows match, SQLite decides which comes first.
        try (Cursor c = db().query(TMLiveSchoolBaseDato.Tables.USER_BEAN, null,
                UserBeanColumn.ELIMINADO + " = ?", new String[]{"0"}, null, null, null, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            UserBean bean = new UserBean();
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent
            // instead of returning an invalid index.
            bean.setId(c.getLong(c.getColumnIndexOrThrow(UserBeanColumn.USER_ID)));
            bean.setIdentificacion(texto(c, UserBeanColumn.INDENTIFICACION));
            bean.setTipoIdentificacionId(c.getLong(c.getColumnIndexOrThrow(UserBeanColumn.TIPO_INDENTIFICACION_ID)));
            bean.setPerfilId(c.getLong(c.getColumnIndexOrThrow(UserBeanColumn.PERFIL_ID)));
            bean.setEmpresaId(c.getLong(c.getColumnIndexOrThrow(UserBeanColumn.EMPRESA_ID)));
            bean.setNombre(texto(c, UserBeanColumn.NOMBRE));
            bean.setApellido(texto(c, UserBeanColumn.APELLIDO));
            bean.setFullName(texto(c, UserBeanColumn.FULLNAME));
            bean.setEstado(texto(c, UserBeanColumn.ESTADO));
            bean.setTelefono(texto(c, UserBeanColumn.TELEFONO));
            bean.setCarnet(texto(c, UserBeanColumn.CARNET));
            bean.setUsuario(texto(c, UserBeanColumn.USUARIO));
            bean.setPassword(texto(c, UserBeanColumn.CLAVE));
            bean.setCorreo(texto(c, UserBeanColumn.CORREO));
            bean.setAddress(texto(c, UserBeanColumn.DIRECCION));
            bean.setHomeGps(texto(c, UserBeanColumn.CASAGPS));
            bean.setImagenPerfil(texto(c, UserBeanColumn.IMAGEN_PERFIL));
            return bean;
        }
    }

    private static String texto(Cursor c, String columna) {
        return c.getString(c.getColumnIndexOrThrow(columna));
    }

    private static ContentValues valores(UserBean bean) {
        ContentValues v = new ContentValues();
        // This column set must stay in step with the reads in getUserBean. imagen, password2,
        // actualizarPassword, success and mensaje are not stored.
        v.put(UserBeanColumn.USER_ID, bean.getId());
        v.put(UserBeanColumn.INDENTIFICACION, bean.getIdentificacion());
        v.put(UserBeanColumn.TIPO_INDENTIFICACION_ID, bean.getTipoIdentificacionId());
        v.put(UserBeanColumn.PERFIL_ID, bean.getPerfilId());
        v.put(UserBeanColumn.EMPRESA_ID, bean.getEmpresaId());
        v.put(UserBeanColumn.NOMBRE, bean.getNombre());
        v.put(UserBeanColumn.APELLIDO, bean.getApellido());
        v.put(UserBeanColumn.FULLNAME, bean.getFullName());
        v.put(UserBeanColumn.ESTADO, bean.getEstado());
        v.put(UserBeanColumn.TELEFONO, bean.getTelefono());
        v.put(UserBeanColumn.CARNET, bean.getCarnet());
        v.put(UserBeanColumn.USUARIO, bean.getUsuario());
        v.put(UserBeanColumn.CLAVE, bean.getPassword());
        v.put(UserBeanColumn.CORREO, bean.getCorreo());
        v.put(UserBeanColumn.DIRECCION, bean.getAddress());
        v.put(UserBeanColumn.CASAGPS, bean.getHomeGps());
        v.put(UserBeanColumn.IMAGEN_PERFIL, bean.getImagenPerfil());
        return v;
    }
}
