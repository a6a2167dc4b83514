/*
 * Holds the column-name strings shared by the CREATE TABLE statements in TMLiveSchoolBaseDato and
 * by code that reads or writes those tables. Column interfaces that extend BaseColumn inherit _id,
 * fechaSistema and eliminado; NotificacionColumn defines its own complete set.
 */
package com.fenvirel.app.tmliveschool.basedato;

public class TMLiveSchoolContract
{

    /**
     * Interface para definir atributos de todas las tablas.
     */
    public interface BaseColumn
    {
        /**
         Identificador de cada item
         Tipo <code>INTEGER PRIMARY KEY</code>
         */
        String ID = "_id";
        /**
         Fecha del sistema
         Tipo <code>TEXT</code>
         */
        String FECHA_SISTEMA = "fechaSistema";
        /**
         Eliminado
         Tipo <code>INTEGER</code>
         */
        String ELIMINADO = "eliminado";

    }

    public interface UserBeanColumn extends BaseColumn
    {
        /**
         * Maps to the column id, which is separate from the inherited _id key in the User table.
         */
        String USER_ID = "id";
        String INDENTIFICACION = "identificacion";
        String TIPO_INDENTIFICACION_ID = "tipoIdentificacionId";
        String PERFIL_ID = "perfil_id";
        String EMPRESA_ID = "empresa_id";
        String NOMBRE = "name";
        String APELLIDO = "lastname";
        String FULLNAME = "fullName";
        String ESTADO = "estado";
        String TELEFONO = "numberPhone1";
        String CARNET = "carnet";
        String USUARIO = "user";
        String CLAVE = "password";
        String CORREO = "email";
        String DIRECCION = "address";
        String CASAGPS = "homeGps";
        String IMAGEN_PERFIL = "imagenPerfil";
        /**
         * SUCCESS, MENSAJE and IMAGEN are not among the User table columns that
         * TMLiveSchoolBaseDato creates.
         */
        String SUCCESS = "success";
        String MENSAJE = "mensaje";
        String IMAGEN = "imagen";
    }

    public interface PerfilColumn extends BaseColumn
    {
        /**
         * The Perfil table is keyed by the inherited _id, and this id name is not one of its
         * created columns; the same holds for TipoIdentificacionColumn and EmpresaColumn.
         */
        String PERFIL_ID = "id";
        String DESCRIPCION = "description";
    }

    public interface TipoIdentificacionColumn extends BaseColumn
    {
        String TIPO_INDENTIFICACION_ID = "id";
        String DESCRIPCION = "description";
    }

    public interface EmpresaColumn extends BaseColumn
    {
        String EMPRESA_ID = "id";
        String DESCRIPCION = "description";
    }

    /**
     * The Notificacion table is keyed by notificacionId instead of _id.
     */
    public interface NotificacionColumn
    {
        String NOTIFICACION_ID = "notificacionId";
        String TITULO = "titulo";
        String MENSAJE = "mensaje";
        String MONITOR = "monitor";
        String CONDUCTOR = "conductor";
        String MENSAJE_FROM = "mensajeFrom";
        String CONDUCTOR_ID = "conductorId";
        String TIPO = "tipo";
        String FECHA = "fecha";
    }
}
