package calbelia.family.voice;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.mofind.android.base.L;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 SpeexRecorder 录下的语音文件（PCM 8000Hz、单声道、16位、小端）。
 * 在后台线程播放；播放期间语音图标动画在转，播完（或被下一条语音打断）后停在最后一帧。
 * 同一时间只播放一条语音。
 */
public class SpeexPlayer {

	private static final String TAG = "SpeexPlayer";

	private static SpeexPlayer current;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean playing = false;
	private AnimationDrawable animation;

	public SpeexPlayer() {
	}

	/**
	 * 开始播放（立即返回）
	 */
	public void startPlay(final String fileName, AnimationDrawable anim) {
		synchronized (SpeexPlayer.class) {
			if (current != null) {
				current.stopPlay();
			}
			current = this;
		}
		animation = anim;
		playing = true;
		if (animation != null) {
			animation.setOneShot(false);
			animation.start();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(fileName);
				finished();
			}
		}, TAG).start();
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	private void play(String fileName) {
		int minBuffer = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int bufferSize = Math.max(minBuffer, 4096);
		AudioTrack track = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(fileName));
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED) {
				L.e(TAG, "AudioTrack not initialized");
				return;
			}
			track.play();
			byte[] buf = new byte[bufferSize];
			int pending = 0;
			int n;
			while (playing && (n = in.read(buf, pending, buf.length - pending)) != -1) {
				int total = pending + n;
				// 只写完整的 16 位采样，剩下的一个字节留到下次
				int even = total & ~1;
				if (even > 0) {
					track.write(buf, 0, even);
				}
				pending = total - even;
				if (pending > 0) {
					buf[0] = buf[even];
				}
			}
			if (playing) {
				// 等缓冲中剩余的声音播完
				try {
					track.stop();
				} catch (IllegalStateException e) {
					// ignore
				}
			} else {
				track.pause();
				track.flush();
			}
		} catch (IOException e) {
			L.e(TAG, "play " + fileName, e);
		} catch (RuntimeException e) {
			L.e(TAG, "play " + fileName, e);
		} finally {
			if (track != null) {
				track.release();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private void finished() {
		playing = false;
		synchronized (SpeexPlayer.class) {
			if (current == this) {
				current = null;
			}
		}
		final AnimationDrawable anim = animation;
		if (anim != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					anim.stop();
					if (anim.getNumberOfFrames() > 0) {
						anim.selectDrawable(anim.getNumberOfFrames() - 1);
					}
				}
			});
		}
	}
}
