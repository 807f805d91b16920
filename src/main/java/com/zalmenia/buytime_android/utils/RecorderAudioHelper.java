/*
 * Records microphone audio to one fixed AMR file on external storage and plays it back, keeping
 * all recorder, player and timing state in static fields. startRecorderAudio must be followed by
 * stopRecorderAudio; the stop call computes the duration that getAudioDuration formats. Playback
 * reuses or creates a MediaPlayer and frees it when the track ends or stopPlayAudio is called.
 * setPlayCompletion must be called before any playback finishes, because the completion callback
 * calls that listener unconditionally.
 */
package com.zalmenia.buytime_android.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RecorderAudioHelper {

	public static final String TAG="RecorderAudioHelper";
	public static final String FILE_NAME="task_recorder_audio.amr";
	private static MediaRecorder mRecorder = null;
	private static MediaPlayer mPlayer = null;

	private static long mStartRecorderTime; //开始录音时间
	private static long mAudioDuration; //录音时长
	
	private static MediaPlayCompletionListener mMediaPlayCompletionListener;
	
	public interface MediaPlayCompletionListener{
		public void onCompletion();
	}
	
	public static void startRecorderAudio() {
		// When external storage is not mounted nothing is recorded and the start time stays
		// unchanged.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if (mRecorder == null)
				mRecorder = new MediaRecorder();
			// MediaRecorder requires source, then output format, then encoder, in this order and
			// before prepare().
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //麦克风采集声音信息
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//设置输出格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置声音编码格式
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/buytime");
	        if(!path.exists()){
	              // mkdir creates only the last directory level, which is enough since the
	              // external storage root already exists.
	              path.mkdir();
			}
			// The same fixed path is used every time, so each recording replaces the previous one.
			mRecorder.setOutputFile(getRecorderAudioABSPath());
			try {
				mRecorder.prepare();
				mRecorder.start();
				// Set only after start() succeeds, so a failed prepare leaves the earlier start
				// time in place.
				mStartRecorderTime=System.currentTimeMillis();
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());
			} catch (IOException e) {
				System.out.print(e.getMessage());
			}
		}
	}

	public static void stopRecorderAudio() {
		if (mRecorder != null) {
			// stop() throws when the recorder never started or took no audio yet; the recorder is
			// still released, and the unusable output file removed.
			try {
			mRecorder.stop();
			} catch (RuntimeException e) {
				delAudioFile();
			}
			mRecorder.release();
			// Measured from the last successful start, so it is computed even when stop() failed.
			mAudioDuration=System.currentTimeMillis()-mStartRecorderTime;//录音时间
			mRecorder = null;
		}
	}

	public static void playAudio() {
		if (mPlayer == null)
			mPlayer = new MediaPlayer();
		try {
			// reset() returns a reused player to its idle state so a new data source can be set.
			mPlayer.reset();
			mPlayer.setDataSource(getRecorderAudioABSPath());
			mPlayer.prepare();
			mPlayer.start();
			
			// On completion the app listener is notified first, then the player is released and
			// cleared so the next playAudio creates a new one.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayCompletionListener.onCompletion();
					mPlayer.release();
					mPlayer=null;
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPlayAudio() {
		if (mPlayer != null) {
			// stop() before release() ends playback before the native player is freed.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	public static String getRecorderAudioABSPath(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory()+"/buytime/"+FILE_NAME;
		}else{
			// When storage is not mounted there is no usable path, so file checks and recording on
			// it find nothing.
			return "";
		}
    }
	
	/**
	 * 返回录音持续时间
	 * @return
	 */
	public static String getAudioDuration(){
		
		// Example: 125400 ms gives 125 s, minute 2, scends 5, so "2分5秒"; 45000 ms gives minute 0,
		// so "45秒".
		long duration=mAudioDuration/1000;
		long minute=duration/60;
		long scends=duration%60;
		if(minute>0){
			return minute+"分"+scends+"秒";
		}else{
			return duration+"秒";
		}
		
	}
	
	/**
	 * 删除已存在的录音文件
	 * @return
	 */
	public static int delAudioFile(){
		File audio = new File(getRecorderAudioABSPath());
		if(audio.exists()){
			boolean isDel=audio.delete();
			if(isDel){
				return 1;//删除成功
			}else{
				return 2;//删除失败
			}
		}else{
			return 3;//文件不存在
		}
		
	}
	
	/**
	 * 判断录音文件是否存在
	 * @return
	 */
	public static boolean recorderAudioIsExists(){
		File audio = new File(getRecorderAudioABSPath());
		// Logs whether the file exists before returning the same check.
		Log.i(TAG, audio.exists()+"");
		return audio.exists();
	}
	
	/**
	 * 播放完成监听
	 * @param playCompletionListener
	 */
	public static void setPlayCompletion(MediaPlayCompletionListener playCompletionListener){
		
		mMediaPlayCompletionListener=playCompletionListener;
	}

}
