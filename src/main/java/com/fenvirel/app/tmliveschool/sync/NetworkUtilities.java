/*
 * Builds the address of every backend endpoint from the saved connection settings and performs one
 * JSON call per backend operation with HttpURLConnection. The static initializer and getIp each
 * compose BASE_URL from the "ip", "puerto" and "nexturl" preferences, falling back to string
 * resources, and then derive every endpoint field from it. Each public request method first calls
 * getIp so it picks up edited settings, and it returns its default at once if Utils.isOnline
 * reports no connection. Otherwise it POSTs a JSON body through getHttpURLConnection and reads the
 * reply only on status 200. It converts the reply with Gson or org.json, logs failures, and always
 * disconnects in a finally block.
 */
package com.fenvirel.app.tmliveschool.sync;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.TMLiveSchoolApp;
import com.fenvirel.app.tmliveschool.modelo.HijoBean;
import com.fenvirel.app.tmliveschool.modelo.HistorialBean;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONObject;

public class NetworkUtilities {

    /**
     * Log tag passed to Log.e for non-200 error bodies and prefixed to the endpoint in the message
     * sent to Utils.log for exceptions.
     */
    private static final String TAG = NetworkUtilities.class.getSimpleName();

    /**
     * Connect and read timeout for almost every request: 30 * 1000 = 30000 ms, so a stalled call
     * can block its thread for up to 30 seconds per phase.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    /**
     * Shorter 3000 ms timeout, used only by getParametros, so that call fails after about 3
     * seconds per phase instead of 30.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS_SPLASH = (1000 * 3);

    /**
     * JSON keys for the login body built in authenticate; "perfil" holds a nested object whose
     * "id" key is PARAMETRO_PERFILID.
     */
    public static final String PARAMETRO_USUARIO = "user";
    public static final String PARAMETRO_PASSWORD = "password";
    public static final String PARAMETRO_PERFIL = "perfil";
    public static final String PARAMETRO_PERFILID = "id";



    /**
     * Default preferences read once when the class is initialized, so TMLiveSchoolApp.getContext()
     * must already return a usable context the first time this class is touched; the same instance
     * is read again by getIp.
     */
    static SharedPreferences pref = PreferenceManager
            .getDefaultSharedPreferences(TMLiveSchoolApp.getContext());

