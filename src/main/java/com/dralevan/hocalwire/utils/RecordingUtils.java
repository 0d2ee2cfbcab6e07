package com.dralevan.hocalwire.utils;

import android.media.MediaRecorder;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.file.FileUtil;

import java.io.File;

/**
 * Records audio from the microphone into a file in the app's local folder. One recording runs at
 * a time: getRecording starts it, getRecordingPath stops it and gives the file.
 */
public class RecordingUtils {
	private static final String TAG = "RecordingUtils";

	private static MediaRecorder recorder = null;
	private static String recordingPath = null;

	/**
	 * Starts recording into a new file with the given extension (e.g. ".mp4": MPEG-4 with AAC
	 * audio). A recording still running is stopped first.
	 *
	 * @return true when the recording started
	 */
	public static synchronized boolean getRecording(String extension) {
		// A recording still running is stopped and kept on disk, but its path is dropped here.
		if (recorder != null) {
			stopRecorder();
		}
		File file = FileUtil.getLocalFile("recording_" + System.currentTimeMillis() + extension);
		// The path is set before starting, so the failure branch can delete the file. It goes back
		// to null when starting fails.
		recordingPath = file.getAbsolutePath();
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			// The file is made up front, so a folder that cannot be written fails here.
			file.createNewFile();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start. Any other order throws IllegalStateException.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(recordingPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recorder = mediaRecorder;
			Logger.info(TAG, "Recording started: " + recordingPath);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
			// Releasing frees the microphone for other recorders.
			mediaRecorder.release();
			file.delete();
			recordingPath = null;
			return false;
		}
	}

	/**
	 * Stops the running recording.
	 *
	 * @return the path of the recorded file, or null when nothing was recorded
	 */
	public static synchronized String getRecordingPath() {
		stopRecorder();
		// The path stays until the next recording. A second call returns the same path, or null if
		// stopping failed.
		return recordingPath;
	}

	private static void stopRecorder() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no audio was captured; the file is then of no use
			Logger.error(TAG, e);
			if (recordingPath != null) {
				new File(recordingPath).delete();
			}
			recordingPath = null;
		}
		// Released even when stop threw, so the microphone is always given back.
		recorder.release();
		recorder = null;
	}
}
