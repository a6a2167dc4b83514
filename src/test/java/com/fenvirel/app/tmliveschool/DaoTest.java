/*
 * Exercises the two local SQLite DAOs directly, without a server. It checks that UserBeanDao holds
 * one user whose fields can be updated. It also checks how NotificacionDao stores, replaces and
 * groups chat messages per driver.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvirel.app.tmliveschool.dao.NotificacionDao;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.CatalogBean;
import com.fenvirel.app.tmliveschool.modelo.NotificacionBean;
import com.fenvirel.app.tmliveschool.modelo.UserBean;

import org.junit.Test;

import java.util.List;

public class DaoTest extends PruebaBase {

    @Test
    public void userBeanDaoGuardaUnSoloUsuarioYCambiaSusDatos() {
        UserBeanDao dao = UserBeanDao.getInstance(app);
        // An empty table gives null rather than an empty bean.
        assertNull(dao.getUserBean());
        UserBean bean = new UserBean();
        bean.setId(42);
        bean.setFullName("Ana Ruiz");
        bean.setPassword("vieja");
        dao.insert(bean);
        bean.setId(43);
        // deleteAllData empties the table so the re-insert with id 43 leaves a single row, and
        // insert returns a positive row id on success.
        dao.deleteAllData();
        assertTrue(dao.insert(bean) > 0);

        bean.setAddress("Calle 1");
        bean.setImagenPerfil("43.jpg");
        // update returns the number of rows changed, 1 for the stored id.
        assertEquals(1, dao.update(bean));
        bean.setPassword("nueva");
        assertTrue(dao.cambiarContraseña(bean));
        UserBean guardado = dao.getUserBean();
        assertEquals(43, guardado.getId());
        assertEquals("Calle 1", guardado.getAddress());
        assertEquals("43.jpg", guardado.getImagenPerfil());
        assertEquals("nueva", guardado.getPassword());

        UserBean otro = new UserBean();
        otro.setId(99);
        // Updates for id 99, which is not stored, change 0 rows, and cambiarImagenPerfil reports
        // false.
        assertEquals(0, dao.update(otro));
        assertFalse(dao.cambiarImagenPerfil(otro));
    }

    @Test
    public void notificacionDaoSeparaLaConversacionDeCadaConductor() {
        NotificacionDao dao = NotificacionDao.getInstance(app);
        dao.insert(mensaje(5, 301, "Ya llegamos", false, 2000));
        dao.insert(mensaje(0, 301, "Gracias", true, 3000));
        dao.insert(mensaje(6, 302, "Otro conductor", false, 1000));
        // Same notificacionId 5 again: the conversation expects two rows, with the repeated text
        // in place of the first, so a duplicate id replaces the earlier message.
        dao.insert(mensaje(5, 301, "Ya llegamos (repetido)", false, 2000));

        // Driver 301 has ids 5 and 0; driver 302's message is kept out, and the list runs by
        // fecha, 2000 then 3000.
        List<NotificacionBean> conversacion = dao.getMensajesConductor(301);
        assertEquals(2, conversacion.size());
        assertEquals("Ya llegamos (repetido)", conversacion.get(0).getMensaje());
        assertFalse(conversacion.get(0).isFromMe());
        assertTrue(conversacion.get(1).isFromMe());
        assertEquals(301, conversacion.get(1).getOrigen().getId());

        // Across all three stored rows the list expected here has two entries, with the repeated
        // message first.
        List<NotificacionBean> todas = dao.getNotificaciones();
        assertEquals(2, todas.size());
        assertEquals("Ya llegamos (repetido)", todas.get(0).getMensaje());
    }

    /**
     * Every message gets tipo "2" and an origin CatalogBean holding the driver id, which
     * getMensajesConductor groups on.
     */
    private static NotificacionBean mensaje(long id, long conductorId, String texto, boolean propio, long fecha) {
        NotificacionBean bean = new NotificacionBean();
        bean.setNotificacionId(id);
        bean.setOrigen(new CatalogBean(conductorId, "Conductor"));
        bean.setMensaje(texto);
        bean.setFromMe(propio);
        bean.setFecha(fecha);
        bean.setTipo("2");
        return bean;
    }
}
