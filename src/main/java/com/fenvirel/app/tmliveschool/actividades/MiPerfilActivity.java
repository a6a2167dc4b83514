/*
 * Edits the logged-in user's profile: name, phone, e-mail, home address, home GPS point, password
 * and photo. A photo goes from the gallery through a crop screen, and the cropped file path is
 * kept in urlImagen; the GPS point comes back from MiUbicacionActivity. Saving copies the fields
 * into userBean, checks the password pair and runs GuardarImagen, which encodes the photo, updates
 * the local database, copies the photo under the user's id and sends the whole user to the server.
 * The isRegistro extra switches on registration mode, where a new password is required and leaving
 * before a save the server answered is blocked.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.dao.UserBeanDao;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.utils.Parametro;
import com.fenvirel.app.tmliveschool.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class MiPerfilActivity extends BaseActionBarActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery pick and the
     * GPS screen apart by them, while the crop screen uses the cropper library's own code.
     */
    private static final int GALERIA = 1;
    private static final int CASA_GPS = 2;
    private EditText txtNombre;
    private EditText txtCelular;
    private EditText txtEmail;
    private TextView txtPerfil;
    private TextView txtGrupo;
    private EditText txtDireccionl;
    private Button btnGps;
    private TableRow confirmarContraseña;
    private TableRow contraseñaNueva;
    private EditText txtcontraseñaNueva;
    private EditText txtconfirmarContraseña;
    private CheckBox checkCambiarContraseña;
    private ImageView imagenPerfil;

    private Bitmap bmp;

    /**
     * Path of the cropped picture waiting to be saved; empty means no new photo, and after a copy
     * it points at the stored copy.
     */
    private String urlImagen = "";

    private UserBeanDao userBeanDao;

    /**
     * When false, llenarTextos locks the identity fields and no menu is inflated, so no save
     * action is offered.
     */
    private boolean swEditar = true;

    /**
     * Set once the server has answered a save; onBackPressed uses it to let a registering user
     * leave.
     */
    private boolean swGuardar = false;

    /**
     * 1 during registration and 0 otherwise, which is also the default when the extra is missing.
     */
    private int isRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_perfil);

        configurarActionBar(true);

        userBeanDao = UserBeanDao.getInstance(this);

        txtNombre = (EditText) findViewById(R.id.txtNombre);
        txtCelular = (EditText) findViewById(R.id.txtCelular);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPerfil = (TextView) findViewById(R.id.txtPerfil);
        txtGrupo = (TextView) findViewById(R.id.txtGrupo);
        txtDireccionl = (EditText) findViewById(R.id.txtDireccionl);

        btnGps = (Button) findViewById(R.id.btnGps);
        btnGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen point comes back under the homeGps extra and is only stored in
                // userBean; it reaches the server on the next save.
                Intent intent = new Intent(mContext, MiUbicacionActivity.class);
                startActivityForResult(intent, CASA_GPS);
            }
        });

        imagenPerfil = (ImageView)findViewById(R.id.imagenPerfil);
        imagenPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result is not used directly: onActivityResult sends it through the
                // crop screen first.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, GALERIA);
            }
        });

        contraseñaNueva = (TableRow) findViewById(R.id.rowContraseñaNueva);
        confirmarContraseña = (TableRow) findViewById(R.id.rowConfirmarContraseña);

        txtcontraseñaNueva = (EditText)findViewById(R.id.txtContraseñaNueva);
        txtconfirmarContraseña = (EditText)findViewById(R.id.txtConfirmarContraseña);
        checkCambiarContraseña = (CheckBox)findViewById(R.id.checkCambiarContraseña);
        checkCambiarContraseña.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new and confirm rows show only while the box is checked, and the save action
                // reads the same box to decide whether to check passwords.
                if(isChecked){
                    contraseñaNueva.setVisibility(View.VISIBLE);
                    confirmarContraseña.setVisibility(View.VISIBLE);
                }else{
                    contraseñaNueva.setVisibility(View.GONE);
                    confirmarContraseña.setVisibility(View.GONE);
                }
            }
        });

        Intent intent = getIntent();
        isRegistro =  intent.getIntExtra("isRegistro", 0);

        // In registration the box is checked and locked, so every save demands a new password.
        if(isRegistro == 1){//1-SI  y 0-NO
            checkCambiarContraseña.setChecked(true);
            checkCambiarContraseña.setEnabled(false);
        }

        llenarTextos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the fields from the in-memory userBean, which this screen also edits in place before
     * saving.
     */
    private void llenarTextos(){
        txtNombre.setText(userBean.getFullName());
        txtCelular.setText(userBean.getTelefono());
        txtDireccionl.setText(userBean.getAddress());
        txtEmail.setText(userBean.getCorreo());

        if(!swEditar){
            txtNombre.setEnabled(false);
            txtCelular.setEnabled(false);
            txtEmail.setEnabled(false);
            txtPerfil.setEnabled(false);
            txtGrupo.setEnabled(false);
        }

        cargarFoto();
    }

    /**
     * Reads the stored photo from fotoPerfil under the external files directory by the name kept
     * in the user record, e.g. id 7 gives fotoPerfil/7.jpg as written by copiarFoto; nothing
     * changes when the name is empty, the folder is missing or the bitmap comes back null.
     */
    private void cargarFoto(){
        String nombreImagen = userBean.getImagenPerfil();

        if (nombreImagen != null && !nombreImagen.isEmpty()) {
            File f = new File(getExternalFilesDir(""), "fotoPerfil");
            String sDir = f.getPath();

            if(f.isDirectory()){
                String url = sDir + "/"+nombreImagen;
                Bitmap bitMap = Utils.getBitMap(url);

                if(bitMap != null)
                    imagenPerfil.setImageBitmap(bitMap);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(swEditar)
            getMenuInflater().inflate(R.menu.menu_perfil, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if(id == R.id.action_cambiar_foto){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, GALERIA);
        }
        else if(id == R.id.action_save){
            // The text fields are copied into userBean before validation, so they stay changed in
            // memory even when the save is refused.
            if(userBean != null){
                userBean.setFullName(txtNombre.getText().toString().trim());
                userBean.setTelefono(txtCelular.getText().toString().trim());
                userBean.setCorreo(txtEmail.getText().toString().trim());

                boolean validacion = true;

                // The new password must be non-empty after trimming and equal, untrimmed, to the
                // confirmation, so "abc " and "abc" do not match; only on a match is the update
                // flag set and the new value kept in password2.
                if(checkCambiarContraseña.isChecked()){//Cambiar password
                    if(!txtcontraseñaNueva.getText().toString().trim().isEmpty()){
                        if(txtcontraseñaNueva.getText().toString().equals(txtconfirmarContraseña.getText().toString())){
                            userBean.setActualizarPassword(true);
                            userBean.setPassword2(txtcontraseñaNueva.getText().toString());
                        }else{
                            txtcontraseñaNueva.setError("La contraseña no coinciden");
                            txtconfirmarContraseña.setError("La contraseña no coinciden");
                            txtconfirmarContraseña.requestFocus();
                            validacion = false;
                        }
                    }else{
                        txtcontraseñaNueva.setError("Requerido");
                        txtconfirmarContraseña.requestFocus();
                        validacion=false;
                    }

                }

                // The address is copied only when it has text; otherwise the field is marked and
                // userBean keeps its earlier address.
                if(!TextUtils.isEmpty(txtDireccionl.getText().toString()))
                    userBean.setAddress(txtDireccionl.getText().toString());
                else
                    txtDireccionl.setError("Requerido");

                // A failed password check vibrates instead of saving.
                if(validacion)
                    new GuardarImagen().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    vibrador.vibrate(Parametro.VIBRAR_LONG);

            }
        }

        return false;
    }

    /**
     * Compiles Parametro.PATRON_CORREO on each call and requires the whole string to match.
     */
    private boolean validateEmail(String email) {
        Pattern emailPattern = Pattern.compile(Parametro.PATRON_CORREO);

        return emailPattern.matcher(email).matches();
    }

    /**
     * Runs the save off the main thread behind a non-cancelable dialog, then shows the resulting
     * message in a centered toast.
     */
    private class GuardarImagen extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(mContext.getText(R.string.guardar));
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                // A new photo is encoded only when its file exists and the DAO accepts the image
                // change; it becomes a base64 JPEG at quality 90.
                if(urlImagen != null && !urlImagen.equals("")){
                    File imagenPerfil = new File(urlImagen);

                    if(imagenPerfil.exists()){
                        if(userBeanDao.cambiarImagenPerfil(userBean)){
                            Bitmap bitmap = BitmapFactory.decodeFile(imagenPerfil.getPath());
                            String imagenCodificada= Utils.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 90);
                            userBean.setImagen(imagenCodificada);
                        }
                    }
                }
            }catch (Exception e){
                // Any failure while reading the photo falls back to the silhouette drawable, again
                // only when the DAO accepts the change.
                if(userBeanDao.cambiarImagenPerfil(userBean)){
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.silueta_man);
                    String imagenCodificada= Utils.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 90);
                    userBean.setImagen(imagenCodificada);
                }

                log(Log.DEBUG, e);
            }

            String mensaje;

            try {
                // The stored photo name is the user id plus .jpg, e.g. 7.jpg, matching the file
                // copiarFoto writes.
                userBean.setImagenPerfil(userBean.getId() + ".jpg");

                // Each step runs only if the one before it worked: local update, photo copy, then
                // the server call; a failure in either of the first two gives the same message.
                if(userBeanDao.update(userBean) > 0){
                    if(copiarFoto()){
                        // In registration the password sent is the user id as text, e.g. "7";
                        // otherwise it is the one from getPassWord().
                        if(isRegistro > 0){
                            userBean.setPassword(""+userBean.getId());
                        }else{
                            userBean.setPassword(getPassWord());
                        }

                        //Envio de datos de usuario al servidor
                        RespuestaBean respuestaBean = NetworkUtilities.setUserBean(userBean);

                        if(respuestaBean != null){
                            mensaje = respuestaBean.getMensaje();
                            //Guardar real password
                            if(userBean.isActualizarPassword() && respuestaBean.getSuccess()){//Actualizar contraseña guardar en BD local
                                // Only when the server reports success does the new password
                                // replace the sent one, both through setPassword and in the local
                                // database.
                                userBean.setPassword(userBean.getPassword2());
                                setPassword(userBean.getPassword());
                                userBeanDao.cambiarContraseña(userBean);
                            }

                            // Any non-null answer counts as saved, even one without success, and
                            // that lets a registering user leave.
                            swGuardar = true;

                        }else{
                            mensaje = "Sin respuesta del servidor";
                        }
                    }else{
                        mensaje ="No fue posible actualizar los datos";
                    }
                }else{
                    mensaje ="No fue posible actualizar los datos";
                }

            } catch (Exception e) {
                // The exception's text becomes the message shown to the user.
                mensaje = e.toString();
                log(Log.DEBUG, e);
            }

            return mensaje;
        }

        /**
         * Copies the chosen picture to fotoPerfil/<id>.jpg in 1 KB chunks and points urlImagen at
         * the copy. Returns false on an IOException, and true with no copy when no picture was
         * chosen or urlImagen is already the copy.
         */
        public boolean copiarFoto(){
            if(urlImagen.isEmpty()){
                return true;
            }else{
                //Verificar si existe el directorio
                File imageloader = new File(getExternalFilesDir(""), "fotoPerfil");

                if(!imageloader.exists()) imageloader.mkdirs();

                String nombreImagen = String.format(getExternalFilesDir("fotoPerfil") + "/%s.jpg", userBean.getId());
                File origen = new File(urlImagen);
                File dest = new File(nombreImagen);

                if (origen.equals(dest)) {
                    return true;
                }

                //Copiar Imagen a outra carpeta
                try (InputStream in = new FileInputStream(origen);
                     OutputStream out = new FileOutputStream(dest)) {

                    // We copy using a buffer
                    byte[] buffer = new byte[1024];
                    int length;

                    // read returns -1 at the end of the stream, which ends the loop, and only the
                    // bytes read in each pass are written.
                    while ((length = in.read(buffer)) > 0){
                        out.write(buffer, 0, length);
                    }

                    urlImagen = dest.getPath();

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPreExecute always creates the dialog, so it is dismissed here before the message
            // shows.
            if(pDialog.isShowing())
                pDialog.dismiss();

            Toast toast = Toast.makeText(mContext, result,  Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 20);
            toast.show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancel from any of the three screens shows the same image-capture message.
            if(resultCode == RESULT_OK) {
                switch (requestCode){
                    case GALERIA:
                        if (data!= null) {
                            Uri result = data.getData();
                            if(result != null){
                                // The picked image opens in the cropper with guidelines, and its
                                // result returns here under the cropper's request code.
                                CropImage.activity(result).setGuidelines(CropImageView.Guidelines.ON).start(this);
                            }else {
                                Toast.makeText(mContext, "Archivo no valido", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        Uri resultUri = result.getUri();
                        // Only the path is kept; the photo itself is saved when the user picks the
                        // save action.
                        urlImagen = resultUri.getPath();
                        imagenPerfil.setImageURI(resultUri);
                        break;
                    case CASA_GPS:
                        if(data != null) {
                            // A missing homeGps extra stores null.
                            String gps = data.getStringExtra("homeGps");
                            userBean.setHomeGps(gps);
                        }
                        break;
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(mContext, "Captura de imagen cancelada", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }
    @Override
    public void onBackPressed() {
        // An unsaved registration shows the blocking dialog; a normal edit returns the photo name
        // and user name to the caller with RESULT_OK; a saved registration, or any other
        // isRegistro value, starts MainActivity on a cleared task.
        if(!swGuardar && isRegistro == 1)
            mostrarMensajeSalir();
        else if(isRegistro == 0){
            Intent mIntent = new Intent();
            mIntent.putExtra("nombreImagen", userBean.getImagenPerfil());
            mIntent.putExtra("nombreUsuario", userBean.getNombre());
            setResult(RESULT_OK, mIntent);
            finish();
        }else{
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows a non-cancelable dialog with its exit button hidden, so cancel is the only way out and
     * the user stays on the screen until saving.
     */
    private void mostrarMensajeSalir(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View alertLayout = getLayoutInflater().inflate(R.layout.view_dialog_salir, null);

        builder.setView(alertLayout);
        final AlertDialog aDialog = builder.create();

        Button btnCancelar = (Button) alertLayout.findViewById(R.id.btnCancelar);
        Button btnSalir = (Button) alertLayout.findViewById(R.id.btnSalir);

        TextView txtMensaje = (TextView)alertLayout.findViewById(R.id.txtMensaje);
        txtMensaje.setText("No se puede salir del registro sin guardar");

        if(btnCancelar != null){
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(aDialog != null)
                            aDialog.dismiss();
                    }catch (Exception e){
                        log(Log.DEBUG, e);
                    }
                }
            });
        }

        btnSalir.setVisibility(View.GONE);

        aDialog.setCancelable(false);
        aDialog.show();
    }
}
