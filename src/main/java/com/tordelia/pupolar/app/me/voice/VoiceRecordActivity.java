/*
 * Screen for recording a voice clip of up to 10 seconds, playing it back, and returning its
 * uploaded URL to the caller. Holding the record button starts the recorder into temp.tmp together
 * with a 10 s countdown ring. Releasing the button, or the ring completing, renames the take to
 * record.aac and switches to the playback state. The integer state drives the visibility and
 * enabled state of every control through setState, and playState tracks the player separately.
 * Save uploads record.aac and finishes with RESULT_OK plus the returned URL. Back with no change
 * finishes with RESULT_CANCELED.
 */
package com.tordelia.pupolar.app.me.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.util.AudioPlayer;
import com.tordelia.pupolar.app.util.AudioRecorder;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * record your voice
 */
public class VoiceRecordActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, CountDownView.CountdownListener, AudioPlayer.PlayerCallback {

    private ImageView backButton;
    private VoicePlayView voicePlayView;
    private TextView auditionText;
    private TextView promptText;
    private ImageView recordButton;
    private CountDownView progressView;
    private ImageView deleteButton;
    private ImageView saveButton;
    private LottieAnimationView leftAnimation;
    private LottieAnimationView rightAnimation;

    private AudioPlayer player;
    private AudioRecorder recorder;

    private int state;//1: nothing recorded; 2: recorded, idle; 3: recording; 4: playing; 5: play paused or stopped
    private int playState = 100;//100: stop; 101: playing; 102: pause
    /**
     * Set once a new take is confirmed or the clip is deleted. While it is true, back opens the
     * save dialog instead of leaving directly.
     */
    private boolean recorded = false;

