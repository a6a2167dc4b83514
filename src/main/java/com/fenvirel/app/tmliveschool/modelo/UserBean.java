/*
 * Carries the user in both directions: jsonToUserBan fills it from a server JSON reply,
 * UserBeanDao maps it to and from table columns, and Gson relies on the annotations. The JSON keys
 * are the same column-name constants the table uses, so one constant names a field in both places.
 * With a Gson instance that skips fields lacking @Expose, the type, profile and company ids, the
 * state, success and mensaje are left out. password2 and actualizarPassword are included under
 * their field names.
 */
package com.fenvirel.app.tmliveschool.modelo;

import com.fenvirel.app.tmliveschool.basedato.TMLiveSchoolContract.UserBeanColumn;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Usuario (acudiente). Los nombres JSON son los de TMLiveSchoolContract.UserBeanColumn; los campos
 * con @Expose son los que setUserBean envía al servidor.
 */
public class UserBean {
    /**
     * The key shared with the table's user id column; UserBeanDao updates match rows on this
     * value.
     */
    @Expose
    @SerializedName(UserBeanColumn.USER_ID)
    private long id;
    @Expose
    @SerializedName(UserBeanColumn.INDENTIFICACION)
    private String identificacion;
    @SerializedName(UserBeanColumn.TIPO_INDENTIFICACION_ID)
    private long tipoIdentificacionId;
    @SerializedName(UserBeanColumn.PERFIL_ID)
    private long perfilId;
    @SerializedName(UserBeanColumn.EMPRESA_ID)
    private long empresaId;
    @Expose
    @SerializedName(UserBeanColumn.NOMBRE)
    private String nombre;
    @Expose
    @SerializedName(UserBeanColumn.APELLIDO)
    private String apellido;
    /**
     * The full name is kept as a separate value; this class never builds it from nombre and
     * apellido.
     */
    @Expose
    @SerializedName(UserBeanColumn.FULLNAME)
    private String fullName;
    @SerializedName(UserBeanColumn.ESTADO)
    private String estado;
    @Expose
    @SerializedName(UserBeanColumn.TELEFONO)
    private String telefono;
    @Expose
    @SerializedName(UserBeanColumn.CARNET)
    private String carnet;
    @Expose
    @SerializedName(UserBeanColumn.USUARIO)
    private String usuario;
    /**
     * The password value, sent when exposed and also stored in the table's password column.
     */
    @Expose
    @SerializedName(UserBeanColumn.CLAVE)
    private String password;
    @Expose
    @SerializedName(UserBeanColumn.CORREO)
    private String correo;
    @Expose
    @SerializedName(UserBeanColumn.DIRECCION)
    private String address;
    @Expose
    @SerializedName(UserBeanColumn.CASAGPS)
    private String homeGps;
    /**
     * The only column that cambiarImagenPerfil updates on its own.
     */
    @Expose
    @SerializedName(UserBeanColumn.IMAGEN_PERFIL)
    private String imagenPerfil;
    /**
     * jsonToUserBan reads this value, but UserBeanDao neither writes nor reads it.
     */
    @Expose
    @SerializedName(UserBeanColumn.IMAGEN)
    private String imagen;
    @Expose
    private String password2;
    @Expose
    private boolean actualizarPassword;
    /**
     * The status of a server reply, read by jsonToUserBan. A missing key gives false here and null
     * for mensaje.
     */
    @SerializedName(UserBeanColumn.SUCCESS)
    private boolean success;
    @SerializedName(UserBeanColumn.MENSAJE)
    private String mensaje;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public long getTipoIdentificacionId() {
        return tipoIdentificacionId;
    }

    public void setTipoIdentificacionId(long tipoIdentificacionId) {
        this.tipoIdentificacionId = tipoIdentificacionId;
    }

    public long getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(long perfilId) {
        this.perfilId = perfilId;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCarnet() {
        return carnet;
    }

    public void setCarnet(String carnet) {
        this.carnet = carnet;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHomeGps() {
        return homeGps;
    }

    public void setHomeGps(String homeGps) {
        this.homeGps = homeGps;
    }

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public boolean isActualizarPassword() {
        return actualizarPassword;
    }

    public void setActualizarPassword(boolean actualizarPassword) {
        this.actualizarPassword = actualizarPassword;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    /**
     * Lee el usuario de la respuesta del servidor; una clave ausente deja el valor por defecto.
     */
    public static UserBean jsonToUserBan(JSONObject jo) {
        // Starts from default values, so password2 and actualizarPassword, which have no line
        // below, stay null and false.
        UserBean bean = new UserBean();
        // optLong returns 0 when the key is missing or the value cannot be read as a number. For
        // example, "abc" gives 0, while "12" gives 12.
        bean.setId(jo.optLong(UserBeanColumn.USER_ID));
        bean.setIdentificacion(texto(jo, UserBeanColumn.INDENTIFICACION));
        bean.setTipoIdentificacionId(jo.optLong(UserBeanColumn.TIPO_INDENTIFICACION_ID));
        bean.setPerfilId(jo.optLong(UserBeanColumn.PERFIL_ID));
        bean.setEmpresaId(jo.optLong(UserBeanColumn.EMPRESA_ID));
        bean.setNombre(texto(jo, UserBeanColumn.NOMBRE));
        bean.setApellido(texto(jo, UserBeanColumn.APELLIDO));
        bean.setFullName(texto(jo, UserBeanColumn.FULLNAME));
        bean.setEstado(texto(jo, UserBeanColumn.ESTADO));
        bean.setTelefono(texto(jo, UserBeanColumn.TELEFONO));
        bean.setCarnet(texto(jo, UserBeanColumn.CARNET));
        bean.setUsuario(texto(jo, UserBeanColumn.USUARIO));
        bean.setPassword(texto(jo, UserBeanColumn.CLAVE));
        bean.setCorreo(texto(jo, UserBeanColumn.CORREO));
        bean.setAddress(texto(jo, UserBeanColumn.DIRECCION));
        bean.setHomeGps(texto(jo, UserBeanColumn.CASAGPS));
        bean.setImagenPerfil(texto(jo, UserBeanColumn.IMAGEN_PERFIL));
        bean.setImagen(texto(jo, UserBeanColumn.IMAGEN));
        // optBoolean accepts true or the text "true" in any case; anything else, including a
        // missing key, gives false.
        bean.setSuccess(jo.optBoolean(UserBeanColumn.SUCCESS));
        bean.setMensaje(texto(jo, UserBeanColumn.MENSAJE));
        return bean;
    }

    private static String texto(JSONObject jo, String clave) {
        // isNull is true both for a missing key and for JSON null, so both cases give null rather
        // than text. Any other value goes through optString, so the number 5 becomes "5".
        return jo.isNull(clave) ? null : jo.optString(clave);
    }
}
