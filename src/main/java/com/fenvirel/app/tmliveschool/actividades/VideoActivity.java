/*
 * Plays a live RTSP video stream of a service's conductor for a limited remaining time and shows
 * the countdown on screen. Once the surface exists, ConectarVideo sends a connect request. On
 * success, init reads the saved remaining time, builds the countdown and prepares the player in
 * the background. The countdown starts only when the player reports that buffering has ended, and
 * each tick stores the remaining time with setTiempoVideo. Ending the session by timer finish,
 * back or pause goes through stopTimer, which sends the disconnect request; tiempoFinalizado
 * stores zero first.
 */
package com.fenvirel.app.tmliveschool.actividades;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.R;
import com.fenvirel.app.tmliveschool.modelo.RespuestaBean;
import com.fenvirel.app.tmliveschool.modelo.ServicioBean;
import com.fenvirel.app.tmliveschool.sync.NetworkUtilities;
import com.fenvirel.app.tmliveschool.utils.Utils;

import java.io.IOException;

/**
 * The activity receives its own surface, prepare and info callbacks; surfaceChanged and
 * surfaceDestroyed do nothing.
 */
public class VideoActivity extends BaseActionBarActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {
    private SurfaceView vidSurface;
    private ProgressBar proBar;
    private SurfaceHolder vidHolder;
    /**
     * Stays null until init creates it after a successful connect, so later uses check for null
     * first.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imgFinish,imgBack;
    private TextView txtTiempo;
    /**
     * The urlVideo setting replaces this default in onCreate, then the conductor's person id is
     * appended, e.g. id 42 gives ".../live/42". Without a conductor the base URL is kept as is.
     */
    private String videoUrlString = "rtsp://203.0.113.10:1935/live/";
    private ServicioBean mServicioBean;
    /**
     * crearTimer builds this timer without starting it, startTimer starts it and stopTimer sets it
     * back to null.
     */
    private CountDownTimer timer;
    private int conductorId;
    /**
     * Keeps later buffering-end events from starting the same timer a second time.
     */
    private boolean isTimerRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The intent must carry extras, but the service bean inside may still be absent, which
        // later code checks.
        mServicioBean = getIntent().getExtras().getParcelable(ServicioBean.TAG);
        videoUrlString = PreferenceManager.getDefaultSharedPreferences(this).getString("urlVideo", videoUrlString);

        if (mServicioBean != null && mServicioBean.getConductor() != null) {

            conductorId = mServicioBean.getConductor().getPersonaId();

            videoUrlString += conductorId;
        }

        vidSurface = (SurfaceView) findViewById(R.id.surView);
        vidHolder = vidSurface.getHolder();
        // Playback waits for surfaceCreated, since the player needs this holder as its display.
        vidHolder.addCallback(this);

        proBar = (ProgressBar) findViewById(R.id.proBar);
        txtTiempo = (TextView) findViewById(R.id.txtTiempo);
        imgFinish = (ImageView) findViewById(R.id.imgFinish);

        imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        isTimerRun = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the session: the timer is cancelled, the disconnect request is
        // sent and the activity finishes instead of being resumed later.
        stopTimer();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the native player; mediaPlayer is still null if init never reached player
        // creation.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Runs only after a successful connect response with a non-zero conductor id. A remaining time
     * of zero or less shows the finished state without opening the stream. The stream is prepared
     * in the background; onPrepared starts it.
     */
    private void init()
    {
        try {
            if (mServicioBean != null) {

                long milliseconds = getTiempoVideo(mServicioBean.getServicioId());

                txtTiempo.setText(Utils.convertSecondsToMmSs(milliseconds));

                if (milliseconds > 0) {

                    // The timer is only built here and starts on the first buffering-end event in
                    // onInfo, so time spent connecting and buffering is not counted.
                    if(crearTimer(milliseconds)) {

                        try {

                            mediaPlayer = new MediaPlayer();

                            mediaPlayer.setDisplay(vidHolder);
                            mediaPlayer.setDataSource(videoUrlString);
                            // Preparation finishes in onPrepared; an IOException from
                            // setDataSource leaves the timer built but never started.
                            mediaPlayer.prepareAsync();

                            mediaPlayer.setOnPreparedListener(this);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                } else {
                    tiempoFinalizado();
                }
            }
        }
        catch (Exception e)
        {
            log(Log.DEBUG, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        // The info listener is attached only now, so buffering events are seen only after playback
        // has started.
        mp.setOnInfoListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each new surface triggers a new connect request.
        new ConectarVideo().execute();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.e(TAG, "Begin buffer, pause playing");
                break;
            // Hides the spinner, shows the video and starts the countdown the first time buffering
            // ends; later ends find isTimerRun set.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.e(TAG, "buffering is done, resume playing");
                proBar.setVisibility(View.GONE);
                vidSurface.setVisibility(View.VISIBLE);
                startTimer();
                break;
            default:
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    private void tiempoFinalizado() {

        try {
            vidSurface.setVisibility(View.GONE);
            txtTiempo.setVisibility(View.GONE);
            imgFinish.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            // Storing 0 makes a later init for this service show the finished state at once, and
            // the disconnect request started by stopTimer reports 0.
            setTiempoVideo(mServicioBean.getServicioId(),0);

            stopTimer();
        }
        catch (IllegalStateException e)
        {
            log(Log.DEBUG, e);
        }
    }

    private boolean crearTimer(long milliseconds)
    {
        // When no timer is built here, the session is ended at once and init opens no stream.
        if (milliseconds > 0 && !isTimerRun) {
            timer = new CountDownTimer(milliseconds, 1000) {

                @Override
                public void onTick(long millis) {
                    // Shows and stores one second less than reported, e.g. a tick with 60000 ms
                    // left stores 59000.
                    millis = (millis - 1000);
                    try {
                        txtTiempo.setText(Utils.convertSecondsToMmSs(millis));
                        setTiempoVideo(mServicioBean.getServicioId(), millis);
                    }
                    catch (Exception e)
                    {
                        Utils.log(TAG, e);
                    }
                }

                @Override
                public void onFinish() {
                    tiempoFinalizado();
                }

            };
            return true;
        }

        tiempoFinalizado();
        return false;
    }

    private void startTimer() {

        if(timer != null && !isTimerRun){
            timer.start();
            isTimerRun = true;
        }
    }

    private void stopTimer() {

        // Cancelling and clearing the timer lets crearTimer build a new one later.
        if(timer != null) {

            timer.cancel();

            timer = null;

            isTimerRun = false;
        }

        // The disconnect is sent on every call, even with no timer, e.g. on a pause before the
        // connect answers; the thread pool keeps it from queuing behind other tasks on the serial
        // default executor.
        new DesconectarVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            finish();
        }
        catch (Exception e)
        {
            log(Log.DEBUG, e);
        }
    }

    /**
     * Metodo que se ejecuta cuando damos click al boton back
     */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        try {
            // The player is stopped and the disconnect sent before closing; errors are logged so
            // back navigation still proceeds, though an exception from stop skips stopTimer.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            stopTimer();
        }
        catch (Exception e)
        {
            log(Log.DEBUG, e);
        }

        super.onBackPressed();
    }

    /**
     * Asks the server to open a video session for the conductor and the user; only a successful
     * answer with a conductor id leads to init.
     */
    private class ConectarVideo extends AsyncTask<Void, Void, RespuestaBean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            try {
                pDialog = new ProgressDialog(mContext);
                // Not cancelable, so the user cannot dismiss it and must wait for the answer.
                pDialog.setCancelable(false);
                pDialog.setMessage("Localizando vehículo");
                pDialog.show();
            }
            catch (Exception e)
            {
                log(Log.DEBUG, e);
            }
        }

        @Override
        protected RespuestaBean doInBackground(Void... params) {

            // conductorId is 0 without a service or conductor; onPostExecute then opens no stream.
            RespuestaBean respuestaBean = NetworkUtilities.sendPeticionVideoConectar(conductorId, userBean.getId());

            return respuestaBean;
        }

        @Override
        protected void onPostExecute(RespuestaBean respuestaBean) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null response only dismisses the dialog and leaves the screen without playback.
            if (respuestaBean != null) {
                if (respuestaBean.isSuccess()) {

                    if(conductorId > 0) {
                        init();
                    }else{
                        Log.e(TAG, "Error en el ID del conductor = 0");
                    }

                } else {
                    Log.e(TAG, respuestaBean.getMensaje());
                }
            }
        }
    }
    /**
     * stopTimer runs this on the thread pool, and nothing reads its result.
     */
    private class DesconectarVideo extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Reports the saved remaining time, which tiempoFinalizado sets to 0. Without a service
            // there is no session to end.
            if (mServicioBean == null) {
                return null;
            }
            long milliseconds = getTiempoVideo(mServicioBean.getServicioId());

            NetworkUtilities.sendPeticionVideoDesconectar(userBean.getId(),mServicioBean.getServicioId(),milliseconds);

            return null;
        }

    }

}
