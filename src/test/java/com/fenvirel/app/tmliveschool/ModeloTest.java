/*
 * Checks the model classes' conversions between JSON, Gson and Parcel, plus the Utils formatting
 * that screens show. It parses server JSON into UserBean and serializes it back. It round-trips a
 * nested ServicioBean through a Parcel. Formatter outputs are checked at their boundaries.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

public class ModeloTest extends PruebaBase {

    @Test
    public void userBeanLeeElJsonDelServidorYEnviaLosCamposExpuestos() throws Exception {
        // Server keys map to differently named getters, such as numberPhone1 to getTelefono and
        // empresa_id to getEmpresaId; an explicit JSON null leaves address null.
        UserBean bean = UserBean.jsonToUserBan(new JSONObject(
                "{\"id\":42,\"fullName\":\"Ana Ruiz\",\"numberPhone1\":\"300\",\"email\":\"a@b.co\","
                        + "\"empresa_id\":10,\"success\":true,\"mensaje\":\"ok\",\"address\":null}"));
        assertEquals(42, bean.getId());
        assertEquals("Ana Ruiz", bean.getFullName());
        assertEquals("300", bean.getTelefono());
        assertEquals(10, bean.getEmpresaId());
        assertTrue(bean.isSuccess());
        assertNull(bean.getAddress());

        bean.setPassword2("nueva");
        bean.setActualizarPassword(true);
        // Only @Expose fields are written and nulls kept, so success and mensaje, which come from
        // the server, are not sent back.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        JsonObject enviado = gson.toJsonTree(bean).getAsJsonObject();
        assertEquals("a@b.co", enviado.get("email").getAsString());
        assertEquals("nueva", enviado.get("password2").getAsString());
        assertTrue(enviado.get("actualizarPassword").getAsBoolean());
        assertFalse(enviado.has("success"));
        assertFalse(enviado.has("mensaje"));
    }

    @Test
    public void servicioBeanCruzaUnParcelEntero() {
        ServicioBean servicio = new Gson().fromJson("{\"servicioId\":7,\"descripcion\":\"Ruta norte\",\"codigo\":\"RN\","
                + "\"conductor\":{\"personaId\":3,\"fullName\":\"Luis\"},\"pasajero\":{\"fullName\":\"Mariana\"},"
                + "\"vehiculo\":{\"vehiculoId\":9,\"placa\":\"ABC123\"},\"inicio\":{\"latitud\":4.6,\"longitud\":-74.1,\"hora\":1000},"
                + "\"fin\":{\"latitud\":4.7,\"longitud\":-74.0},\"estado\":{\"id\":103,\"description\":\"Iniciada\"},"
                + "\"trazado\":[{\"latitud\":4.6,\"longitud\":-74.1},{\"latitud\":4.65,\"longitud\":-74.05}]}", ServicioBean.class);
        Parcel parcel = Parcel.obtain();
        // After writing, the position is reset to 0; without it createFromParcel would start
        // reading at the end of the data.
        servicio.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ServicioBean copia = ServicioBean.CREATOR.createFromParcel(parcel);
        assertEquals(7, copia.getServicioId());
        // toString returns descripcion.
        assertEquals("Ruta norte", copia.toString());
        assertEquals(3, copia.getConductor().getPersonaId());
        assertEquals("Mariana", copia.getPasajero().getFullName());
        assertEquals("ABC123", copia.getVehiculo().getPlaca());
        assertEquals(1000, copia.getInicio().getHora());
        // A delta of 0 demands the exact double back, so coordinates must survive the Parcel
        // unchanged.
        assertEquals(-74.0, copia.getFin().getLongitud(), 0);
        assertEquals(103, copia.getEstado().getId());
        assertEquals("Iniciada", copia.getEstado().getDescripcion());
        assertEquals(4.65, copia.getTrazado().get(1).getLatitud(), 0);
    }

    @Test
    public void utilsConvierteLoQueMuestranLasPantallas() {
        // 5400/3600.0 = 1.5 prints as "1.5" and 60.0 as "60", so trailing zeros are dropped.
        assertEquals("1.5", Utils.formatDoubleTo2(5400 / 3600.0));
        assertEquals("60", Utils.formatDoubleTo2(3600 / 60.0));
        // The argument is in milliseconds: 90000 ms gives 01:30, and negative input is clamped to
        // 00:00.
        assertEquals("01:30", Utils.convertSecondsToMmSs(90000));
        assertEquals("00:00", Utils.convertSecondsToMmSs(-1000));
        assertTrue(Utils.validaCorreo("ana.ruiz@colegio.edu.co"));
        assertFalse(Utils.validaCorreo("ana@colegio"));
        assertFalse(Utils.validaCorreo(null));
        // 30 s counts as "ahora"; 3 h 2 min truncates to "hace 3 h", and 2 days of milliseconds
        // gives "hace 2 d".
        assertEquals("ahora", Utils.getFrindlyTimeShort(30000));
        assertEquals("hace 5 min", Utils.getFrindlyTimeShort(5 * 60000));
        assertEquals("hace 3 h", Utils.getFrindlyTimeShort(3 * 3600000L + 120000));
        assertEquals("hace 2 d", Utils.getFrindlyTimeShort(2 * 86400000L));
    }
}
