package com.fenvirel.app.tmliveschool.utils;

public class Parametro {

    /**
     * A different value from SyncConstants.AUTHTOKEN_TYPE.
     */
    public static final String AUTHTOKEN_TYPE = "authtokenType";

    public static final int EMPRESA_ID = 10;

    // preferencia
    public static final String PREFERENCIA = "preferencias";

    // variable para almacenar el registration_id
    public static final String PROPERTY_REG_ID = "registration_id";

    public static final String EXISTE_DB = "DbExiste";

    /**
     * Read and written by MyPreferencia.get/setDistanciaTiempo, with 400 as the default.
     */
    public static final String DISTANCIA_METRO = "appUsuarioDistanciaAvisoEnMetros";

    // patrón para validar el correo electrónico
    public static final String PATRON_CORREO = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    // tiempo de interval de tiempo para peticiones de ubicación
    public static long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    // tiempo más rapido en realizar pedición de ubicación
    public static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    public static String PASS = "password_my";


    // constantes para compatir entre distintitas actividades
    public static String HAS_START_LOCATION = "hasStartLocation";

    public static String START_LAT = "startLat";

    public static String START_LON = "startLon";



    /**
     * MyPreferencia returns -1 under this key when nothing is stored.
     */
    public static final String SERVICIO_ID = "servicioId";

    public static final String SOLICITANDO_SERVICIO = "solicitandoServicio";

    public static final String NOTIFICACION = "notificacionServicio";

    public static final String CASE_MQTT = "casoMqtt";

    /**
     * MyPreferencia falls back to "#ff9100" when this key is unset.
     */
    public static final String COLOR_PRIMARIO = "colorPrimario";
    public static final String COLOR_SECUNDARIO = "colorSecundario";

    public static final  String UPDATEAPP = "updateApp";

    public static final String UPDATE = "update";

    public static final String PUNTO_STREET_VIEW = "puntoStreetView";

    public static final String TIEMPO_RESTANTE_VIDEO = "tiempoRestanteVideo";


    public static final String PARAMETRO_USERNAME = "usuario";
    public static final String PARAMETRO_PASSWORD = "password";

    // límite de peticiones de posición del bus
    public static final int LIMITE_PETICIONES_POSICION_BUS = 10;


    /**
     * Mensaje => 0x0200
     * MessageId => 512
     * se esta requiendo la lista de conversacion sobre un padre para enviarle al chat
     */
    public static final int MENSAJE_PARA_CHAT = 512;

    /**
     * Con este mensaje se actualizar la lista de hijos (asistentes, pasajeros)
     * MessageId => 687
     */
    public static final int ACTUALIZAR_LISTADO_HIJOS = 687;

    public static final int ACTUALIZAR_LISTA_VENTANA_HIJOS = 513;


    /**
     * MessageId => 500
     * detener la animacion de los vehiculos
     */
    public static final int DETENER_ANIMACION = 500;

    // Tiempo de vibracion cuado es largo
    public static final int VIBRAR_LONG = 1000;
    // Tiempo de vibracion cuado es corto
    public static final int VIBRAR_SHORT = 500;




    /**
     * indica que el pasajero ha abordado el bus
     */
    public static final int PASAJERO_ABORDO = 310;


    /**
     * indica que el pasajero ha desabordado el bus
     */
    public static final int PASAJERO_DESABORDO = 314;
    /**
     * indica que el pasajero no ha abordado el bus
     */
    public static final int PASAJERO_NO_ABORDO = 306;
    /**
     * notificacion para agregar un pasajero
     */
    public static final int PASAJERO_AGREGAR = 119;
    /**
     * notificacion para eliminar un pasajero
     */
    public static final int PASAJERO_ELIMINAR = 120;
    /**
     * indica la salida del bus
     */
    public static final int EVENTO_INICIAR_RUTA = 103;

    /**
     * indica la llegada del bus
     */
    public static final int EVENTO_FINALIZAR_RUTA = 107;

    public static final int EVENTO_FINALIZADO_ADMIN = 114;




}
