/*
 * Registers a new user through a form: once the terms box is checked and the fields validate, a
 * background task sends the data to the server, saves the returned profile image to app storage,
 * and replaces the locally stored user row. When the server's message dialog is acknowledged,
 * onAuthenticationResult either creates or updates the Android account and opens the main screen,
 * or shows a failure toast. mAuthTask is the shared guard: it is non-null only while a task runs,
 * which blocks a second submission, and it is cleared on completion or cancellation. A RESULT_OK
 * reply to the LOGIN request can also start the same task with the returned credentials.
 */
package com.fenvirel.app.tmliveschool.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.actividades.MainActivity;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.UserBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.sync.SyncConstants;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.fenvirel.app.tmliveschool.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses mContext and vibrador from the parent activity for its dialogs, toasts and the
 * unchecked-terms warning.
 */
public class RegistroActivity extends MyAccountAuthenticatorActivity {
    private static final String TAG = RegistroActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply with this code restarts
     * registration using the returned user name and password.
     */
    public static final int LOGIN = 201;
    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
    public static final String PARAMETRO_USUARIO = "usuario";
    /**
     * Non-null only while a UserLoginTask is running; attemptLogin returns early when it is set,
     * and onPostExecute, onCancelled and onAuthenticationResult reset it to null.
     */
    private UserLoginTask mAuthTask = null;
    private String mUsuario;
    private String mPassword;
    private EditText txtIdentificacion;
    /*Campos adicionales*/
    private String mNombreCompleto;
    private String mEmail;
    private String mCarnet;
    private EditText txtNombreCompleto;
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtCarnet;

    /**
     * Written by the background task with the server reply; it is null when the call threw or
     * returned nothing.
     */
    private UserBean userBean;
    private CheckBox chkTerminosCondiciones;
    private View mProgressView;
    private View mLoginFormView;
    private AccountManager mAccountManager;
    /**
     * Set once in onCreate from whether the launching intent carried a user name; later changes to
     * mUsuario do not touch it, so it decides between adding a new account and updating the
     * password of an existing one.
     */
    protected boolean mRequestNewAccount = false;
    /**
     * When true, a successful result goes through finishConfirmCredentials instead of finishLogin.
     */
    private Boolean mConfirmCredentials = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        final Intent intent = getIntent();
        mUsuario = intent.getStringExtra(PARAMETRO_USUARIO);
        mRequestNewAccount = mUsuario == null;
        mAccountManager = AccountManager.get(this);

        // Set up the login form.
        txtIdentificacion = (EditText) findViewById(R.id.txtIdentificacion);
        // Converts letters to upper case as they are typed into the identification field, so the
        // account name is built from capitals.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.AllCaps();
        txtIdentificacion.setFilters(filters);
        /*Configuro los textos*/
        txtNombreCompleto = (EditText) findViewById(R.id.txtNombre);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtCarnet = (EditText) findViewById(R.id.txtCarnet);
        chkTerminosCondiciones = (CheckBox) findViewById(R.id.chkTerminosCondiciones);

