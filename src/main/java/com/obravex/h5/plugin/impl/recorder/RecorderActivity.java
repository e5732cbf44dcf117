/*
 * Runs a screen that records one voice clip into the external cache, lets the user play it back,
 * and hands the file path, an error code and a message back to the caller through setResult.
 * onCreate builds the views and then asks for microphone permission, and a MediaUtils is created
 * only when permission is granted. The record image toggles recording, the play area toggles
 * playback, and the confirm, cancel and back actions end or reset the flow. Three UI states decide
 * which controls are visible. One Handler tick per second drives the time label for both recording
 * and playback, and the recording and playing flags record what is active.
 */
package com.obravex.h5.plugin.impl.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravex.h5.plugin.extension.R;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultSingleListener;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;

import java.io.File;

public class RecorderActivity extends AppCompatActivity implements
        Handler.Callback, View.OnClickListener, MediaUtils.PlayoffFinished {

    /**
     * Message code for the one-second tick. stopTimer removes only messages that carry this code.
     */
    private static final int WHAT = 13;

    private ActionBar actionBar;
    private ImageView recordImage;
    private TextView timeText;
    private TextView tipsText;
    private RelativeLayout bottomLayout;
    private LinearLayout confirmLayout;
    private LinearLayout playLayout;
    private LinearLayout cancelLayout;
    private ImageView playImage;
    private TextView playText;
    private AnimationDrawable recordingAnimation;
    private MediaUtils mediaUtils;

    private Handler handler;
    private String filePath;
    /**
     * The last value passed to setUiState. It is saved and restored when the activity is
     * recreated.
     */
    private int currentState;

    /**
     * Time of the last accepted click on the record image, used for the 1.5 s guard in onClick.
     * Because it starts at 0, the first click always passes.
     */
    private long lastClickTime = 0;
    private boolean recording = false;
    private boolean playing = false;
    /**
     * Starts at -1 so that the first tick pre-increments it to 0 and shows "00:00".
     */
    private int seconds = -1;

    /**
     * A value of -1 means no outcome yet. Confirm turns it into 0 and cancel into 10, unless a
     * failed start has already stored 11 or 12, which is then kept and returned.
     */
    private int errorCode = -1;
    private String errorMessage = null;
    private String audioFormat = "samr";

    private static final int STATUS_UI_RECORDER_DEFAULT = 1;
    private static final int STATUS_UI_RECORDER_COMPLETE = 2;
    private static final int STATUS_UI_RECORDER_PROGRESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        /**
         * must set flags, or the device will turn to sleep when screen is off
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initActionBar();
        initViews();
        handler = new Handler(this);
        setUiState(STATUS_UI_RECORDER_DEFAULT);

        // If the cache directory is null or permission is denied, mediaUtils stays null.
        // startRecording checks for that and shows a toast instead.
        final File externalCacheDir = getExternalCacheDir();
        // external sdcard maybe not exist or full storage
        if (externalCacheDir != null) {
            PermissionUtil.requestPermissions(new DefaultSingleListener() {
                @Override
                public void onSinglePermissionChecked(PermissonResult result) {
                    if (result.isGranted()) {
                        initRecorder(externalCacheDir);
                    } else {
                        ToastUtils.show(RecorderActivity.this, getString(R.string.recorder_no_permission));
                    }
                }
            }, Manifest.permission.RECORD_AUDIO);
        } else {
            ToastUtils.show(this, getString(R.string.recorder_sdcard_not_exist));
        }
    }

    private void initRecorder(File externalCacheDir) {
        String folderName = externalCacheDir.getAbsolutePath() + "/music";
        File mKeepDir = new File(folderName);
        if (!mKeepDir.exists()) {
            mKeepDir.mkdir();
        }

        filePath = folderName + "/recordvoice.amr";


        // These intent extras come with defaults. MediaUtils later clamps the channels to 1–2, the
        // bits to 8, 16, 24 or 32, and the duration to 1–600 s.
        int sampleRate = getIntent().getIntExtra("sampleRate", 8000);
        int numberOfChannel = getIntent().getIntExtra("numberOfChannel", 1);
        int bitPerSample = getIntent().getIntExtra("bitPerSample", 16);
        int duration = getIntent().getIntExtra("duration", 600);
        String format = getIntent().getStringExtra("format");

        // This assignment replaces the one above, so the file is written directly in the cache
        // directory and not in the music folder.
        filePath = externalCacheDir.getAbsolutePath() + "/recordvoice.amr";
        mediaUtils = new MediaUtils(filePath, bitPerSample, sampleRate, numberOfChannel, duration, format);
        mediaUtils.setFinishedListener(this);
        mediaUtils.setRecorderInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                // When the max duration is reached, stopRecording ends the session and switches
                // the UI to the complete state, just as a manual stop does.
                if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    ToastUtils.show(RecorderActivity.this, getString(R.string.recorder_reach_maxduration));
                    stopRecording();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Playback and recording are stopped when the screen is hidden. An interrupted recording
        // therefore leaves the UI in the complete state.
        stopRecordAnimation();
        stopTimer();

        if (playing) {
            stopPlayback();
        }
        if (recording) {
            stopRecording();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mediaUtils != null) {
            // mediaUtils is null if the cache directory was missing or permission was never
            // granted.
            mediaUtils.release();
        }
        // The pending tick is removed before the handler is cleared, so no queued message reaches
        // handleMessage afterwards.
        stopTimer();
        handler = null;
        super.onDestroy();
    }

    private void initViews() {
        recordImage = (ImageView) findViewById(R.id.record_iv);
        timeText = (TextView) findViewById(R.id.time_tv);
        tipsText = (TextView) findViewById(R.id.tips_tv);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
        confirmLayout = (LinearLayout) findViewById(R.id.confirm_ll);
        playLayout = (LinearLayout) findViewById(R.id.play_ll);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_ll);
        playImage = (ImageView) findViewById(R.id.play_iv);
        playText = (TextView) findViewById(R.id.play_tv);

        recordImage.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The same drawable instance is swapped into recordImage whenever recording starts.
        recordingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.recording_animation);
    }

    private void setError(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(2f);
            actionBar.setTitle(R.string.recorder_activity_title);
        }
    }

    private void startTimer() {
        seconds = -1;
        // The first tick is sent at once, so the label shows "00:00" immediately. handleMessage
        // then schedules each following tick 1000 ms later.
        handler.sendEmptyMessage(WHAT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.record_iv) {
            long currentTime = System.currentTimeMillis();
            // Clicks at 1000 ms and 2000 ms differ by 1000 ms, which is less than 1500, so the
            // second click is rejected. lastClickTime stays at 1000, and a click at 2600 (a gap of
            // 1600) is accepted.
            if ((currentTime - lastClickTime) < 1500) {
                ToastUtils.show(this, getString(R.string.recorder_period_too_short));
                return;
            } else {
                lastClickTime = currentTime;
            }
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (id == R.id.confirm_ll) {
            if (playing) {
                stopPlayback();
            }
            Intent intent = new Intent();
            // An error code of 11 or 12 left by a failed start is returned together with fileName.
            // The format extra is always "samr".
            if (errorCode == -1) {
                setError(0, "success");
            }
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorMessage", errorMessage);
            intent.putExtra("fileName", filePath);
            intent.putExtra("format", "samr");
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.play_ll) {
            if(playing) {
                stopPlayback();
            } else {
                startPlayback();
            }
        } else if (id == R.id.cancel_ll) {
            if (playing) {
                stopPlayback();
            }
            // The dialog's right button only returns the UI to the default state. The activity
            // stays open, and the existing file is not deleted here.
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment.setTitle(getString(R.string.recorder_activity_title))
                    .setMessage(getString(R.string.recorder_warning_when_quit))
                    .setLeftBtnText(getString(R.string.recorder_warning_when_quit_leftbtn))
                    .setRightBtnText(getString(R.string.recorder_warning_when_quit_rightbtn))
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setUiState(STATUS_UI_RECORDER_DEFAULT);
                        }
                    });
            DialogHelper.showDialog(this, dialogFragment, "cancel_confirm_dialog");
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmation is shown only while recording. Its right button stores the cancel result
        // and then calls the superclass back handling, which would otherwise be skipped.
        if (recording) {
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment.setTitle(getString(R.string.recorder_activity_title))
                    .setMessage(getString(R.string.recorder_warning_when_quit))
                    .setLeftBtnText(getString(R.string.recorder_warning_when_quit_leftbtn))
                    .setRightBtnText(getString(R.string.recorder_warning_when_quit_rightbtn))
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCancelResult();
                            RecorderActivity.super.onBackPressed();
                        }
                    });
            DialogHelper.showDialog(this, dialogFragment, "quite_confirm_dialog");
        } else {
            setCancelResult();
            super.onBackPressed();
        }
    }

    /**
     * Only an untouched code (-1) becomes 10. An earlier failure code of 11 or 12 is kept.
     */
    private void setCancelResult() {
        Intent intent = new Intent();
        if (errorCode == -1) {
            setError(10, "user canceled");
        }
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMessage", errorMessage);
        setResult(Activity.RESULT_OK, intent);
    }

    private void stopRecording() {
        // The flag is cleared first, so that onStop and the record button treat the session as
        // ended.
        recording = false;
        stopRecordAnimation();

        mediaUtils.resetRecorder();
        stopTimer();
        setUiState(STATUS_UI_RECORDER_COMPLETE);
    }

    private void startRecording() {
        if (mediaUtils == null) {
            ToastUtils.show(this, getString(R.string.recorder_cannot_start_service));
            return;
        }
        // MediaUtils codes are mapped to result codes as follows: 21 becomes 12 (file or prepare
        // failure), 22 becomes 11 (start failure), and only 23 starts the animation and the timer
        // and sets the flag.
        switch (mediaUtils.startRecording()) {
            case 21:
                setError(12, "can not create recorder file");
                ToastUtils.show(this, getString(R.string.recorder_cannot_create_file));
                break;
            case 22:
                setError(11, "failed to start");
                ToastUtils.show(this, getString(R.string.recorder_cannot_start_service));
                break;
            case 23:
                startRecordAnimation();
                startTimer();
                recording = true;
                setUiState(STATUS_UI_RECORDER_PROGRESS);
                break;
        }
    }

    private void stopPlayback() {
        stopTimer();
        mediaUtils.resetPlayer();
        setPlayingUi(false);
        // The label returns to "00:00". onFinish, by contrast, leaves the last elapsed time
        // showing.
        timeText.setText("00:00");
        playing = false;
    }

    private void startPlayback() {
        if (mediaUtils.startPlayback()) {
            // The same timer is reused, so the label counts playback time from 0.
            startTimer();
            setPlayingUi(true);
            playing = true;
        } else {
            ToastUtils.show(this, getString(R.string.recorder_cannot_play_file));
        }
    }

    private void startRecordAnimation() {
        // The isRunning check keeps a repeated call from restarting the animation.
        if (recordingAnimation != null && !recordingAnimation.isRunning()) {
            recordImage.setImageDrawable(recordingAnimation);
            recordingAnimation.start();
        }
    }

    private void setUiState(int ui) {
        currentState = ui;
        switch (ui) {
            case STATUS_UI_RECORDER_DEFAULT:
                recordImage.setEnabled(true);
                recordImage.setImageResource(R.drawable.recorder_normal);
                bottomLayout.setVisibility(View.GONE);
                timeText.setText("00:00");
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(getString(R.string.recorder_start_record_tips));
                break;
            // The COMPLETE branch does not touch timeText, so the recorded length stays on the
            // label, including after a restore.
            case STATUS_UI_RECORDER_COMPLETE:
                // give time to user change his mind
                recordImage.setEnabled(false);
                recordImage.setImageResource(R.drawable.stoprecorder);
                bottomLayout.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.GONE);
                break;
            case STATUS_UI_RECORDER_PROGRESS:
                recordImage.setEnabled(true);
                bottomLayout.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(getString(R.string.recorder_stop_record_tips));
                break;
        }
    }

    private void stopRecordAnimation() {
        if (recordingAnimation != null && recordingAnimation.isRunning()) {
            recordingAnimation.stop();
        }
    }

    private void stopTimer() {
        if (handler != null) {
            handler.removeMessages(WHAT);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int state = savedInstanceState.getInt("currentState", -1);
            if (state != -1) {
                // The time is saved only in the complete state. It is written back before
                // setUiState, and that state leaves the text as it is.
                if (state == STATUS_UI_RECORDER_COMPLETE) {
                    String time = savedInstanceState.getString("currentTime");
                    if (!TextUtils.isEmpty(time)) {
                        timeText.setText(time);
                    }
                }
                setUiState(state);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("currentState", currentState);
            // timeText may still be null if the state is saved before the views are found.
            if (currentState == STATUS_UI_RECORDER_COMPLETE && timeText != null) {
                outState.putString("currentTime", timeText.getText().toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT) {
            // Pre-increment means -1 shows "00:00", and 65 ticks later the label shows "01:05".
            // Returning true marks every message as handled.
            timeText.setText(formatTime(++seconds));
            handler.sendEmptyMessageDelayed(WHAT, 1000);
        }
        return true;
    }

    private void setPlayingUi(boolean playing) {
        if (playing) {
            playLayout.setBackgroundResource(R.drawable.circle_deepblue_thin_press_bg);
            playText.setTextColor(getResources().getColor(R.color.text_color_pressed));
            playImage.setImageResource(R.drawable.play_pressed);
        } else {
            playLayout.setBackgroundResource(R.drawable.circle_deepblue_thin_bg);
            playText.setTextColor(getResources().getColor(R.color.text_color_normal));
            playImage.setImageResource(R.drawable.play_normal);
        }
    }

    /**
     * 125 seconds gives minute 2 and seconds 5, so "02:05". The 600 s maximum gives "10:00".
     * Minutes are only padded up to two digits.
     */
    private String formatTime(int sec) {
        int seconds = sec % 60;
        int minute = (sec / 60);

        String secondStr = String.valueOf(seconds).length() < 2 ? ("0" + seconds) : String.valueOf(seconds);
        String minuteStr = String.valueOf(minute).length() < 2 ? ("0" + minute) : String.valueOf(minute);

        return minuteStr + ":" + secondStr;
    }

    @Override
    public void onFinish() {
        stopTimer();
        setPlayingUi(false);
        playing = false;
    }
}
