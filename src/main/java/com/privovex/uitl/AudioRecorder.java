package com.privovex.uitl;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Environment;

/**
 * 录音：new AudioRecorder("voice") 录到 外部存储/my/voice.amr（AMR 格式）。
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		path = new File(Environment.getExternalStorageDirectory(), "my/" + name + ".amr").getAbsolutePath();
	}

	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时 stop 会失败，文件无效
			throw new IOException(e.getMessage());
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/** 当前音量（最大振幅 0-32767），没有在录音时为 0 */
	public double getAmplitude() {
		MediaRecorder r = recorder; // 计时线程调用，可能正好被 stop
		try {
			return r == null ? 0 : r.getMaxAmplitude();
		} catch (IllegalStateException e) {
			return 0;
		}
	}
}
