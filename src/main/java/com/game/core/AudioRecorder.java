package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the player's voice into a file for the game's voice chat.
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";
	private static AudioRecorder instance = null;
	private Activity m_activity;
	private MediaRecorder m_recorder;
	private boolean m_recording = false;

	/**
	 * Made lazily without synchronisation; call from one thread.
	 */
	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		// Must be set before setVolume or getVolume, which reach the audio service through this
		// activity.
		m_activity = activity;
	}

	/**
	 * Prepares a recorder that writes AMR audio at the given sampling rate to the file; true when
	 * it is ready to start.
	 */
	public boolean init(int samplingRate, String filePath) {
		// A recorder left by an earlier init is stopped and released first.
		stop();
		try {
			m_recorder = new MediaRecorder();
			// MediaRecorder needs the source before the format, the format before encoder and
			// file, and all of them before prepare.
			m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			m_recorder.setAudioSamplingRate(samplingRate);
			m_recorder.setOutputFile(filePath);
			m_recorder.prepare();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "init: " + e);
			m_recorder = null;
			return false;
		}
	}

	public boolean start() {
		if (m_recorder == null || m_recording) {
			return false;
		}
		try {
			m_recorder.start();
			m_recording = true;
		} catch (Exception e) {
			Log.e(TAG, "start: " + e);
		}
		// False when start threw; m_recording is set only after start returned.
		return m_recording;
	}

	/**
	 * Ends the recording and releases the recorder; init must run again before the next start.
	 */
	public void stop() {
		if (m_recorder != null) {
			try {
				if (m_recording) {
					// MediaRecorder.stop throws when nothing was recorded yet; the recorder is
					// released either way.
					m_recorder.stop();
				}
			} catch (Exception e) {
				Log.e(TAG, "stop: " + e);
			}
			m_recorder.release();
			m_recorder = null;
		}
		m_recording = false;
	}

	public boolean isRecording() {
		return m_recording;
	}

	public void setVolume(int volume) {
		// Volume runs from 0 to the stream's maximum; flag 0 shows no volume UI.
		getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public int getVolume() {
		return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private AudioManager getAudioManager() {
		return (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
	}
}
