/*
 * Account authenticator that AccountManager calls for the app's account type. Requests that need
 * the user return a bundle holding an intent for RegistroActivity, which carries the account name,
 * a confirm flag and the caller's response so the screen can answer. Requests that a stored or
 * supplied password can settle call NetworkUtilities.authenticate directly. The auth token handed
 * out is the authenticated user's id as text.
 */
package com.fenvirel.app.tmliveschool.cuenta;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;

/**
 * Autenticador de las cuentas de la app: crear cuenta y pedir credenciales abren RegistroActivity;
 * confirmar credenciales y el token se validan con el servidor.
 */
public class Autenticador extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Autenticador(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Creating an account always goes through the screen, with no user name and confirm off.
        return pedirCredenciales(response, null, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // With a password in options the check is done here against the server; the result is true
        // only for a non-null user that reports success.
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            UserBean userBean = NetworkUtilities.authenticate(account.name, options.getString(AccountManager.KEY_PASSWORD));
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, userBean != null && userBean.isSuccess());
            return result;
        }
        // Without a password the screen opens with the account name, in confirm mode.
        return pedirCredenciales(response, account.name, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Any other token type gets an error bundle and no token.
        if (!SyncConstants.AUTHTOKEN_TYPE.equals(authTokenType)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        String password = AccountManager.get(mContext).getPassword(account);
        if (password != null) {
            UserBean userBean = NetworkUtilities.authenticate(account.name, password);
            if (userBean != null && userBean.isSuccess()) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, SyncConstants.ACCOUNT_TYPE);
                // The token is the user id as text, so user 57 gets "57".
                result.putString(AccountManager.KEY_AUTHTOKEN, String.valueOf(userBean.getId()));
                return result;
            }
        }
        // Reached when no password is stored or the server rejects it; the screen then opens for
        // that account.
        return pedirCredenciales(response, account.name, false);
    }

    private Bundle pedirCredenciales(AccountAuthenticatorResponse response, String usuario, boolean confirmar) {
        Intent intent = new Intent(mContext, RegistroActivity.class);
        intent.putExtra(RegistroActivity.PARAMETRO_USUARIO, usuario);
        intent.putExtra(RegistroActivity.PARAM_CONFIRM_CREDENTIALS, confirmar);
        // Passing the caller's response lets the opened screen deliver its result to whoever
        // asked.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // AccountManager hands the intent stored under KEY_INTENT to the caller to launch.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature is reported as supported, whatever is asked.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
