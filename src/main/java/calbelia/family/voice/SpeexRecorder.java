package calbelia.family.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.mofind.android.base.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音线程：从麦克风录音，写到给定的文件。
 * 文件内容为 PCM：8000Hz、单声道、16位有符号、小端（SpeexPlayer 按同样的格式播放）。
 * 用法：new Thread(recorder).start(); setRecording(true) 开始；setRecording(false) 结束后 run() 返回。
 * 录音期间大约每 200ms 向 handler 发一次音量（Message.what，0~100）。
 */
public class SpeexRecorder implements Runnable {

	private static final String TAG = "SpeexRecorder";

	public static final int SAMPLE_RATE = 8000;
	/** 每次读取 20ms 的数据 */
	private static final int FRAME_SIZE = SAMPLE_RATE / 50;
	private static final long VOLUME_INTERVAL = 200;

	private final Object mutex = new Object();
	private final String fileName;
	private final Handler volumeHandler;
	private volatile boolean isRecording = false;
	private volatile boolean stopped = false;

	public SpeexRecorder(String fileName, Handler volumeHandler) {
		this.fileName = fileName;
		this.volumeHandler = volumeHandler;
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			isRecording = recording;
			if (!recording) {
				stopped = true;
			}
			mutex.notifyAll();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public void run() {
		// 等待开始录音（或在开始前就被结束）
		synchronized (mutex) {
			while (!isRecording && !stopped) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (!isRecording) {
			return;
		}
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
			// ignore
		}
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		int bufferSize = Math.max(minBuffer, FRAME_SIZE * 2 * 10);
		AudioRecord recorder = null;
		OutputStream out = null;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				L.e(TAG, "AudioRecord not initialized (RECORD_AUDIO?)");
				return;
			}
			File file = new File(fileName);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(file));
			recorder.startRecording();
			short[] samples = new short[FRAME_SIZE];
			byte[] bytes = new byte[FRAME_SIZE * 2];
			long lastVolume = 0;
			while (isRecording) {
				int n = recorder.read(samples, 0, FRAME_SIZE);
				if (n <= 0) {
					if (n < 0) {
						L.e(TAG, "read error " + n);
						break;
					}
					continue;
				}
				for (int i = 0; i < n; i++) {
					bytes[2 * i] = (byte) (samples[i] & 0xff);
					bytes[2 * i + 1] = (byte) ((samples[i] >> 8) & 0xff);
				}
				out.write(bytes, 0, n * 2);
				long now = System.currentTimeMillis();
				if (volumeHandler != null && now - lastVolume >= VOLUME_INTERVAL) {
					lastVolume = now;
					volumeHandler.sendEmptyMessage(getVolume(samples, n));
				}
			}
			out.flush();
		} catch (IOException e) {
			L.e(TAG, "write " + fileName, e);
		} catch (RuntimeException e) {
			L.e(TAG, "record", e);
		} finally {
			if (recorder != null) {
				try {
					if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder.stop();
					}
				} catch (IllegalStateException e) {
					// ignore
				}
				recorder.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			isRecording = false;
		}
	}

	/**
	 * 音量 0~100：均方根的分贝值（满幅约 90dB）换算到 0~100
	 */
	static int getVolume(short[] samples, int n) {
		if (n <= 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) samples[i] * samples[i];
		}
		double mean = sum / n;
		if (mean < 1) {
			return 0;
		}
		double db = 10 * Math.log10(mean);
		int volume = (int) (db * 100 / 90.3);
		return Math.max(0, Math.min(100, volume));
	}
}
