/*
 * Plays one audio Uri at a time through a MediaPlayer and reports its lifecycle to a
 * PlayerCallback. play() drops any previous player and starts asynchronous preparation with a
 * prepare timeout on the main looper, but playback begins only when startPlayback() is called; a
 * call made before preparation ends is remembered and carried out in onPrepared. Audio focus is
 * requested on start and given up on pause or release, and losing it pauses. Completion, errors,
 * the timeout and stop() all end in release(), which clears the state and then sends onStopped.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 录音播放
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private Context context;
    private PlayerCallback callback;

    /**
     * 播放中的Uri
     */
    private Uri currentUri;
    private AudioManager audioManager;
    private long prepareTimeoutMs = 20000;

    /**
     * Message what=1 is the prepare timeout; it is removed on prepare, on each new play and on
     * release, so it fires only when preparation stalls, and then stops the player through
     * notifyError.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyError(getCallback(), getCurrentUri(), "PrepareTimeout");
            }
        }
    };

    private MediaPlayer player;
    private boolean prepared;
    /**
     * Set when startPlayback() comes before preparation finishes; pause() and reset() clear it,
     * which cancels the pending start.
     */
    private boolean playWhenReady;

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("AudioPlayer", "onAudioFocusChange: loss");
                    pause();
                    break;
                // Regaining focus does nothing, so playback paused by a focus loss stays paused
                // until startPlayback() is called again.
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void play(Uri uri, PlayerCallback callback) {
        // The previous player is released first, and its callback gets onStopped(uri, false)
        // before the new callback is stored.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnPreparedListener(this);
            player.prepareAsync();
            // Stored only after prepareAsync succeeds: if setDataSource or prepareAsync throws,
            // the half-built player is released without an onStopped, and only the passed callback
            // receives onError2.
            this.callback = callback;
            this.currentUri = uri;

            timeoutHandler.removeMessages(1);
            // A timeout of zero or less turns the watchdog off.
            if (prepareTimeoutMs > 0) {
                timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1), prepareTimeoutMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(callback, uri, e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // player is null after release, so a prepare notice that arrives after stop() is ignored.
        if (player == null) {
            return;//已经被停止了
        }
        timeoutHandler.removeMessages(1);
        prepared = true;

        if (playWhenReady) {
            playWhenReady = false;
            startPlayback();
        }
    }

    /**
     * @see #prepared
     */
    public void startPlayback() {
        // Without a player or while already playing this does nothing, so repeated calls neither
        // request focus again nor repeat onStarted.
        if (player == null || isPlaying()) {
            return;
        }
        if (!prepared) {
            playWhenReady = true;
            return;
        }
        playWhenReady = false;
        try {
            // Kept so abandonFocus() can later release the same listener; if the service is null,
            // playback still starts without focus.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(focusListener
                        , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            player.start();

            PlayerCallback callback = getCallback();
            if (callback != null) {
                callback.onStarted(getCurrentUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(getCallback(), getCurrentUri(), e.getMessage());
        }
    }

    public void pause() {
        playWhenReady = false;
        // playWhenReady is cleared before the check, so pause() also cancels a start still waiting
        // on preparation.
        if (!isPlaying()) {
            return;
        }
        abandonFocus();

        player.pause();

        PlayerCallback callback = getCallback();
        if (callback != null) {
            callback.onPaused(getCurrentUri());
        }
    }

    public void stop() {
        release(false);
    }

    private void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
    }

    private void reset() {
        player = null;
        currentUri = null;
        callback = null;
        prepared = false;
        playWhenReady = false;
    }

    private void release(boolean completed) {
        //防止重复停止
        if (player == null) {
            return;
        }
        timeoutHandler.removeMessages(1);
        abandonFocus();

        // Captured before reset() clears the fields, so onStopped still gets the Uri that was
        // playing.
        PlayerCallback callback = getCallback();
        Uri uri = getCurrentUri();

        // stop() and release() each may throw in some player states; they are tried separately so
        // a failed stop still releases.
        try {
            player.stop();
        } catch (Exception ex) {
        }

        try {
            player.release();
        } catch (Exception ex) {
        }

        reset();

        if (callback != null) {
            callback.onStopped(uri, completed);
        }
    }

    public boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying() throws in an invalid state; that case is reported as not
            // playing.
            return player != null && player.isPlaying();
        } catch (Exception ex) {
        }
        return false;
    }

    //region Getters and Setters

    private PlayerCallback getCallback() {
        return callback;
    }

    /**
     * 已经被停止后，这值会变为null
     */
    public Uri getCurrentUri() {
        return currentUri;
    }

    public int getDuration() {
        // -1 when there is no player: before play() or after any stop, completion or error.
        return player != null ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }
    //endregion

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        release(true);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; notifyError stops first, so a registered callback sees onStopped(uri,
        // false) and then onError2 with the what code as text.
        notifyError(getCallback(), getCurrentUri(), "" + what);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        PlayerCallback callback = getCallback();
        if (callback != null) {
            callback.onSeekComplete2(getCurrentUri());
        }
    }

    private void notifyError(PlayerCallback callback, Uri uri, String msg) {
        stop();
        if (callback != null) {
            callback.onError2(uri, msg);
        }
    }

    public interface PlayerCallback {
        void onStarted(Uri uri);

        void onError2(Uri uri, String msg);

        void onStopped(Uri uri, boolean completed);

        void onPaused(Uri uri);

        void onSeekComplete2(Uri uri);
    }
}
