/*
 * Base screen for the authenticator's UI. It takes the caller's response from the intent and tells
 * the caller the request continues on this screen. On finish it sends either the bundle set with
 * setAccountAuthenticatorResult or a cancel error.
 */
package com.fenvirel.app.tmliveschool.cuenta;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.fenvirel.app.tmliveschool.actividades.BaseActionBarActivity;

/**
 * Pantalla abierta por el autenticador de cuentas: al terminar entrega a quien la pidió el
 * resultado fijado con setAccountAuthenticatorResult, o la cancelación si no hay ninguno.
 */
public class MyAccountAuthenticatorActivity extends BaseActionBarActivity {

    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    private Bundle mResultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells AccountManager that this screen is now handling the request.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        // Must be set before finish; only the last bundle set is sent.
        mResultBundle = result;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that calling finish again answers the caller no more than once.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
