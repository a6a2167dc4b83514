/*
 * Working replacement of the app's backend (the real one can't be had here), for runs and tests on
 * this machine. It answers every endpoint that sync/NetworkUtilities.java calls, from the request
 * and from what it holds: the users it registers, and the students, drivers, vehicles, services,
 * positions and events of a data file (stubs/backend/datos.json unless another is given); it keeps
 * the messages, ratings, reports, tokens and viewing times it receives. It also answers the
 * Distance Matrix request of MapaActivity (/maps/api/distancematrix/json) by computing distance and
 * driving time, and runs the MQTT broker (Moquette) of the app's message service.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.fenvirel.app.tmliveschool.backend.ServidorTMLive
 *            [-Dexec.args="<http port> <mqtt port> <data file>"]
 */
package com.fenvirel.app.tmliveschool.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ServidorTMLive {

    public static final String RUTA_BASE = "/tmlive/";
    public static final String DATOS_POR_DEFECTO = "stubs/backend/datos.json";
    /** Código de evento de un hijo agregado a la cuenta (Parametro.PASAJERO_AGREGAR en la app). */
    static final int PASAJERO_AGREGAR = 119;

    private final JsonObject datos;
    private final int empresaId;
    private final HttpServer http;
    private final Server broker = new Server();
    private final int puertoMqtt;
    private long siguienteId = 1000;

    /** Lo recibido de la app, por tipo: mensajes, calificaciones, reportes, tokens, confirmaciones... */
    private final Map<String, List<JsonObject>> recibidos = new HashMap<>();

    public ServidorTMLive(int puertoHttp, int puertoMqtt, String archivoDatos) throws IOException {
        try (Reader lector = Files.newBufferedReader(Paths.get(archivoDatos), StandardCharsets.UTF_8)) {
            datos = JsonParser.parseReader(lector).getAsJsonObject();
        }
        empresaId = datos.get("empresaId").getAsInt();
        this.puertoMqtt = puertoMqtt;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puertoHttp), 0);
        http.createContext("/", this::atender);
    }

    public void iniciar() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(puertoMqtt));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("netty.mqtt.message_size", String.valueOf(8 * 1024 * 1024));
        broker.startServer(new MemoryConfig(props));
        http.start();
    }

    public void detener() {
        http.stop(0);
        broker.stopServer();
    }

    public int getPuertoHttp() {
        return http.getAddress().getPort();
    }

    public synchronized List<JsonObject> getRecibidos(String tipo) {
        return new ArrayList<>(recibidos.computeIfAbsent(tipo, k -> new ArrayList<>()));
    }

    /** Mueve el vehículo del conductor (lo que reportaría el equipo del bus). */
    public synchronized void moverVehiculo(long conductorId, double latitud, double longitud, int velocidad) {
        JsonObject vehiculo = buscar("vehiculos", "conductorId", conductorId);
        vehiculo.addProperty("latitud", latitud);
        vehiculo.addProperty("longitud", longitud);
        vehiculo.addProperty("velocidad", velocidad);
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        int codigo = 200;
        String respuesta;
        try {
            if (ruta.equals("/maps/api/distancematrix/json")) {
                respuesta = distancia(parametros(ex.getRequestURI().getRawQuery())).toString();
            } else if (ruta.startsWith(RUTA_BASE)) {
                JsonObject cuerpo;
                try (Reader lector = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement leido = JsonParser.parseReader(lector);
                    cuerpo = leido.isJsonObject() ? leido.getAsJsonObject() : new JsonObject();
                }
                JsonElement r = responder(ruta.substring(RUTA_BASE.length()), cuerpo);
                if (r == null) {
                    codigo = 404;
                    r = rechazo("Servicio no encontrado: " + ruta);
                }
                respuesta = r.toString();
            } else {
                codigo = 404;
                respuesta = rechazo("Servicio no encontrado: " + ruta).toString();
            }
        } catch (RuntimeException e) {
            codigo = 400;
            respuesta = rechazo("Petición no válida: " + e).toString();
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(bytes);
        }
    }

    private synchronized JsonElement responder(String endpoint, JsonObject c) {
        switch (endpoint) {
            case "user/loginCliente": return login(c);
            case "user/registrarUsuarioAcudiente": return registrar(c);
            case "user/update": return actualizarUsuario(c);
            case "user/getAllStudent": return hijos(c);
            case "rutas/getStudent": return servicios(c, false);
            case "rutas/getStudentHist": return servicios(c, true);
            case "location/findByPosition": return posicion(c);
            case "location/findHistoryService": return historial(c);
            case "mensaje/mensajeConductor":
                return guardarSi("mensajes", c, existe("conductores", "personaId", num(c, "personaId")),
                        "Mensaje enviado al conductor", "Conductor no encontrado");
            case "mensaje/confirmacionMqttUsuario":
                return guardarSi("confirmaciones", c, existe("acudientes", "id", num(c, "personaId")),
                        "Mensaje confirmado", "Usuario no encontrado");
            case "mensaje/solicitarFoto":
                return guardarSi("fotos", c, existe("conductores", "personaId", num(c, "conductorId"))
                                && existe("acudientes", "id", num(c, "personaId")),
                        "Foto solicitada al conductor", "Conductor o usuario no encontrado");
            case "user/saveCalificacion": return calificar(c);
            case "service/report": return reportarAusente(c);
            case "servicio/setTiempo":
                return guardarSi("tiempos", c, existe("servicios", "servicioId", num(c, "servicioId")),
                        "Tiempo registrado", "Servicio no encontrado");
            case "streaming/conectar": return conectarVideo(c);
            case "streaming/desconectar":
                return guardarSi("videoDesconexiones", c, existe("acudientes", "id", num(c, "pasajeroId")),
                        "Video desconectado", "Usuario no encontrado");
            case "properties/findbyall": return parametros(c);
            case "user/actualizarToken":
                return guardarSi("tokens", c, existe("acudientes", "id", num(c, "id")),
                        "Token actualizado", "Usuario no encontrado");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- usuarios

    private JsonElement login(JsonObject c) {
        JsonObject usuario = buscar("acudientes", "identificacion", texto(c, "user"));
        if (usuario == null || !usuario.get("password").getAsString().equals(texto(c, "password"))) {
            return rechazo("Usuario o contraseña incorrectos");
        }
        return usuarioRespuesta(usuario, "Bienvenido");
    }

    /**
     * Sin id crea al acudiente y le vincula el hijo cuya identificación es carnet; con id vincula
     * ese hijo a la cuenta existente.
     */
    private JsonElement registrar(JsonObject c) {
        String carnet = texto(c, "carnet");
        JsonObject hijo = buscar("estudiantes", "identificacion", carnet);
        if (hijo == null) {
            return rechazo("No existe un estudiante con identificación " + carnet);
        }
        if (c.has("id")) {
            JsonObject usuario = buscar("acudientes", "id", num(c, "id"));
            if (usuario == null) {
                return rechazo("Usuario no encontrado");
            }
            JsonArray hijos = usuario.getAsJsonArray("hijos");
            if (hijos.contains(hijo.get("identificacion"))) {
                return rechazo(hijo.get("fullName").getAsString() + " ya está vinculado a su cuenta");
            }
            hijos.add(carnet);
            publicar(usuario.get("id").getAsLong(), "Hijo agregado",
                    hijo.get("fullName").getAsString() + " fue agregado a su cuenta", PASAJERO_AGREGAR);
            return usuarioRespuesta(usuario, hijo.get("fullName").getAsString() + " fue agregado a su cuenta");
        }
        String identificacion = texto(c, "identificacion");
        if (identificacion == null || identificacion.isEmpty() || texto(c, "password") == null) {
            return rechazo("Identificación y contraseña son obligatorias");
        }
        JsonObject existente = buscar("acudientes", "identificacion", identificacion);
        if (existente != null) {
            // Registrarse de nuevo (otro teléfono, o confirmar la contraseña) recupera la cuenta.
            if (!existente.get("password").getAsString().equals(texto(c, "password"))) {
                return rechazo("Ya existe una cuenta con la identificación " + identificacion + " y otra contraseña");
            }
            if (!existente.getAsJsonArray("hijos").contains(hijo.get("identificacion"))) {
                existente.getAsJsonArray("hijos").add(carnet);
            }
            return usuarioRespuesta(existente, "Cuenta recuperada");
        }
        JsonObject usuario = new JsonObject();
        usuario.addProperty("id", siguienteId++);
        usuario.addProperty("identificacion", identificacion);
        usuario.addProperty("password", texto(c, "password"));
        usuario.addProperty("fullName", texto(c, "fullName"));
        usuario.addProperty("email", texto(c, "email"));
        usuario.addProperty("imagenPerfil", "");
        JsonArray hijos = new JsonArray();
        hijos.add(carnet);
        usuario.add("hijos", hijos);
        datos.getAsJsonArray("acudientes").add(usuario);
        return usuarioRespuesta(usuario, "Registro exitoso");
    }

    private JsonElement actualizarUsuario(JsonObject c) {
        JsonObject usuario = buscar("acudientes", "id", num(c, "id"));
        if (usuario == null) {
            return rechazo("Usuario no encontrado");
        }
        for (String campo : new String[]{"name", "lastname", "fullName", "numberPhone1", "email", "address",
                "homeGps", "imagenPerfil", "imagen"}) {
            if (c.has(campo) && !c.get(campo).isJsonNull()) {
                usuario.add(campo, c.get(campo));
            }
        }
        if (c.has("actualizarPassword") && c.get("actualizarPassword").getAsBoolean()) {
            String nueva = texto(c, "password2");
            if (nueva == null || nueva.isEmpty()) {
                return rechazo("La contraseña nueva es obligatoria");
            }
            usuario.addProperty("password", nueva);
        }
        return exito("Datos actualizados");
    }

    private JsonObject usuarioRespuesta(JsonObject usuario, String mensaje) {
        JsonObject r = usuario.deepCopy();
        r.remove("password");
        r.remove("hijos");
        r.remove("imagen");
        r.addProperty("empresa_id", empresaId);
        r.addProperty("perfil_id", 5);
        r.addProperty("user", usuario.get("identificacion").getAsString());
        r.addProperty("success", true);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    private JsonElement hijos(JsonObject c) {
        JsonArray lista = new JsonArray();
        JsonObject usuario = buscar("acudientes", "id", num(c, "id"));
        if (usuario != null) {
            for (JsonElement identificacion : usuario.getAsJsonArray("hijos")) {
                JsonObject hijo = buscar("estudiantes", "identificacion", identificacion.getAsString());
                JsonObject item = new JsonObject();
                item.add("nombre", hijo.get("fullName"));
                item.add("identificacion", hijo.get("identificacion"));
                item.add("estado", hijo.get("estado"));
                lista.add(item);
            }
        }
        return lista;
    }

    // ---------------------------------------------------------------- servicios

    /** Servicios de los hijos del acudiente: los del día (sin finalizar) o todos, con historial. */
    private JsonElement servicios(JsonObject c, boolean todos) {
        JsonArray lista = new JsonArray();
        JsonObject usuario = buscar("acudientes", "id", num(c.getAsJsonObject("agente"), "id"));
        if (usuario == null) {
            return lista;
        }
        for (JsonElement e : datos.getAsJsonArray("servicios")) {
            JsonObject s = e.getAsJsonObject();
            boolean finalizado = s.getAsJsonObject("estado").get("id").getAsInt() == 107;
            if (usuario.getAsJsonArray("hijos").contains(s.get("pasajero")) && (todos || !finalizado)) {
                lista.add(servicioRespuesta(s));
            }
        }
        return lista;
    }

    private JsonObject servicioRespuesta(JsonObject s) {
        JsonObject r = new JsonObject();
        for (String campo : new String[]{"servicioId", "descripcion", "codigo", "estado", "inicio", "fin", "trazado"}) {
            r.add(campo, s.get(campo));
        }
        r.add("conductor", persona(buscar("conductores", "personaId", s.get("conductorId").getAsLong())));
        r.add("pasajero", persona(buscar("estudiantes", "identificacion", s.get("pasajero").getAsString())));
        JsonObject vehiculo = buscar("vehiculos", "vehiculoId", s.get("vehiculoId").getAsLong());
        JsonObject v = new JsonObject();
        v.add("vehiculoId", vehiculo.get("vehiculoId"));
        v.add("placa", vehiculo.get("placa"));
        r.add("vehiculo", v);
        return r;
    }

    private static JsonObject persona(JsonObject p) {
        JsonObject r = new JsonObject();
        for (String campo : new String[]{"personaId", "identificacion", "name", "fullName", "imagenPerfil"}) {
            if (p.has(campo)) {
                r.add(campo, p.get(campo));
            }
        }
        r.add("id", p.get("personaId"));
        return r;
    }

    private JsonElement posicion(JsonObject c) {
        long conductorId = num(c, "conductorId");
        JsonObject vehiculo = buscar("vehiculos", "conductorId", conductorId);
        if (vehiculo == null) {
            return rechazo("El conductor no tiene vehículo");
        }
        JsonObject r = vehiculo.deepCopy();
        r.remove("conductorId");
        r.addProperty("success", true);
        r.addProperty("actividad", 404);
        JsonObject enCurso = null;
        for (JsonElement e : datos.getAsJsonArray("servicios")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("conductorId").getAsLong() == conductorId && s.getAsJsonObject("estado").get("id").getAsInt() == 103) {
                enCurso = s;
            }
        }
        if (enCurso != null) {
            long minutos = (System.currentTimeMillis() - enCurso.getAsJsonObject("inicio").get("hora").getAsLong()) / 60000;
            r.addProperty("transcurrido", minutos >= 0 ? "En ruta hace " + minutos + " min" : "Por iniciar");
        }
        return r;
    }

    private JsonElement historial(JsonObject c) {
        JsonObject r = new JsonObject();
        JsonArray puntos = new JsonArray();
        JsonArray eventos = new JsonArray();
        r.add("puntos", puntos);
        r.add("eventos", eventos);
        JsonObject usuario = buscar("acudientes", "id", num(c, "id"));
        JsonObject servicio = buscar("servicios", "servicioId", num(c, "servicioId"));
        if (usuario == null || servicio == null || !usuario.getAsJsonArray("hijos").contains(servicio.get("pasajero"))) {
            return r;
        }
        for (JsonElement e : servicio.getAsJsonArray("trazado")) {
            JsonObject punto = e.getAsJsonObject().deepCopy();
            punto.add("servicioId", servicio.get("servicioId"));
            puntos.add(punto);
        }
        eventos.addAll(servicio.getAsJsonArray("eventos"));
        return r;
    }

    private JsonElement calificar(JsonObject c) {
        int estrellas = c.getAsJsonObject("estadistica").get("estrellas").getAsInt();
        if (!existe("servicios", "servicioId", num(c, "id"))) {
            return rechazo("Servicio no encontrado");
        }
        if (estrellas < 1 || estrellas > 5) {
            return rechazo("La calificación va de 1 a 5 estrellas");
        }
        return guardarSi("calificaciones", c, true, "Gracias por calificar el servicio", null);
    }

    private JsonElement reportarAusente(JsonObject c) {
        JsonObject servicio = buscar("servicios", "servicioId", num(c, "servicioId"));
        if (servicio == null) {
            return rechazo("Servicio no encontrado");
        }
        JsonObject evento = new JsonObject();
        evento.addProperty("descripcion", "Pasajero reportado ausente");
        evento.addProperty("fecha", System.currentTimeMillis());
        servicio.getAsJsonArray("eventos").add(evento);
        return guardarSi("reportes", c, true, "Ausencia reportada", null);
    }

    /** El video se conecta si el acudiente tiene un hijo en un servicio de ese conductor. */
    private JsonElement conectarVideo(JsonObject c) {
        JsonObject usuario = buscar("acudientes", "id", num(c, "pasajeroId"));
        long conductorId = num(c, "conductorId");
        if (usuario != null) {
            for (JsonElement e : datos.getAsJsonArray("servicios")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("conductorId").getAsLong() == conductorId && usuario.getAsJsonArray("hijos").contains(s.get("pasajero"))) {
                    return guardarSi("videoConexiones", c, true, "Conectado al video del vehículo", null);
                }
            }
        }
        return rechazo("No tiene servicios con este conductor");
    }

    private JsonElement parametros(JsonObject c) {
        JsonObject r = exito("Parámetros");
        r.addProperty("empresaId", empresaId);
        r.addProperty("versionActual", 1);
        r.addProperty("actualizar", c.has("versionApp") && c.get("versionApp").getAsInt() < 1);
        r.addProperty("puertoMqtt", puertoMqtt);
        r.addProperty("usuarioRegistrado", existe("acudientes", "id", num(c, "userId")));
        return r;
    }

    // ---------------------------------------------------------------- distancia

    /**
     * Distancia en línea recta (haversine) por 1.3 de rodeo y tiempo a 25 km/h, en el formato de
     * respuesta del servicio Distance Matrix.
     */
    static JsonObject distancia(Map<String, String> p) {
        JsonObject r = new JsonObject();
        double[] o, d;
        try {
            o = coordenada(p.get("origins"));
            d = coordenada(p.get("destinations"));
        } catch (RuntimeException e) {
            r.addProperty("status", "INVALID_REQUEST");
            return r;
        }
        double rad = Math.PI / 180;
        double h = Math.pow(Math.sin((d[0] - o[0]) * rad / 2), 2)
                + Math.cos(o[0] * rad) * Math.cos(d[0] * rad) * Math.pow(Math.sin((d[1] - o[1]) * rad / 2), 2);
        long metros = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)) * 1.3);
        long segundos = Math.round(metros / (25000 / 3600.0));
        JsonObject elemento = new JsonObject();
        elemento.addProperty("status", "OK");
        elemento.add("distance", valor(metros >= 1000 ? String.format(Locale.US, "%.1f km", metros / 1000.0) : metros + " m", metros));
        elemento.add("duration", valor(Math.max(1, Math.round(segundos / 60.0)) + " min", segundos));
        JsonArray elementos = new JsonArray();
        elementos.add(elemento);
        JsonObject fila = new JsonObject();
        fila.add("elements", elementos);
        JsonArray filas = new JsonArray();
        filas.add(fila);
        r.add("rows", filas);
        r.addProperty("status", "OK");
        return r;
    }

    /**
     * Takes a single "lat,lng" pair. A "|"-separated list of several origins or destinations,
     * which the real service answers with one row or element per entry, makes a parse throw here,
     * and so does an address. In both cases distancia replies INVALID_REQUEST.
     */
    private static double[] coordenada(String texto) {
        String[] partes = texto.split(",");
        double lat = Double.parseDouble(partes[0]), lng = Double.parseDouble(partes[1]);
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new IllegalArgumentException(texto);
        }
        return new double[]{lat, lng};
    }

    private static JsonObject valor(String texto, long valor) {
        JsonObject r = new JsonObject();
        r.addProperty("text", texto);
        r.addProperty("value", valor);
        return r;
    }

    // ---------------------------------------------------------------- MQTT

    public static String topicoUsuario(long usuarioId) {
        return "tmlive/usuario/" + usuarioId;
    }

    /** Publica una notificación en el tópico del acudiente, como lo hace el servidor de rutas. */
    private void publicar(long usuarioId, String titulo, String mensaje, int estadoId) {
        JsonObject n = new JsonObject();
        n.addProperty("notificacionId", String.valueOf(siguienteId++));
        n.addProperty("titulo", titulo);
        n.addProperty("mensaje", mensaje);
        n.addProperty("tipo", "1");
        n.addProperty("fecha", String.valueOf(System.currentTimeMillis()));
        n.addProperty("estadoId", String.valueOf(estadoId));
        try {
            MqttClient cliente = new MqttClient("tcp://127.0.0.1:" + puertoMqtt, "servidor-" + siguienteId, new MemoryPersistence());
            cliente.connect();
            cliente.publish(topicoUsuario(usuarioId), new MqttMessage(n.toString().getBytes(StandardCharsets.UTF_8)));
            cliente.disconnect();
            cliente.close();
        } catch (Exception e) {
            System.err.println("No se pudo publicar: " + e);
        }
    }

    // ---------------------------------------------------------------- ayudas

    private JsonElement guardarSi(String tipo, JsonObject c, boolean valido, String ok, String error) {
        if (!valido) {
            return rechazo(error);
        }
        recibidos.computeIfAbsent(tipo, k -> new ArrayList<>()).add(c);
        return exito(ok);
    }

    private JsonObject buscar(String coleccion, String campo, Object valor) {
        for (JsonElement e : datos.getAsJsonArray(coleccion)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(campo) && (valor instanceof Long ? o.get(campo).getAsLong() == (Long) valor
                    : o.get(campo).getAsString().equalsIgnoreCase(String.valueOf(valor)))) {
                return o;
            }
        }
        return null;
    }

    private boolean existe(String coleccion, String campo, long valor) {
        return buscar(coleccion, campo, valor) != null;
    }

    private static long num(JsonObject c, String campo) {
        return c != null && c.has(campo) && !c.get(campo).isJsonNull() ? c.get(campo).getAsLong() : -1;
    }

    private static String texto(JsonObject c, String campo) {
        return c.has(campo) && !c.get(campo).isJsonNull() ? c.get(campo).getAsString() : null;
    }

    private static JsonObject exito(String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    private static JsonObject rechazo(String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        int puertoHttp = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int puertoMqtt = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        String archivo = args.length > 2 ? args[2] : DATOS_POR_DEFECTO;
        ServidorTMLive servidor = new ServidorTMLive(puertoHttp, puertoMqtt, archivo);
        servidor.iniciar();
        System.out.println("Servidor TM Live School en http://127.0.0.1:" + puertoHttp + RUTA_BASE
                + "  MQTT tcp://127.0.0.1:" + puertoMqtt + "  datos " + Paths.get(archivo).toAbsolutePath());
        Thread.currentThread().join();
    }
}
