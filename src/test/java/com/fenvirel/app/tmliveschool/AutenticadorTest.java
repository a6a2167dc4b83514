/*
 * Checks Autenticador's credential and token handling against the test server started by
 * PruebaBase, for the account CC1001 whose server password is clave1. Its first test covers direct
 * checks and token requests. Its second test covers the confirmation path through
 * RegistroActivity.
 */
package com.fenvirel.app.tmliveschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.cuenta.Autenticador;
import com.fenvirel.app.tmliveschool.cuenta.RegistroActivity;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account authenticator against the backend replacement. */
public class AutenticadorTest extends PruebaBase {

    /**
     * Same account name and sync account type in both tests, so stored passwords and token
     * requests refer to one account.
     */
    private final Account cuenta = new Account("CC1001", SyncConstants.ACCOUNT_TYPE);

    /**
     * Builds the options bundle confirmCredentials reads; a password in it makes the check happen
     * directly against the server instead of returning an intent.
     */
    private static Bundle conClave(String clave) {
        Bundle opciones = new Bundle();
        opciones.putString(AccountManager.KEY_PASSWORD, clave);
        return opciones;
    }

    @Test
    public void credencialesYTokenSeValidanConElServidor() throws Exception {
        iniciarServidor();
        Autenticador autenticador = new Autenticador(app);
        assertTrue(autenticador.confirmCredentials(null, cuenta, conClave("clave1")).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertFalse(autenticador.confirmCredentials(null, cuenta, conClave("otra")).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        // getAuthToken reads the password stored in AccountManager, so the account must exist
        // before a token can be requested.
        AccountManager.get(app).addAccountExplicitly(cuenta, "clave1", null);
        Bundle token = autenticador.getAuthToken(null, cuenta, SyncConstants.AUTHTOKEN_TYPE, null);
        assertEquals("1", token.getString(AccountManager.KEY_AUTHTOKEN));
        // With a wrong stored password the server rejects it, and getAuthToken returns an intent
        // to RegistroActivity prefilled with the user name instead of a token.
        AccountManager.get(app).setPassword(cuenta, "otra");
        Intent pedir = autenticador.getAuthToken(null, cuenta, SyncConstants.AUTHTOKEN_TYPE, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(RegistroActivity.class.getName(), pedir.getComponent().getClassName());
        assertEquals("CC1001", pedir.getStringExtra(RegistroActivity.PARAMETRO_USUARIO));
        // Any token type other than SyncConstants.AUTHTOKEN_TYPE yields an error message rather
        // than a token or intent.
        assertTrue(autenticador.getAuthToken(null, cuenta, "otro", null).containsKey(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void confirmarCredencialesActualizaLaClaveGuardada() throws Exception {
        iniciarServidor();
        AccountManager.get(app).addAccountExplicitly(cuenta, "vieja", null);
        // With null options there is no password to check, so the result is an intent flagged to
        // confirm credentials.
        Intent confirmar = new Autenticador(app).confirmCredentials(null, cuenta, null).getParcelable(AccountManager.KEY_INTENT);
        assertTrue(confirmar.getBooleanExtra(RegistroActivity.PARAM_CONFIRM_CREDENTIALS, false));

        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, confirmar).setup().get();
        registrarse(registro, "CC1001", "Laura Gómez", "laura@correo.co", "clave1", "TI2001");
        // The positive click only posts work; idling the main looper lets the password update and
        // activity result happen before the asserts.
        esperarDialogo("Cuenta recuperada").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("clave1", AccountManager.get(app).getPassword(cuenta));
        // Confirming updates the existing account rather than adding a second one.
        assertEquals(1, AccountManager.get(app).getAccountsByType(SyncConstants.ACCOUNT_TYPE).length);
        Intent resultado = shadowOf(registro).getResultIntent();
        assertTrue(resultado.getBooleanExtra(AccountManager.KEY_BOOLEAN_RESULT, false));
        assertEquals(MainActivity.class.getName(), resultado.getComponent().getClassName());
    }
}
