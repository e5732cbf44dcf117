/*
 * Wraps one MediaRecorder and one MediaPlayer that share a single file path: audio is recorded
 * into that file and later played back from it. The constructor clamps the caller's audio
 * settings, and startRecording applies them before it starts capturing. The listeners are expected
 * to be set before any recording or playback begins. After release() both fields are null, and no
 * other method may be called.
 */
package com.obravex.h5.plugin.impl.recorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.obravex.common.log.LiteLogger;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    public interface PlayoffFinished {
        void onFinish();
    }
    /**
     * Stored in seconds and converted to milliseconds only when it is handed to the recorder.
     */
    private int maxDuration; //最大录音时间
    private String filePath;
    private PlayoffFinished finishedListener;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private int sampleRate;    // 采样率
    private int numberOfChannels; //通道数
    private int bitsPerSample;  //每次采样大小
    private String format;  //输出格式

    /**
     * The clamping works as follows: bits 12 stays 12 after the range step and becomes 12 - 4 = 8,
     * and bits 40 becomes 32. A channel count of 0 becomes 1 and 5 becomes 2. A duration of 0 or
     * 700 becomes 600.
     */
    public MediaUtils(String path, int bits, int rate, int number, int duration, String f) {
        filePath = path;
        //   conver bits to 8,16,24,32
        bits = bits < 8 ? 8 :(bits > 32 ? 32 : bits);
        bits = bits - bits % 8;   //   bits must be 8,16,24,32
        bitsPerSample = bits;
        sampleRate = rate;
        number = number < 1 ? 1 : number > 2 ? 2:number;  //   conver number to 1,2
        numberOfChannels = number;
        duration = (duration > 0 && duration <= 600) ? duration : 600;
        maxDuration = duration;
        format = f;
        recorder = new MediaRecorder();
        player = new MediaPlayer();
        // Resetting the player on completion returns it to the idle state, so a later
        // startPlayback can set the data source again. The activity's onFinish is told afterwards.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                if (finishedListener != null) {
                    finishedListener.onFinish();
                }
            }
        });
    }

    public void setFinishedListener(PlayoffFinished listener) {
        finishedListener = listener;
    }

    public void setRecorderInfoListener(MediaRecorder.OnInfoListener listener) {
        if( recorder != null)
            recorder.setOnInfoListener(listener);
    }

    /**
     * Deletes and recreates the file so that each recording starts empty. A failure to create it
     * surfaces as an IOException, which the caller maps to code 21.
     */
    private void prepareRecorder() throws java.io.IOException {
        File  recordFile = new File(filePath);
        if( recordFile.exists())
            recordFile.delete();
        recordFile.createNewFile();
        LiteLogger.info("MediaUtils", "mSampleRate:"+sampleRate +",mNumberOfChannel:"+numberOfChannels+
                ",mDuration:"+maxDuration+"");
        // MediaRecorder requires this order: the source, then the output format, then the encoder
        // and the output file, and prepare last.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioChannels(numberOfChannels);
        // With the defaults 8000 Hz, 16 bits and 1 channel, the bit rate is 8000*16*1 = 128000.
        recorder.setAudioEncodingBitRate(sampleRate*bitsPerSample*numberOfChannels);
        recorder.setMaxDuration(maxDuration*1000);
        recorder.prepare();
    }

    // 23: started, 21: prepare failed, 22: start failed
    public int startRecording() {
        try {
            prepareRecorder();
            recorder.start();
            return 23;
        } catch (IOException e) {
            LiteLogger.info("cdinfo", "prepared failed");
            e.printStackTrace();
            recorder.reset();
            return 21;
        }  catch(RuntimeException e) {
            LiteLogger.info("MediaUtils", "start failed");
            e.printStackTrace();
            recorder.reset();
            return 22;
        }
    }

    public void resetRecorder() {
        recorder.reset();
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
        player = null;
        recorder = null;
    }

    /**
     * Only an IOException is caught here. On failure the player is reset to idle so that a later
     * attempt can call setDataSource again.
     */
    public boolean startPlayback() {
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LiteLogger.info("MediaUtils", "play prepare failed");
            player.reset();
            return false;
        }
    }

    public void resetPlayer() {
        player.reset();
    }
}