    /**
     * Static fields initialize in textual order, so pref is ready here, and IP, NEXT_BASE_URL and
     * PUERTO are all set before BASE_URL is composed; every space is stripped, so a value typed as
     * "srv " becomes "srv".
     */
    public static String IP = pref.getString("ip",
            TMLiveSchoolApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ", "");
    public static String NEXT_BASE_URL = pref.getString("nexturl",
            TMLiveSchoolApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ", "");
    public static String PUERTO = pref.getString("puerto",
            TMLiveSchoolApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ", "");
    /**
     * Plain concatenation with no separator after the port, so NEXT_BASE_URL must supply its own
     * leading and trailing slash; e.g. PUERTO 8080 and NEXT_BASE_URL /app/ give ...:8080/app/, to
     * which each path below is appended directly.
     */
    public static String BASE_URL = "http://" + IP + ":" + PUERTO
            + NEXT_BASE_URL;

    /**
     * These values only reflect the settings at class load; getIp recomputes every one of them
     * before each request, so a new endpoint field must be added both here and in getIp or it will
     * keep the old host.
     */
    public static String URL_LOGIN = BASE_URL + "user/loginCliente";
    public static String SET_USER_BEAN = BASE_URL + "user/update";
    public static String URL_GET_HISTORIAL = BASE_URL
            + "location/findHistoryService";
    public static String CONFIRMAR_MQTT = BASE_URL
            + "mensaje/confirmacionMqtt";
    public static String CONFIRMAR_MQTT_MESAJE = BASE_URL + "mensaje/confirmacionMqttUsuario";

    public static String GET_SERVICIOS_DISPONIBLES = BASE_URL + "rutas/getStudent";
    public static String GET_PASAJERO_HIST = BASE_URL + "rutas/getStudentHist";
    public static String GET_HIJOS = BASE_URL + "user/getAllStudent";
    public static String SEND_TIEMPO_FALTANTE = BASE_URL + "servicio/setTiempo";
    public static String URL_GET_LAST_LOCATION = BASE_URL + "location/findByPosition";
    public static String URL_REGISTRO = BASE_URL + "user/validacion";
    public static String URL_REGISTRO_USUARIO_ACUDIENTE = BASE_URL + "user/registrarUsuarioAcudiente";
    public static String SEND_MENSAJE = BASE_URL + "mensaje/mensajeConductor";
    public static String SEND_CALIFICACION = BASE_URL + "user/saveCalificacion";
    public static String REPORTAR_AUSENTE = BASE_URL + "service/report";
    public static String SEND_PETICION_VIDEO_CONECTAR = BASE_URL + "streaming/conectar";
    public static String SEND_PETICION_VIDEO_DESCONECTAR = BASE_URL + "streaming/desconectar";
    public static String GET_PARAMETROS = BASE_URL + "properties/findbyall";
    public static String SOLICITAR_FOTO= BASE_URL + "mensaje/solicitarFoto";
    public static String SET_TOKEN_FCM_TO_SERVER= BASE_URL + "user/actualizarToken";



    // Rebuilds the server endpoints from the saved connection settings
    private static void getIp() {
        // Re-reads the same three preferences with the same resource defaults and space stripping
        // as the static initializer, so a host, port or path changed in settings takes effect on
        // the next request without restarting the process.
        IP = pref.getString("ip",
                TMLiveSchoolApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ", "");
        PUERTO = pref.getString("puerto",
                TMLiveSchoolApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ", "");
        NEXT_BASE_URL = pref.getString("nexturl",
                TMLiveSchoolApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ", "");
        // Same formula as the static BASE_URL; every endpoint below depends on it, so it has to be
        // assigned before them.
        BASE_URL = "http://" + IP + ":" + PUERTO + NEXT_BASE_URL;

        // Reassigns all twenty endpoint fields declared above, each to BASE_URL plus the same path
        // used at class load; keep these two lists identical.
        URL_LOGIN = BASE_URL + "user/loginCliente";
        SET_USER_BEAN = BASE_URL + "user/update";
        URL_GET_HISTORIAL = BASE_URL
                + "location/findHistoryService";
        CONFIRMAR_MQTT = BASE_URL
                + "mensaje/confirmacionMqtt";
        GET_SERVICIOS_DISPONIBLES= BASE_URL + "rutas/getStudent";
        SEND_TIEMPO_FALTANTE= BASE_URL + "servicio/setTiempo";
        URL_GET_LAST_LOCATION= BASE_URL + "location/findByPosition";
        URL_REGISTRO= BASE_URL + "user/validacion";
        SEND_MENSAJE= BASE_URL + "mensaje/mensajeConductor";
        SEND_CALIFICACION= BASE_URL + "user/saveCalificacion";
        CONFIRMAR_MQTT_MESAJE = BASE_URL + "mensaje/confirmacionMqttUsuario";
        GET_PASAJERO_HIST = BASE_URL + "rutas/getStudentHist";
        REPORTAR_AUSENTE=BASE_URL + "service/report";
        SEND_PETICION_VIDEO_CONECTAR=BASE_URL + "streaming/conectar";
        SEND_PETICION_VIDEO_DESCONECTAR=BASE_URL + "streaming/desconectar";
        GET_PARAMETROS=BASE_URL + "properties/findbyall";
        SOLICITAR_FOTO= BASE_URL + "mensaje/solicitarFoto";

        URL_REGISTRO_USUARIO_ACUDIENTE = BASE_URL + "user/registrarUsuarioAcudiente";
        GET_HIJOS= BASE_URL + "user/getAllStudent";

        SET_TOKEN_FCM_TO_SERVER= BASE_URL + "user/actualizarToken";
    }

    /**
     * Opens a POST connection preconfigured for a JSON exchange; the caller still has to connect,
     * write exactly the body whose length it passed, and then read the status.
     */
    private static HttpURLConnection getHttpURLConnection(String url,
                                                          boolean doOutput, boolean doInput, int contentLength, int timeout)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();
        // doOutput must be true for the later getOutputStream call; each caller here passes true
        // for both flags.
        conn.setDoOutput(doOutput);
        conn.setDoInput(doInput);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");
        // The header value is the number the caller passes; callers compute it either from the
        // body's byte array or from its character count.
        conn.setRequestProperty("Content-Length", ""
                + Integer.toString(contentLength));
        conn.setUseCaches(false);
        // Both the connect phase and each read wait at most the given number of milliseconds
        // before throwing, which the callers' catch blocks turn into a logged failure.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        return (conn);
    }

    /**
     * GET variant with no body and no content headers, used by getURLDistance for a full URL
     * supplied by its caller.
     */
    private static HttpURLConnection getHttpURLConnectionGet(String url, boolean doInput, int timeout)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();
        conn.setDoInput(doInput);
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        return (conn);
    }

    /**
     * Reads an entire stream into one string; used for the error body of non-200 replies so the
     * server message can be logged or returned.
     */
    private static String convertStreamToString(InputStream is) {
        try {
            // The \A delimiter matches only at the start of input, so the single token returned by
            // next() is the whole stream.
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            // An empty stream has no token, so next() throws and the result becomes an empty
            // string instead of an exception.
            return "";
        }
    }

    /**
     * Logs a user in; returns the UserBean built from a 200 reply, or null when offline, on a
     * non-200 status, or when anything throws before the bean is created.
     */
    public static UserBean authenticate(String usuario, String password) {
        // Refresh endpoints first so URL_LOGIN reflects the current settings.
        getIp();
        UserBean userBean = null;
        // When offline no connection is attempted and the method returns null straight away.
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put(PARAMETRO_USUARIO, usuario);
                jsonBody.put(PARAMETRO_PASSWORD, password);
                JSONObject perfil = new JSONObject();
                // The login body always carries perfil id 5, nested as {"perfil":{"id":5}} next to
                // "user" and "password".
                perfil.put(PARAMETRO_PERFILID, 5);
                jsonBody.put(PARAMETRO_PERFIL, perfil);

                // Content-Length is the byte count of the same serialized body that is written
                // below.
                c = getHttpURLConnection(URL_LOGIN, true, true, jsonBody
                        .toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                // Open the connection explicitly, then send the body; the request is only
                // completed when getResponseCode is called.
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(jsonBody.toString());
                // Closing the writer flushes its buffer; without it the body could remain partly
                // unsent when the status is requested.
                out.close();

                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // goes to the error branch and leaves userBean null.
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    // readLine drops line terminators, so a multi-line reply is joined into one
                    // string before it is parsed as a single JSON object.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();

                    JSONObject jo = new JSONObject(jSonQuery);

                    // A reply that is not a JSON object makes the JSONObject constructor throw,
                    // which lands in the catch block with userBean still null.
                    userBean = UserBean.jsonToUserBan(jo);

                    if (userBean != null){
                        // The returned bean's usuario is set to the login text the caller passed,
                        // not to a value from the reply.
                        userBean.setUsuario(usuario);
                    }

                } else {
                    // On a non-200 reply the server's error body is read and logged, and null is
                    // returned.
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                // Any failure (bad address, timeout, JSON error) is logged together with the
                // endpoint, and execution falls through to return whatever userBean holds.
                Utils.log(TAG + " " + URL_LOGIN, e);
            } finally {
                if (c != null) {
                    // Runs on success, error status and exception alike, so no connection is left
                    // open.
                    c.disconnect();
                }
            }
        }

        return userBean;
    }

    /**
     * Registration of a new account: passing id 0 makes the full overload leave out the "id" key.
     */
    public static UserBean registarte(String usuario, String password, String nombre, String email, String celular) {
        return registarte(0, usuario, password, nombre, email, celular);
    }

    /**
     * Sends registration or account data as a guardian user and returns the resulting UserBean, or
     * null on any failure path, just like authenticate.
     */
    public static UserBean registarte(long id, String usuario, String password, String nombre, String email, String celular) {
        getIp();
        UserBean userBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                // Only a positive id is sent; 0 or a negative value omits the key entirely.
                if (id > 0) {
                    jsonBody.put("id", id);
                }
                jsonBody.put("identificacion", usuario);
                jsonBody.put("password", password);
                jsonBody.put("fullName", nombre);
                jsonBody.put("email", email);
                // The phone number travels under the key "carnet".
                jsonBody.put("carnet", celular);
                JSONObject empresa = new JSONObject();
                // Every registration is tied to the company id held in Parametro.EMPRESA_ID,
                // nested as {"empresa":{"id":...}}.
                empresa.put("id", Parametro.EMPRESA_ID);
                jsonBody.put("empresa", empresa);

                c = getHttpURLConnection(URL_REGISTRO_USUARIO_ACUDIENTE, true, true, jsonBody
                        .toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(jsonBody.toString());
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();

                    JSONObject jo = new JSONObject(jSonQuery);

                    // The reply is handled exactly like the login reply, including overwriting
                    // usuario with the identifier the caller supplied.
                    userBean = UserBean.jsonToUserBan(jo);

                    if (userBean != null){
                        userBean.setUsuario(usuario);
                    }

                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + URL_REGISTRO_USUARIO_ACUDIENTE, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return userBean;
    }

    /**
     * Sends the whole user profile for update and returns the server's RespuestaBean, or null when
     * offline, on a non-200 status or on any exception.
     */
    public static RespuestaBean setUserBean(UserBean usuario) {
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                // This Gson writes only fields marked with Gson's Expose annotation, writes null
                // fields as JSON null instead of dropping them, and formats dates as
                // day-month-year with a 12-hour clock and AM/PM marker.
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls().create();
                // The Gson output is reparsed into a JSONObject so fixed keys can be added; put
                // replaces any "empresa" or "perfil" values that the serialization already
                // produced.
                JSONObject jsonBody = new JSONObject(gson.toJson(usuario));
                JSONObject empresa = new JSONObject();
                empresa.put("id", Parametro.EMPRESA_ID);
                jsonBody.put("empresa", empresa);
                JSONObject perfil = new JSONObject();
                perfil.put("id", 5);
                // As in authenticate, the profile is always sent with perfil id 5.
                jsonBody.put("perfil", perfil);
                String json = jsonBody.toString();

                c = getHttpURLConnection(SET_USER_BEAN, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // The reply is read with a Gson that has no Expose filter, so every field of
                    // RespuestaBean that matches the reply is filled.
                    gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c
                            .getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SET_USER_BEAN, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Fetches the history of one service for a user as a HistorialBean; returns null when offline,
     * on non-200 or on any exception.
     */
    public static HistorialBean getHistorial(ServicioBean servicioBean,
                                             long usuarioId) {
        getIp();
        HistorialBean historialBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("id", usuarioId);
                // A null servicioBean throws here; the catch block logs it and the method returns
                // null.
                jsonBody.put("servicioId", servicioBean.getServicioId());
                String json = jsonBody.toString();
                c = getHttpURLConnection(URL_GET_HISTORIAL, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // Dates in the reply are parsed with the same day-month-year, 12-hour format
                    // used elsewhere; a reply in another format makes Gson throw and the result
                    // stays null.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    historialBean = gson.fromJson(builder.toString(),
                            HistorialBean.class);
                } else {
                    String jSonError = convertStreamToString(c
                            .getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + URL_GET_HISTORIAL, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return historialBean;
    }

    /**
     * Sends a confirmation for message generadoId from origenId within empresaId and returns the
     * server's RespuestaBean, or null on any failure path.
     */
    public static RespuestaBean confirmaMqttMensaje(long generadoId, long empresaId, long origenId) {
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("personaId", origenId);
                jsonBody.put("empresaId", empresaId);
                jsonBody.put("id", generadoId);
                String json = jsonBody.toString();
                // Content-Length here is the character count; the body holds only keys and
                // numbers, so it matches the byte count.
                c = getHttpURLConnection(CONFIRMAR_MQTT_MESAJE, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c
                            .getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + CONFIRMAR_MQTT_MESAJE, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Fetches the services available to a user as a list; returns null (not an empty list) when
     * offline, on non-200 or on any exception.
     */
    public static ArrayList<ServicioBean> getServicios(long userId){
        getIp();
        ArrayList<ServicioBean> servicioBeans = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                JSONObject jAgente = new JSONObject();
                jAgente.put("id", userId);
                // The user id is nested as {"agente":{"id":userId}}.
                jsonBody.put("agente", jAgente);
                String json = jsonBody.toString();
                c = getHttpURLConnection(GET_SERVICIOS_DISPONIBLES, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    // The TypeToken gives Gson the element type of the list; Gson builds a List as
                    // an ArrayList by default, which is what allows storing the result in an
                    // ArrayList variable.
                    Type type = new TypeToken<List<ServicioBean>>() {}.getType();
                    servicioBeans = gson.fromJson(builder.toString(),
                            type);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + GET_SERVICIOS_DISPONIBLES, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return servicioBeans;
    }

    /**
     * Same request shape and list parsing as getServicios, sent to the history endpoint instead;
     * returns null on every failure path.
     */
    public static ArrayList<ServicioBean> getStudentHist(long userId){
        getIp();
        ArrayList<ServicioBean> servicioBeans = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                JSONObject jAgente = new JSONObject();
                jAgente.put("id", userId);
                jsonBody.put("agente", jAgente);
                String json = jsonBody.toString();
                c = getHttpURLConnection(GET_PASAJERO_HIST, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    Type type = new TypeToken<List<ServicioBean>>() {}.getType();
                    servicioBeans = gson.fromJson(builder.toString(),
                            type);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + GET_PASAJERO_HIST, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return servicioBeans;
    }

    /**
     * Sends the remaining time for a service and returns the server's RespuestaBean, or null on
     * any failure path; the value is sent as given, without unit conversion.
     */
    public static RespuestaBean sendTiempo(long servicioId, long tiempoRestante){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("tiempoRestante", tiempoRestante);
                jsonBody.put("servicioId", servicioId);
                String json = jsonBody.toString();
                // Content-Length is the character count, which equals the byte count here because
                // the body holds only keys and numbers.
                c = getHttpURLConnection(SEND_TIEMPO_FALTANTE, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_TIEMPO_FALTANTE, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Fetches the last known position of the service's driver and returns the raw reply text for
     * the caller to parse, or null when offline, on non-200 or on any exception.
     */
    public static String getLastPosition(ServicioBean servicioBean){
        getIp();
        String gsonPosicion = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                // Requires servicioBean and its conductor to be non-null; otherwise the exception
                // is logged and null is returned.
                jsonBody.put("conductorId", servicioBean.getConductor().getPersonaId());
                String json = jsonBody.toString();
                c = getHttpURLConnection(URL_GET_LAST_LOCATION, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();
                    // The reply is returned unparsed, with line breaks removed by readLine.
                    gsonPosicion = jSonQuery;
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + URL_GET_LAST_LOCATION, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return gsonPosicion;
    }

    /**
     * Sends a text message to the driver of the given service on behalf of userBean and returns
     * the server's RespuestaBean, or null on any failure path.
     */
    public static RespuestaBean sendMensaje(String mensaje, ServicioBean servicioBean, UserBean userBean){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("mensaje", mensaje);
                // The recipient is the service's driver, taken from its conductor's personaId.
                jsonBody.put("personaId", servicioBean.getConductor().getPersonaId());
                jsonBody.put("empresaId", userBean.getEmpresaId());
                // tipo is sent as the JSON string "1", not as a number.
                jsonBody.put("tipo", "1");
                // The sender is nested as {"origen":{"id":..., "description": full name}}, both
                // taken from userBean.
                JSONObject jOrigen = new JSONObject();
                jOrigen.put("id", userBean.getId());
                jOrigen.put("description", userBean.getFullName());
                jsonBody.put("origen", jOrigen);

                String json = jsonBody.toString();
                c = getHttpURLConnection(SEND_MENSAJE, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_MENSAJE, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Sends a rating for a service and returns the server's RespuestaBean, or null on any failure
     * path.
     */
    public static RespuestaBean sendCalificacion(String comentario, long servicioId, int estrellas){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("id", servicioId);
                // The comment and star count are nested under "estadistica" and sent as given; no
                // range is enforced on estrellas here.
                JSONObject estadistica = new JSONObject();
                estadistica.put("comentario", comentario);
                estadistica.put("estrellas", estrellas);
                jsonBody.put("estadistica", estadistica);

                String json = jsonBody.toString();
                c = getHttpURLConnection(SEND_CALIFICACION, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_CALIFICACION, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Reports a passenger absent for a service and returns the server's RespuestaBean, or null on
     * any failure path.
     */
    public static RespuestaBean reportarseAusente(long generadoId, long pasajeroId, ServicioBean servicioBean){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("servicioId", servicioBean.getServicioId());
                jsonBody.put("generadoId", generadoId);
                // The event id is a fixed constant in every report; only the service, generated
                // and passenger ids vary.
                jsonBody.put("eventoId", 323);
                jsonBody.put("pasajeroId", pasajeroId);

                String json = jsonBody.toString();
                c = getHttpURLConnection(REPORTAR_AUSENTE, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + REPORTAR_AUSENTE, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Asks the server to start a video connection between the given driver and passenger,
     * returning its RespuestaBean or null on any failure path.
     */
    public static RespuestaBean sendPeticionVideoConectar(long conductorId, long pasajeroId){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("conductorId", conductorId);
                jsonBody.put("pasajeroId", pasajeroId);
                String json = jsonBody.toString();
                c = getHttpURLConnection(SEND_PETICION_VIDEO_CONECTAR, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_PETICION_VIDEO_CONECTAR, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Asks the server to end a video connection for a passenger and service and returns its
     * RespuestaBean, or null on any failure path.
     */
    public static RespuestaBean sendPeticionVideoDesconectar(long pasajeroId, long servicioId, long tiempo){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("pasajeroId", pasajeroId);
                // The tiempo argument is sent under the key "tiempoRestante".
                jsonBody.put("tiempoRestante", tiempo);
                jsonBody.put("servicioId", servicioId);
                String json = jsonBody.toString();
                c = getHttpURLConnection(SEND_PETICION_VIDEO_DESCONECTAR, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_PETICION_VIDEO_DESCONECTAR, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Fetches configuration parameters as a raw JSONObject, reporting the user, device IMEI, app
     * name, platform, app version and OS SDK level; returns null when offline, on non-200 or on
     * any exception.
     */
    public static JSONObject getParametros(long userId, int versionApp){
        getIp();
        JSONObject jReturn = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("userId", userId);
                // The IMEI value is whatever TMLiveSchoolApp.getImei() returns; JSONObject.put
                // accepts a null value and then omits the key.
                jsonBody.put("imei", TMLiveSchoolApp.getImei());
                jsonBody.put("appName", "TM_LIVE_SCHOOL_ANDROID");
                jsonBody.put("plataforma", "ANDROID");
                jsonBody.put("versionApp", versionApp);
                jsonBody.put("versionOs", Build.VERSION.SDK_INT);
                String json = jsonBody.toString();
                // Uses the 3000 ms timeout, so an unreachable server fails here after about 3
                // seconds instead of 30.
                c = getHttpURLConnection(GET_PARAMETROS, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS_SPLASH);

                // No explicit connect() is made; HttpURLConnection opens the connection itself
                // when the output stream is first requested.
                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                // Unlike the other methods, a non-200 reply is neither read nor logged; the method
                // simply returns null.
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();

                    // Parsing as a JSONObject means a reply that is a JSON array or not JSON
                    // throws, is logged, and null is returned.
                    jReturn = new JSONObject(jSonQuery);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + GET_PARAMETROS, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return jReturn;
    }

    /**
     * Asks the server for a photo request from the service's driver on behalf of a user and
     * returns its RespuestaBean, or null on any failure path.
     */
    public static RespuestaBean solicitarFoto(ServicioBean servicioBean, UserBean usuario){
        getIp();
        RespuestaBean respuestaBean = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                // servicioBean, its conductor and usuario must be non-null; otherwise the
                // exception is logged and null is returned.
                jsonBody.put("conductorId", servicioBean.getConductor().getPersonaId());
                jsonBody.put("personaId", usuario.getId());

                String json = jsonBody.toString();
                c = getHttpURLConnection(SOLICITAR_FOTO, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls().create();
                    respuestaBean = gson.fromJson(builder.toString(),
                            RespuestaBean.class);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SOLICITAR_FOTO, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return respuestaBean;
    }

    /**
     * Fetches the children linked to a user as a list of HijoBean; returns null, not an empty
     * list, when offline, on non-200 or on any exception.
     */
    public static ArrayList<HijoBean> getHijos(long userId){
        getIp();
        ArrayList<HijoBean> hijos = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("id", userId);
                String json = jsonBody.toString();
                c = getHttpURLConnection(GET_HIJOS, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    // Same TypeToken technique as getServicios, here with HijoBean as the element
                    // type, so Gson again produces an ArrayList.
                    Type type = new TypeToken<List<HijoBean>>() {}.getType();
                    hijos = gson.fromJson(builder.toString(),
                            type);
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + GET_HIJOS, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return hijos;
    }

    /**
     * Performs a plain GET on a complete URL supplied by the caller and returns the raw reply
     * text, or null when offline, on non-200 or on any exception.
     */
    public static String getURLDistance(String strURL){
        String json = null;
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                // getIp is not called because the URL does not depend on BASE_URL; the 30000 ms
                // timeout still applies.
                c = getHttpURLConnectionGet(strURL, true, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();
                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();

                    json = jSonQuery;
                } else {
                    String jSonError = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, jSonError);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + "URLDistance", e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        return json;
    }

    /**
     * Registers a push-notification token for a user and returns the server's reply as text.
     */
    public static String setTokenFCM(long id, String token){
        getIp();
        // "NOK" is what the caller receives when offline or when an exception occurs before any
        // reply body is read.
        String respuesta = "NOK";
        if (Utils.isOnline(TMLiveSchoolApp.getContext())) {
            HttpURLConnection c = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("id", id);
                jsonBody.put("token", token);
                String json = jsonBody.toString();

                c = getHttpURLConnection(SET_TOKEN_FCM_TO_SERVER, true, true, json
                        .getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                c.connect();

                OutputStreamWriter out = new OutputStreamWriter(c
                        .getOutputStream());
                out.write(json);
                out.close();

                if (c.getResponseCode() == 200) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(c
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    builder.setLength(0);
                    String jSonQuery = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    jSonQuery = builder.toString();

                    respuesta = jSonQuery;

                } else {
                    // On a non-200 status the error body is both logged and returned, so callers
                    // get server text rather than "NOK" in that case.
                    respuesta = convertStreamToString(c.getErrorStream());
                    Log.e(TAG, respuesta);
                }

            } catch (Exception e) {
                Utils.log(TAG + " " + SET_TOKEN_FCM_TO_SERVER, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        // The result is never null: it is "NOK", the success body, or the error body, which can be
        // an empty string.
        return respuesta;
    }

}
