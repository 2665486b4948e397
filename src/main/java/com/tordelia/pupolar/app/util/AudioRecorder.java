/*
 * Records microphone audio to an AAC (ADTS) file with MediaRecorder and reports the recording
 * state and errors to a RecorderCallback. start() stops any earlier recording, chooses the output
 * file, configures and prepares the recorder, takes audio focus and starts; each failure path
 * reports an error and releases the recorder. stop() gives up focus at once, but stops and
 * releases the recorder on the disk-IO executor, and only there updates the duration and the
 * recording flag, so the false notification arrives on that thread. Losing focus and reaching the
 * maximum duration both call stop().
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * App内录音
 */
public class AudioRecorder {
    private RecorderCallback callback = null;
    private long startTime = 0;
    /**
     * Wall-clock ms from a successful start to the moment the background stop ran; it keeps the
     * earlier value until that task has run.
     */
    private int durationMs = 0;
    private boolean recording;
    /**
     * Once created, the file is kept for later recordings until setOutputFile replaces it, so each
     * new recording writes to the same path.
     */
    private File outputFile = null;
    private AudioManager audioManager;
    private int maxDurationSec;

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("AudioRecorder", "onAudioFocusChange: loss");
                    stop();
                    break;
            }
        }
    };

    public AudioRecorder() {
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    //region setters and getters
    public boolean isRecording() {
        return recording;
    }

    public int getDuration() {
        return durationMs;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setMaxDuration(int maxDurationSec) {
        this.maxDurationSec = maxDurationSec;
    }

    //endregion

    private MediaRecorder recorder = null;

    public void start(Context context) {
        startRecording(context, MediaRecorder.OutputFormat.AAC_ADTS,
                MediaRecorder.AudioEncoder.AAC, ".aac");
    }

    private void startRecording(Context context, int outputFormat, int audioEncoder, String fileSuffix) {
        // The previous stop runs asynchronously and may finish after the new recorder is set up,
        // which is why the background task checks which recorder it holds.
        stop();

        if (outputFile == null) {
            // May return null; File.createTempFile then uses the default temporary directory.
            File dir = context.getExternalCacheDir();
            try {
                outputFile = File.createTempFile("recording", fileSuffix, dir);
            } catch (Exception ex) {
                notifyError(ex.getMessage());
                return;
            }
        }

        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order (source, output format, encoder and file, then
            // prepare); calls out of order throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(audioEncoder);

            recorder.setOutputFile(outputFile.getAbsolutePath());

            // Zero or less sets no limit and no info listener.
            if (maxDurationSec > 0) {
                recorder.setMaxDuration(maxDurationSec);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            Log.d("AudioRecorder", "onInfo: Maximum Duration Reached " + maxDurationSec);
                            stop();
                        }
                    }
                });
            }
            recorder.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyError(ex.getMessage());
            // Nothing was started, so recording stays false and only onError is sent.
            releaseRecorder();
            return;
        }

        try {
            //开启焦点
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(focusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            recorder.start();
        } catch (Exception ex) {
            ex.printStackTrace();

            // A start failure during a phone or VoIP call is reported as "in call" rather than the
            // exception text.
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null && (manager.getMode() == AudioManager.MODE_IN_CALL
                    || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION)) {
                notifyError("in call");
            } else {
                notifyError(ex.getMessage());
            }

            releaseRecorder();
            return;
        }

        // Taken only after start succeeds, so durationMs counts from the real start.
        startTime = System.currentTimeMillis();
        setRecording(true);
    }

    private void releaseRecorder() {
        // Focus is given up even when no recorder is left to release.
        abandonFocus();
        if (recorder == null) {
            return;
        }
        try {
            recorder.reset();
            recorder.release();
        } catch (Exception ex) {
        }
        recorder = null;
    }

    private void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        abandonFocus();

        synchronized (AudioRecorder.class) {
            // The instance is captured in a local so the task stops exactly this recorder, even if
            // a new one is assigned before it runs.
            final MediaRecorder stopping = recorder;
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopping.stop();
                    } catch (Exception ex) {
                    }
                    try {
                        stopping.release();
                    } catch (Exception ex) {
                    }
                    // Only when no newer recording has replaced it does the task clear the field,
                    // compute the duration and send recording false; e.g. start at t=1000 and the
                    // task at t=6200 give durationMs 5200.
                    if (recorder == stopping) {
                        recorder = null;

                        durationMs = (int) (System.currentTimeMillis() - startTime);
                        setRecording(false);
                    }
                }
            });
        }
    }

    //region Notifiers

    private void setRecording(boolean b) {
        // Notifies only on a real change of state.
        if (b == recording) {
            return;
        }
        recording = b;
        notifyRecordingChanged(b);
    }

    private void notifyRecordingChanged(boolean b) {
        if (callback != null) {
            callback.onRecordingChanged(b);
        }
    }

    private void notifyError(String msg) {
        if (callback != null) {
            callback.onError(msg);
        }
    }
    //endregion

    public interface RecorderCallback {
        void onRecordingChanged(boolean recording);

        void onError(String msg);
    }
}