    private ProgressAlertDialog loadingDialog;
    private ConfirmDialog saveDialog;
    /**
     * Points either at the URL passed in by the caller or at the local record.aac. It is null when
     * nothing is recorded.
     */
    private Uri recordUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarMode(this, true);
        setContentView(R.layout.voice_record_layout);
        initViews();
        initData();
        initRecorder();
    }

    /**
     * A non-empty "url" extra means a clip already exists. The screen then opens in state 2 with
     * that clip playable, but recorded stays false, so leaving without changes cancels.
     */
    private void initData() {
        String url = getIntent().getStringExtra("url");
        if(TextUtils.isEmpty(url)){
            setState(1);
        }else{
            recordUri = Uri.parse(url);
            setState(2);
        }

    }

    private void initViews() {
        backButton = findViewById(R.id.back_view);
        voicePlayView = findViewById(R.id.voice);
        auditionText = findViewById(R.id.voice_audition_text);
        promptText = findViewById(R.id.voice_record_prompt);
        recordButton = findViewById(R.id.voice_record);
        progressView = findViewById(R.id.progress_view);
        deleteButton = findViewById(R.id.voice_delete);
        saveButton = findViewById(R.id.voice_save);
        leftAnimation = findViewById(R.id.left_animation);
        rightAnimation = findViewById(R.id.right_animation);

        // The 10000 ms countdown matches the recorder's max duration set in initRecorder, so the
        // ring completes when recording is meant to end.
        progressView.setCountdownTime(10000);
        progressView.setStrokeColor(getResources().getColor(R.color.countdown_progress_stroke_color));
        progressView.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.countdown_progress_stroke_size));
        progressView.setOnCountDownListener(this);

        backButton.setOnClickListener(this);
        voicePlayView.setOnClickListener(this);
        recordButton.setOnTouchListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void initRecorder() {
        player = new AudioPlayer(this);
        recorder = new AudioRecorder();
        // Each take goes to this fixed temporary file. Only confirmRecord moves it to record.aac,
        // so a discarded short take never replaces the kept clip.
        File tempFile =  new File(getFilesDir(), "temp.tmp");
        recorder.setOutputFile(tempFile);
        recorder.setMaxDuration(10000);

        recorder.setCallback(new AudioRecorder.RecorderCallback() {
            private String stateInfo() {
                return ", sampleFile = " + recorder.getOutputFile() +
                        ", sampleLength = " + recorder.getDuration();
            }

            @Override
            public void onRecordingChanged(boolean isRecording) {
                Logger2.debug("VoiceRecordActivity", "onStateChanged: isRecording = " + isRecording + stateInfo());
            }

            @Override
            public void onError(String error) {
                Logger2.warn("TAG", "onError: " + error + stateInfo());
                // After a recorder error the screen drops back to the nothing-recorded state,
                // whatever was recorded before.
                setState(1);
                Toast.makeText(getApplicationContext(), R.string.voice_record_fail, Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
       // Once something has changed, the user is asked whether to save. Otherwise the caller gets
       // RESULT_CANCELED.
       if(recorded){
           showSaveDialog();
       }else {
           setResult(RESULT_CANCELED);
           finish();
       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_view:
                handleBack();
                break;
            case R.id.voice_delete:
            {
                // Marking the screen as changed after a delete makes back open the save dialog.
                // Confirming there with a null recordUri returns RESULT_OK without a "url" extra.
                this.recorded = true;
                recordUri = null;
                player.stop();
                playState = 100;
                setState(1);
            }

                break;
            case R.id.voice_save:
            {
                // Save is visible only in state 2. It uploads only when a take was confirmed in
                // this session; a clip passed in unchanged just cancels.
                if(this.recorded){
                    uploadRecord();
                }else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
                break;
            case R.id.voice:
            {
                // playState is updated before each player call. When the pause callback then calls
                // setState(5), it already sees 102 and shows the continue text. The states cycle
                // stop → playing → paused → playing.
                if(playState == 100){
                    playState = 101;
                    player.play(recordUri, this);
                    player.startPlayback();
                }else if(playState == 101){
                    playState = 102;
                    player.pause();

                }else if(playState == 102){
                    playState = 101;
                    player.startPlayback();
                }
            }

                break;
            default:break;
        }
    }
    private void showSaveDialog(){
        // The dialog is created lazily and reused. The isShowing check stops a second back press
        // from stacking another show.
        if(saveDialog==null){
            saveDialog = createSaveDialog();
        }
        if(!saveDialog.isShowing()){
            saveDialog.show();
        }

    }
    private ConfirmDialog createSaveDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_voice, null);
        TextView cancelView = view.findViewById(R.id.negative_button);
        TextView confirmView = view.findViewById(R.id.positive_button);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These listeners read the saveDialog field. That is already assigned by the time
                // a click can happen, since showSaveDialog stores the result before calling show.
                saveDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();

                // A confirmed take is uploaded. After a delete, the dialog finishes with a result
                // that has no URL.
                if(recordUri != null){
                    uploadRecord();
                }else {
                   finishWithUrl(null);
                }
            }
        });
        return new ConfirmDialog(this, view);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Disabled buttons are switched off during playback in state 4, and still swallow touches,
        // so recording cannot start while a clip is playing.
        if(!v.isEnabled()){
            return true;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                // If the permission is missing, the press only triggers a request, and state stays
                // unchanged. The following ACTION_UP then does nothing because state is not 3.
                checkPermissionThenRecord();

                break;
            case MotionEvent.ACTION_UP:
                // The state check skips releases after the countdown has already finished the
                // take, since confirmRecord has moved the state to 2 by then.
                if(state == 3){
                    // Takes under 500 ms, measured by the ring angle (18 degrees of a 10000 ms
                    // countdown), are discarded. The screen returns to state 2 if a clip still
                    // exists, otherwise to state 1. The temp file is never renamed.
                    if(progressView.getProcessTime()<500){
                        Toast.makeText(getApplicationContext(), R.string.voice_record_low, Toast.LENGTH_SHORT).show();
                        if(recordUri==null){
                            setState(1);
                        }else {
                            setState(2);
                        }
                        recorder.stop();

                    }else {
                        onRecordFinished();
                    }
                }

                break;
        }
        return true;
    }

    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = new ProgressAlertDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.please_waiting));
        }

        // Showing a dialog on an activity that is finishing or destroyed is skipped, since its
        // window is going away.
        if(!isDestroyed() && !isFinishing() && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    private void hideLoading(){
        if(loadingDialog !=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void uploadRecord(){

        // Without a network the upload is not attempted and the screen stays open.
        if(!NetworkUtil2.isNetworkAvailable(getApplicationContext())){
            ToastUtil.showToast(getApplicationContext(), R.string.error_network_unavailable, Toast.LENGTH_SHORT);
            return;
        }

        uploadFile(new File(getFilesDir(), "record.aac"));
    }

    private void uploadFile(File file){
        // Empty or absent files are only logged. No loading dialog is shown and the activity stays
        // open.
        if(file.exists() && file.length()>0){
            showLoading();
            ApiClient.uploadLogFile(file, new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object result) {

                    try {
                        // The response is expected as a JSON string. A code of 0 means success,
                        // and the URL is then read from data.url. Any other code, a parse failure,
                        // or onError only hides the loading dialog and leaves the user on the
                        // screen.
                        JSONObject jobj = new JSONObject((String) result);
                        int error = jobj.optInt("code");

                        if (error != 0) {
                            Logger2.error("VoiceRecordActivity", "upload fail!");
                            hideLoading();
                        }else{
                            JSONObject dataObj = jobj.getJSONObject("data");
                            String url = dataObj.optString("url");
                            hideLoading();
                            finishWithUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                    }

                }

                @Override
                public void onError(int requestCode, Object errorMsg) {
                    hideLoading();
                }
            });
        }else {
            Logger2.warn("VoiceRecordActivity", "this voice record file is not exist!");
        }
    }

    private void finishWithUrl(String trackUrl){
        Intent intent = new Intent();
        // A null URL still returns RESULT_OK, which signals to the caller that the clip was
        // removed.
        if(trackUrl != null)
            intent.putExtra("url", trackUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and the player and recorder stopped so nothing keeps running or
        // stays attached after the activity is gone.
        hideLoading();
        player.stop();
        recorder.stop();
        if(saveDialog!=null && saveDialog.isShowing()){
            saveDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStarted(Uri source) {
        Logger2.debug("VoiceRecordActivity", "onPlay");
        setState(4);
    }

    @Override
    public void onPaused(Uri source) {
        Logger2.debug("VoiceRecordActivity", "onPause");
        setState(5);
    }

    @Override
    public void onStopped(Uri source, boolean isComplete) {
        Logger2.debug("VoiceRecordActivity", "onStop : "+ isComplete);
        // A finished or stopped playback resets playState to 100, so the next tap on the clip
        // plays it from the start. State 5 then shows the plain play text.
        playState = 100;
        setState(5);
    }

    @Override
    public void onError2(Uri source, String errorMessage) {
        Logger2.warn("VoiceRecordActivity", "onError : "+ errorMessage);
        // A playback failure resets to the stopped player and the idle recorded state, where all
        // controls are enabled.
        playState = 100;
        setState(2);
        Toast.makeText(getApplicationContext(), R.string.voice_play_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSeekComplete2(Uri source) {

    }

    private void checkPermissionThenRecord(){
        // Request code 100 is matched in onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }else {
            startRecording();
        }
    }

    /**
     * Applies one of five screen states. 1 shows only the record button, 2 shows the playable clip
     * with save and delete, and 3 runs the countdown and side animations while recording. States 4
     * and 5 change only the playback indicator, its text and the enabled state of the buttons,
     * leaving visibility as state 2 set it.
     */
    private void setState(int recordState){
        state = recordState;
        switch (state){
            case 1: {
                progressView.setVisibility(View.INVISIBLE);
                progressView.cancelCountdown();
                leftAnimation.setVisibility(View.GONE);
                rightAnimation.setVisibility(View.GONE);
                voicePlayView.setVisibility(View.GONE);
                auditionText.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                promptText.setText(R.string.voice_record_start_prompt);
                recordButton.setImageResource(R.drawable.keyboard_voice_n);
            }break;
            case 2: {
                progressView.setVisibility(View.INVISIBLE);
                progressView.cancelCountdown();
                leftAnimation.setVisibility(View.GONE);
                rightAnimation.setVisibility(View.GONE);
                voicePlayView.setVisibility(View.VISIBLE);
                voicePlayView.stopAnimation(R.drawable.voice_pause, R.drawable.voice_play_7);
                auditionText.setVisibility(View.VISIBLE);
                auditionText.setText(R.string.voice_play);
                saveButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.keyboard_voice_n);
                promptText.setText(R.string.voice_record_again);
            }break;
            case 3: {
                progressView.setVisibility(View.VISIBLE);
                progressView.startCountdown();
                leftAnimation.setVisibility(View.VISIBLE);
                leftAnimation.playAnimation();
                rightAnimation.setVisibility(View.VISIBLE);
                rightAnimation.playAnimation();
                voicePlayView.setVisibility(View.VISIBLE);
                voicePlayView.showBackground(R.drawable.voice_audition);
                auditionText.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                promptText.setText(R.string.voice_record_stop_prompt);
                recordButton.setImageResource(R.drawable.keyboard_voice_p);

                // Re-enabling here covers a recording started after playback had disabled these
                // controls.
                setButtonEnabled(saveButton, true);
                setButtonEnabled(deleteButton, true);
                setButtonEnabled(promptText, true);
                setButtonEnabled(recordButton, true);

            }break;
            case 4: {
                voicePlayView.startAnimation(R.drawable.voice_play, R.drawable.voice_play_anim);
                auditionText.setText(R.string.voice_playing);
                setButtonEnabled(saveButton, false);
                setButtonEnabled(deleteButton, false);
                setButtonEnabled(promptText, false);
                setButtonEnabled(recordButton, false);
            }break;
            case 5: {
                voicePlayView.stopAnimation(R.drawable.voice_pause, R.drawable.voice_play_7);
                setButtonEnabled(saveButton, true);
                setButtonEnabled(deleteButton, true);
                setButtonEnabled(promptText, true);
                setButtonEnabled(recordButton, true);
                // playState 102 means the clip was paused mid-way, so the text offers to continue
                // rather than to play from the start.
                if(playState==102){
                    auditionText.setText(R.string.voice_play_continue);
                }else {
                    auditionText.setText(R.string.voice_play);
                }

            }break;
            default:break;

        }
    }

    private void setButtonEnabled(View view, boolean enabled){
        view.setEnabled(enabled);
        if(enabled){
            view.setAlpha(1f);
        }else {
            // Disabled controls are dimmed to 30% opacity as well as disabled.
            view.setAlpha(0.3f);
        }
    }

    private void startRecording(){
        // The UI switches to recording and the countdown starts before the recorder, so the ring's
        // elapsed time begins with the recording.
        setState(3);
        recorder.start(this);

    }


    private void onRecordFinished(){
        confirmRecord();
    }


    @Override
    public void onFragmentAction() {
        confirmRecord();
    }

    private void confirmRecord(){
        // Called either on a release of at least 500 ms or when the ring completes. The take
        // becomes the kept clip, any playback is reset, and the screen moves to state 2.
        recorded  = true;
        renameTempFile();
        recordUri = Uri.fromFile(new File(getFilesDir(), "record.aac"));
        player.stop();
        playState = 100;
        setState(2);
        recorder.stop();
    }

    private void renameTempFile(){
        File temp = new File(getFilesDir(), "temp.tmp");
        File record = new File(getFilesDir(), "record.aac");
        // Any previous record.aac is deleted first so that the new take can take its name.
        if(record.exists()){
            if(!record.delete()){
                Logger2.warn("VoiceRecordActivity", "delete the old file failed!");
            }
        }
        try {
            temp.renameTo(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant does not start recording here; the user has to press the record button again.
        // After a denial, tips are shown only when the system says a rationale should be shown.
        if (requestCode == 100) {
            if (permissions != null && grantResults != null && grantResults.length > 0 && grantResults.length == permissions.length) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // show permission info
                            if (PermissionUtil.shouldShowRationale(this, new String[] {Manifest.permission.RECORD_AUDIO})) {
                                PermissionUtil.showPermissionTips(this, getString(R.string.pls_open_voice_permission));
                            }
                        }
                    }
                }
            }
        }

    }

}
