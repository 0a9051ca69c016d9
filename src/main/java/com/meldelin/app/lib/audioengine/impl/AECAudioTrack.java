/*
 * Plays 16 kHz mono 16-bit PCM. Callers' bytes are queued in a RingBuffer, and a consumer thread
 * drains them 320 bytes at a time into an AudioTrack. Before each chunk is played, it is also
 * handed to the native engine as the far-end reference that echo control compares recorded audio
 * against. The constructor creates the noise-suppression and echo modules at this rate, and
 * release() frees them; AECAudioRecord's worker uses these same modules through the shared
 * singleton. mSynObject guards the queue and wakes both the writer blocked in write() and the
 * consumer waiting for data.
 */
package com.meldelin.app.lib.audioengine.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AECAudioTrack {
	private static final String TAG = AECAudioTrack.class.getSimpleName();
	// 音频流类型
	private final static int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	// 采样率，现在能够保证在所有设备上正常运行的采样率为44100，但是其他的采样率（22050, 16000, 11025）在一些设备上也可以正常运行。
	private final static int SAMPLE_RATE = 16000;
	// 设置音频的播放的声道为单声道 CHANNEL_OUT_MONO，CHANNEL_IN_STEREO为双声道
	private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
	// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
	private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	private AudioTrack mAudioPlayer;
	private RingBuffer mRingBuf;
	private ConsumeThread mConsumer;
	/**
	 * The single monitor for mRingBuf: write() waits on it for free space, and the consumer waits
	 * on it for data.
	 */
	private Object mSynObject = new Object();

	public AECAudioTrack() {
		int bufSizeTrack = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
		mAudioPlayer = new AudioTrack(STREAM_TYPE, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufSizeTrack, AudioTrack.MODE_STREAM);
		// The queue holds 100 times the platform minimum track buffer.
		mRingBuf = new RingBuffer(bufSizeTrack * 100);
		mConsumer = new ConsumeThread();

		// These modules are set up at 16000 Hz, matching both this class and AECAudioRecord's
		// default sample rate.
		AudioEngineManager.getInstance().createNsProc(SAMPLE_RATE);
		AudioEngineManager.getInstance().createAecmProc(SAMPLE_RATE);
	}

	/**
	 * 调节双声道
	 * 
	 * @param leftVolume
	 *            左声道音量
	 * @param rightVolume
	 *            右声道音量
	 */
	public void setStereoVolume(float leftVolume, float rightVolume) {
		// 0.0 is silence, and 1.0 is the maximum value, 小于0=静音，大于1=最大值
		mAudioPlayer.setStereoVolume(leftVolume, rightVolume);
	}

	public void play() {
		mAudioPlayer.play();
		// The track starts before the consumer, so the consumer's first write reaches a playing
		// track. A second call while the consumer is alive starts no new thread.
		mConsumer.start();
	}

	/**
	 * 把数据写进缓冲，供播放线程读取播放，缓冲不足时等待
	 * 
	 * @param data
	 * @param offsetInBytes
	 * @param sizeInBytes
	 */
	public void write(byte[] data, int offsetInBytes, int sizeInBytes) {
		try {
			while (true) {
				synchronized (mSynObject) {
					// The write is all-or-nothing: it waits until the full sizeInBytes fits, then
					// wakes the consumer. Bad arguments return at once, and an interrupt ends the
					// wait with nothing queued.
					int ret = mRingBuf.writeData(data, offsetInBytes, sizeInBytes);
					if (ret > 0) {
						mSynObject.notifyAll();
						break;
					} else if (ret == RingBuffer.RESULT_INSUFFICIENT) {
						mSynObject.wait();
					} else {
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		mAudioPlayer.stop();
		mConsumer.stop();
	}

	public void release() {
		mAudioPlayer.release();
		// Both native modules are freed along with the track, so recording that uses them should
		// be stopped first.
		AudioEngineManager.getInstance().releaseNsProc();
		AudioEngineManager.getInstance().releaseAecmProc();
	}

	private class ConsumeThread implements Runnable {
		private Thread mThread;
		private boolean mIsRunning;

		public ConsumeThread() {
		}

		public void start() {
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(this, "AECAudioTrack");
				mIsRunning = true;
				mThread.start();
			}
		}

		public void stop() {
			synchronized (mSynObject) {
				// The flag is cleared under the lock and then all waiters are woken. This keeps
				// the consumer from entering a wait just after the stop signal has gone out.
				mIsRunning = false;
				mSynObject.notifyAll();
			}
		}

		@Override
		public void run() {
			// 320 bytes is 160 16-bit samples, the same 10 ms frame that AECAudioRecord produces
			// at 16 kHz.
			byte[] data = new byte[320];
			try {
				while (mIsRunning) {
					int from = -1;
					synchronized (mSynObject) {
						from = mRingBuf.readData(data, 0, data.length);
						// The mIsRunning check keeps the consumer from starting a fresh wait after
						// a stop; in that case the loop condition ends the thread.
						if (from == RingBuffer.RESULT_INSUFFICIENT && mIsRunning) {
							mSynObject.wait();
						} else if (from > 0) {
							// Wakes a write() caller that was waiting for the space this read just
							// freed.
							mSynObject.notifyAll();
						}
					}

					if (from > 0) {
						// 输入远端语音
						short[] dataInShort = PrimitiveTypeUtils.byteArray2ShortArrayLEndian(data);
						// Conversion and playback run outside the lock, so writers are not blocked
						// while the AudioTrack write takes time.
						AudioEngineManager.getInstance().bufferFarend(dataInShort, dataInShort.length);

						// 播放解码后的音频数据
						mAudioPlayer.write(data, 0, data.length);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
