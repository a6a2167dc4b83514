/*
 * Creates and hands out the app's SQLite database file through one shared helper made by
 * getInstance. onCreate builds five tables on first open, with table names from Tables and column
 * names from TMLiveSchoolContract. Raising DATABASE_VERSION runs onUpgrade, which alters no table.
 * getMyWritableDatabase keeps one writable connection in a static field and reopens it when
 * closed.
 */
package com.fenvirel.app.tmliveschool.basedato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvirel.app.tmliveschool.utils.Utils;

public class TMLiveSchoolBaseDato extends SQLiteOpenHelper
{
    /**
     * Table names used both by onCreate's CREATE TABLE statements and by callers, so queries
     * address exactly the tables that exist.
     */
    public interface Tables {
        String USER_BEAN = "User";
        String PERFIL = "Perfil";
        String TIPO_INDENTIFICACION = "TipoIdentificacion";
        String EMPRESA = "Empresa";
        String NOTIFICACION = "Notificacion";
    }
    private static final String TAG = TMLiveSchoolBaseDato.class.getSimpleName();
    private static final String DATABASE_NAME = "tmliveschool.db";
    /**
     * Devices that already have the file skip onCreate, so only new installs get changes to the
     * schema below unless onUpgrade applies them.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static and replaced on each getInstance call, so it holds the most recent context passed in,
     * not necessarily the one that built the helper.
     */
    private static Context mContext;
    private static SQLiteDatabase myWritableDb;
    private static TMLiveSchoolBaseDato mInstance = null;


    private TMLiveSchoolBaseDato(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Only the first caller's context builds the helper; later contexts only replace mContext.
     */
    public static TMLiveSchoolBaseDato getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new TMLiveSchoolBaseDato(context);
        }
        mContext = context;
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The User table keeps a local autoincrement _id beside the server id column named id,
        // which every insert must supply because it is NOT NULL.
        String userBean = "CREATE TABLE " + Tables.USER_BEAN +
                " (" + TMLiveSchoolContract.UserBeanColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TMLiveSchoolContract.UserBeanColumn.USER_ID + " INTEGER NOT NULL, " +
                TMLiveSchoolContract.UserBeanColumn.INDENTIFICACION + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.TIPO_INDENTIFICACION_ID + " INTEGER, " +
                TMLiveSchoolContract.UserBeanColumn.PERFIL_ID + " INTEGER, " +
                TMLiveSchoolContract.UserBeanColumn.EMPRESA_ID + " INTEGER, " +
                TMLiveSchoolContract.UserBeanColumn.NOMBRE + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.APELLIDO + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.FULLNAME + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.ESTADO + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.TELEFONO + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.CARNET + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.USUARIO + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.CLAVE + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.CORREO + " TEXT, "+
                TMLiveSchoolContract.UserBeanColumn.DIRECCION + " TEXT, "+
                TMLiveSchoolContract.UserBeanColumn.CASAGPS + " TEXT, "+
                TMLiveSchoolContract.UserBeanColumn.IMAGEN_PERFIL + " TEXT, "+
                TMLiveSchoolContract.UserBeanColumn.FECHA_SISTEMA + " TEXT, " +
                TMLiveSchoolContract.UserBeanColumn.ELIMINADO + " INTEGER DEFAULT 0)";

        db.execSQL(userBean);

        // Perfil, TipoIdentificacion and Empresa share one shape: an _id key without
        // AUTOINCREMENT, so inserts supply the id or SQLite assigns one, plus a description, a
        // date as text and an eliminado flag that defaults to 0.
        String perfil = "CREATE TABLE " + Tables.PERFIL +
                " (" + TMLiveSchoolContract.PerfilColumn.ID + " INTEGER PRIMARY KEY, " +
                TMLiveSchoolContract.PerfilColumn.DESCRIPCION + " TEXT, " +
                TMLiveSchoolContract.PerfilColumn.FECHA_SISTEMA + " TEXT, " +
                TMLiveSchoolContract.PerfilColumn.ELIMINADO + " INTEGER DEFAULT 0)";

        db.execSQL(perfil);

        String tipoIdentificacion = "CREATE TABLE " + Tables.TIPO_INDENTIFICACION +
                " (" + TMLiveSchoolContract.TipoIdentificacionColumn.ID + " INTEGER PRIMARY KEY, " +
                TMLiveSchoolContract.TipoIdentificacionColumn.DESCRIPCION + " TEXT, " +
                TMLiveSchoolContract.TipoIdentificacionColumn.FECHA_SISTEMA + " TEXT, " +
                TMLiveSchoolContract.TipoIdentificacionColumn.ELIMINADO + " INTEGER DEFAULT 0)";

        db.execSQL(tipoIdentificacion);

        String empresa = "CREATE TABLE " + Tables.EMPRESA +
                " (" + TMLiveSchoolContract.EmpresaColumn.ID + " INTEGER PRIMARY KEY, " +
                TMLiveSchoolContract.EmpresaColumn.DESCRIPCION + " TEXT, " +
                TMLiveSchoolContract.EmpresaColumn.FECHA_SISTEMA + " TEXT, " +
                TMLiveSchoolContract.EmpresaColumn.ELIMINADO + " INTEGER DEFAULT 0)";

        db.execSQL(empresa);

        // Notificacion has its own key notificacionId and none of the shared _id, fechaSistema or
        // eliminado columns; SQLite gives the LONG-typed conductorId numeric affinity, and fecha
        // is stored as an integer.
        String notificacion = "CREATE TABLE " + Tables.NOTIFICACION +
                " (" + TMLiveSchoolContract.NotificacionColumn.NOTIFICACION_ID + " INTEGER PRIMARY KEY, " +
                TMLiveSchoolContract.NotificacionColumn.TITULO + " TEXT, " +
                TMLiveSchoolContract.NotificacionColumn.MENSAJE + " TEXT, " +
                TMLiveSchoolContract.NotificacionColumn.MONITOR + " TEXT, " +
                TMLiveSchoolContract.NotificacionColumn.CONDUCTOR + " TEXT," +
                TMLiveSchoolContract.NotificacionColumn.CONDUCTOR_ID + " LONG," +
                TMLiveSchoolContract.NotificacionColumn.MENSAJE_FROM + " INTEGER DEFAULT 0," +
                TMLiveSchoolContract.NotificacionColumn.TIPO + " TEXT,"+
                TMLiveSchoolContract.NotificacionColumn.FECHA + " INTEGER)";

        db.execSQL(notificacion);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }


    /**
     * When opening fails, the error is logged and the previous value is returned, which can be
     * null or a closed database, so callers must handle that.
     */
    public SQLiteDatabase getMyWritableDatabase()
    {
        try{
            if (myWritableDb == null || !myWritableDb.isOpen()){
                myWritableDb = mInstance.getWritableDatabase();
            }
        }
        catch (Exception e)
        {
            Utils.log(TAG, e);
        }
        return myWritableDb;
    }

}