        Button registarseBoton = (Button) findViewById(R.id.email_sign_in_button);
        registarseBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
    }

    /**
     * Attempts to sign in or register the account specified by the login form. If there are form
     * errors (invalid email, missing fields, etc.), the errors are presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        // With the terms box unchecked nothing is validated or sent; the else branch only vibrates
        // and shows a toast.
        if (chkTerminosCondiciones != null && chkTerminosCondiciones.isChecked()) {
            if (mAuthTask != null) {
                return;
            }
            // Reset errors.
            txtIdentificacion.setError(null);

            // Store values at the time of the login attempt.
            mUsuario = txtIdentificacion.getText().toString().trim();
            mNombreCompleto = txtNombreCompleto.getText().toString().trim();
            mEmail = txtEmail.getText().toString().trim();
            mPassword = txtPassword.getText().toString().trim();
            mCarnet = txtCarnet.getText().toString().trim();

            View focusView = null;
            boolean cancel = false;
            // Every check runs even after one fails, so all empty fields get an error, and
            // focusView ends on the last failing field in this order: identification, password,
            // name, email, card, email format. Example: an empty name plus a bad email format
            // leaves focus on the email field.
            if (TextUtils.isEmpty(mUsuario)) {
                txtIdentificacion.setError(getString(R.string.error_field_required));
                focusView = txtIdentificacion;
                cancel = true;
            }
            // A short password marks the form invalid and takes focus, but no error text is set on
            // the field.
            if (!isPasswordValid(mPassword)) {
                focusView = txtPassword;
                cancel = true;
            }

            if (TextUtils.isEmpty(mNombreCompleto)) {
                txtNombreCompleto.setError(getString(R.string.error_field_required));
                focusView = txtNombreCompleto;
                cancel = true;
            }

            if (TextUtils.isEmpty(mEmail)) {
                txtEmail.setError(getString(R.string.error_field_required));
                focusView = txtEmail;
                cancel = true;
            }

            if (TextUtils.isEmpty(mCarnet)) {
                txtCarnet.setError(getString(R.string.error_field_required));
                focusView = txtCarnet;
                cancel = true;
            }
             /*Validaciones adicionales*/
            if (!Utils.validaCorreo(mEmail)) {
                txtEmail.setError(getString(R.string.error_correo_invalido));
                focusView = txtEmail;
                cancel = true;
            }

            //Ocultar teclado
            ocultarTeclado();
            if (cancel) {
                // There was an error; don't attempt login and focus the last
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                // The task gets its own copy of the trimmed values, so later edits to the form do
                // not change what is sent.
                mAuthTask = new UserLoginTask(mUsuario, mPassword, mNombreCompleto, mEmail, mCarnet);
                mAuthTask.execute((Void) null);
            }
        } else {
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
            Toast.makeText(mContext, "Debes aceptar los terminos y condiciones", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPasswordValid(String password) {
        // Counts characters after the trim done in attemptLogin: "abcd" passes, while "abc" and "
        // ab " fail.
        return password.length() > 3;
    }

    private void showProgress(final boolean show) {
        // Fades between the form and the spinner on API 13 and above; older versions just switch
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // INVISIBLE rather than GONE keeps the form's space in the layout while it is hidden.
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reapplies the final visibility once the fade ends, so the view's state
                    // matches show after the animation.
                    mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void ocultarTeclado() {
        // Ocultar el teclado al terminar edicion
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the identification field's window token to close the keyboard for the whole form
        // window.
        imm.hideSoftInputFromWindow(this.txtIdentificacion.getWindowToken(), 0);
    }

    /**
     * Called when the authentication process completes (see attemptLogin()).
     */
    public void onAuthenticationResult(boolean result) {
        // Called only from the dialog button in onPostExecute, after the local user row has been
        // saved or not.
        mAuthTask = null;
        showProgress(false);
        if (result) {
            if (!mConfirmCredentials) {
                finishLogin();
            } else {
                finishConfirmCredentials(result);
            }
        } else {
            // The failure text differs by whether this screen was opened to create an account or
            // for an existing user name.
            if (mRequestNewAccount) {
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_both), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_pwonly), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called when response is received from the server for confirm credentials
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller. Also sets
     * the password in AccountManager for this account.
     *
     * @param result the confirmCredentials result.
     */
    private void finishConfirmCredentials(boolean result) {
        // Builds the account from the current mUsuario, which attemptLogin or onActivityResult may
        // have replaced since onCreate.
        final Account account = new Account(mUsuario, SyncConstants.ACCOUNT_TYPE);
        // Only the stored password is changed here; no account is added.
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isRegistro", 0x01);
        // The intent's extras serve both as the authenticator result returned to the requester and
        // as this activity's result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        // Also opens the main screen, with flags that clear the existing task so back does not
        // return here.
        startActivity(intent);
        finish();
    }

    /**
     * Called when response is received from the server for authentication
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller.
     */
    private void finishLogin() {
        final Account account = new Account(mUsuario, SyncConstants.ACCOUNT_TYPE);
        if (mRequestNewAccount) {
            // A new account gets the password and automatic contacts sync; the null argument adds
            // no user data.
            mAccountManager.addAccountExplicitly(account, mPassword, null);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        } else {
            mAccountManager.setPassword(account, mPassword);
        }

        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsuario);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The later put with the same key replaces this value, so the extras carry
        // SyncConstants.ACCOUNT_TYPE.
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "account_type");
        // isRegistro is passed to MainActivity as 1, the same as in finishConfirmCredentials.
        intent.putExtra("isRegistro", 0x01);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, SyncConstants.ACCOUNT_TYPE);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a RESULT_OK reply to the LOGIN request that carries data.
        if (resultCode == RESULT_OK && requestCode == LOGIN && data != null) {
            mUsuario = data.getStringExtra(PARAMETRO_USUARIO);
            mPassword = data.getStringExtra(Parametro.PARAMETRO_PASSWORD);
            txtIdentificacion.setText(mUsuario);
            showProgress(true);
            // Name, email and card still hold the values from the last attemptLogin, or null if
            // the form was never submitted.
            mAuthTask = new UserLoginTask(mUsuario, mPassword, mNombreCompleto, mEmail, mCarnet);
            mAuthTask.execute((Void) null);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without setting any result on this path.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A registration still running must not answer on this closed screen.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, UserBean> {

        /**
         * These fields shadow the activity's fields of the same names; inside the task the names
         * refer to the snapshot taken at construction.
         */
        private final String mUsuario;
        private final String mPassword;
        private final String mNombreCompleto;
        private final String mEmail;
        private final String mCarnet;

        UserLoginTask(String _usuario, String _password, String _nombreCompleto, String _email, String _carnet) {
            mUsuario = _usuario;
            mEmail = _email;
            mPassword = _password;
            mCarnet = _carnet;
            mNombreCompleto = _nombreCompleto;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UserBean doInBackground(Void... params) {
            // Clears the activity's userBean first, so a failed call leaves null rather than an
            // earlier reply.
            userBean = null;
            try {
                // Any exception from the call is logged and turns into a null result, which
                // onPostExecute reports with a general error toast.
                userBean = NetworkUtilities.registarte(mUsuario, mPassword, mNombreCompleto, mEmail, mCarnet);
            } catch (Exception ex) {
                Utils.log(TAG, ex);
            }
            if (userBean != null) {
                // The form's name and email replace whatever the server returned for those fields.
                userBean.setFullName(mNombreCompleto);
                userBean.setCorreo(mEmail);
                try {
                    // A failure while saving the image is logged but does not fail the
                    // registration.
                    guardarImagen(userBean.getImagenPerfil(), userBean.getImagen());
                } catch (Exception ex) {
                    Utils.log(TAG, ex);
                }
            }
            return userBean;
        }

        private void guardarImagen(String _nombreFoto, String _fotoCodificado) throws Exception {
            // With no image data nothing is written and any earlier file is left in place.
            if (_fotoCodificado == null || _fotoCodificado.isEmpty()) {
                return;
            }
            InputStream is = null;
            OutputStream os = null;
            // Base64.decode throws IllegalArgumentException on malformed input, which reaches the
            // catch in doInBackground.
            byte[] decodedString = Base64.decode(_fotoCodificado.getBytes(), Base64.DEFAULT);
            is = new ByteArrayInputStream(decodedString);
            try {
                //Verifico si existe
                File fichero = new File(getExternalFilesDir("fotoPerfil"), _nombreFoto);
                // Refuses names that resolve outside the fotoPerfil folder, such as one starting
                // with "../", so nothing is written outside it.
                if (!estaDentroDe(getExternalFilesDir("fotoPerfil"), fichero)) {
                    return;
                }
                // Deletes an existing file of that name so the new image fully replaces it.
                if (fichero.exists()) {
                    fichero.delete();
                }
                fichero = new File(getExternalFilesDir("fotoPerfil"), _nombreFoto);
                // Output stream to write file
                os = new FileOutputStream(fichero);
                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                is.close();
            } catch (IOException ex) {
                // Only IOException is handled here; other exceptions go to the catch in
                // doInBackground.
                log(Log.DEBUG, ex);
            } finally {
                // The output stream is closed whether or not the copy finished.
                if (os != null) {
                    os.close();
                }
            }
        }

        private boolean estaDentroDe(File base, File fichero) throws IOException {
            // Compares canonical paths so ".." segments and symbolic links are resolved first; a
            // null base falls back to the current directory.
            String raiz = (base != null ? base : new File("")).getCanonicalPath();
            // The trailing separator keeps a sibling such as "fotoPerfil2" from matching the
            // "fotoPerfil" prefix.
            String prefijo = raiz.endsWith(File.separator) ? raiz : raiz + File.separator;
            return fichero.getCanonicalPath().startsWith(prefijo);
        }

        @Override
        protected void onPostExecute(final UserBean userResult) {
            // Runs on the UI thread; clearing the guard first allows a new attempt after any
            // outcome.
            mAuthTask = null;
            showProgress(false);
            if (userResult != null) {
                // isSuccess separates an accepted registration from a server refusal; a refusal
                // only shows the server's message and leaves local data and accounts untouched.
                if (userResult.isSuccess()) {
                    boolean swSucces = true;
                    UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
                    try {
                        userBeanDao.beginTransaction();
                        // Replaces every stored user with the new one inside one transaction, so
                        // only the new row remains when it commits.
                        userBeanDao.deleteAllData();
                        long resultId = userBeanDao.insert(userResult);
                        // A row id of 0 or less is treated as a failed insert and reported as
                        // failure; the transaction is then rolled back, keeping the old rows.
                        if (resultId <= 0) {
                            swSucces = false;
                        } else {
                            userBeanDao.setTransactionSuccessful();
                        }
                    } catch (Exception ex) {
                        log(Log.DEBUG, ex);
                        swSucces = false;
                    } finally {
                        // Ends the transaction only if one is open, since beginTransaction itself
                        // may have thrown.
                        if (userBeanDao.inTransaction()) {
                            userBeanDao.endTransaction();
                        }
                    }
                    // Copied to a final local so the dialog listener can read it.
                    final boolean finalSwSuccess = swSucces;
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                    dialogo1.setMessage(userResult.getMensaje());
                    // Not cancelable, so the user must press the button, which is the only place
                    // onAuthenticationResult is called.
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo, int id) {
                            dialogo.dismiss();
                            onAuthenticationResult(finalSwSuccess);
                        }
                    });
                    dialogo1.show();
                } else {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                    dialogo1.setMessage(userResult.getMensaje());
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo, int id) {
                            dialogo.dismiss();
                        }
                    });
                    dialogo1.show();
                }
            } else {
                // A null result means the request threw or returned nothing.
                Toast.makeText(mContext, mContext.getText(R.string.str_error_general), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after the cancel in onDestroy, and only resets the
            // guard and the spinner.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
