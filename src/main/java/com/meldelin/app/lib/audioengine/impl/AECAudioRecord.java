/*
 * Captures 16 kHz mono 16-bit microphone audio on a worker thread and passes each 10 ms frame
 * through noise suppression and then echo control in the native AudioEngineManager singleton. The
 * processed frames are queued as little-endian bytes in a RingBuffer that read() drains.
 * mSynObject guards the ring buffer and serves as the single monitor: the worker notifies it after
 * every write, readers wait on it, and stop() notifies it so that waiting readers can fail out.
 * Callers construct the object, call startRecording, read repeatedly, and then call stop and
 * release.
 */
package com.meldelin.app.lib.audioengine.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AECAudioRecord {
	private static final String TAG = AECAudioRecord.class.getSimpleName();
	// 音频源：音频输入-麦克风
	private final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	// 采样率
	// 44100是目前的标准，但是某些设备仍然支持22050，16000，11025
	private int mSampleRate = 16000;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
	private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord mAudioRecorder;
	/**
	 * Filled only by the worker and drained only by read(), both inside mSynObject, because
	 * RingBuffer has no locking of its own.
	 */
	private RingBuffer mRingBuf;
	private ProduceThread mProducer;
	private Object mSynObject = new Object();

	public AECAudioRecord() {
		// The AudioRecord gets only the platform minimum buffer, while the queue holds 200 times
		// that amount, so slow readers lose frames only once that backlog is full.
		int bufSizeInBytes = AudioRecord.getMinBufferSize(mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
		mAudioRecorder = new AudioRecord(AUDIO_SOURCE, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, bufSizeInBytes);
		mRingBuf = new RingBuffer(bufSizeInBytes * 200);
		mProducer = new ProduceThread();
	}

	public void startRecording() {
		mAudioRecorder.startRecording();
		// The recorder starts before the worker, so the worker's first blocking read has a running
		// source. A second call while the worker is still alive starts no new thread.
		mProducer.start();
	}

	// 读音频数据
	public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		// Blocks until sizeInBytes bytes are queued, then returns that count. Returns -1 on bad
		// arguments, when interrupted, or when recording has stopped before enough data is queued.
		int ret = -1;
		try {
			while (true) {
				synchronized (mSynObject) {
					ret = mRingBuf.readData(audioData, offsetInBytes, sizeInBytes);
					if (ret == RingBuffer.RESULT_INSUFFICIENT) {
						// While mThread is null, startRecording has not run yet, so readers keep
						// waiting rather than failing. A shortfall returns -1 only after a worker
						// existed and its running flag has been cleared.
						if (mProducer.mThread != null && !mProducer.mIsRunning) {
							ret = -1;
							break;
						}
						// Waiting releases the lock so the worker can write. The wait ends after
						// the worker's next frame or a stop() call, and the loop then retries the
						// full read.
						mSynObject.wait();
					} else if (ret > 0) {
						break;
					} else {
						ret = -1;
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	public void stop() {
		mAudioRecorder.stop();
		// This clears the running flag and wakes waiting readers. The worker leaves its loop after
		// the current iteration ends.
		mProducer.stop();
	}

	public void release() {
		// Frees only the AudioRecord; the worker thread and queued data are not touched here.
		mAudioRecorder.release();
	}

	private class ProduceThread implements Runnable {
		private Thread mThread;
		/**
		 * Volatile because the worker checks it on every loop without the lock, while start and
		 * stop set it from other threads.
		 */
		private volatile boolean mIsRunning;

		public ProduceThread() {
		}

		public void start() {
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(this, "AECAudioRecord");
				mIsRunning = true;
				mThread.start();
			}
		}

		public void stop() {
			mIsRunning = false;
			synchronized (mSynObject) {
				mSynObject.notifyAll();
			}
		}

		@Override
		public void run() {
			// Every work buffer holds one 10 ms frame: 16000 / 100 = 160 samples, which packs to
			// 320 bytes.
			short[] inDataShort = new short[mSampleRate / 100];
			short[] nsDataShort = new short[mSampleRate / 100];
			short[] outDataShort = new short[mSampleRate / 100];

			float[] inDataFloat = new float[mSampleRate / 100];
			float[] nsDataFloat = new float[mSampleRate / 100];
			byte[] outDataByte = new byte[inDataShort.length * 2];

			while (mIsRunning) {
				// A short or failed read drops that frame and loops again, so only whole
				// 160-sample frames are processed.
				if (mAudioRecorder.read(inDataShort, 0, inDataShort.length) != inDataShort.length) {
					continue;
				}

				// 对录制出来的音频数据进行噪声抑制和回声消除
				PrimitiveTypeUtils.shortArray2FloatArray(inDataShort, inDataFloat); // 需要把short[]转为float[]再送去做nsProc
				AudioEngineManager.getInstance().nsProc(inDataFloat, nsDataFloat);
				PrimitiveTypeUtils.floatArray2ShortArray(nsDataFloat, nsDataShort); // 需要把float[]转为short[]再送去做aecmProc
				// The echo stage gets the raw frame as the noisy near end and the noise-suppressed
				// frame as the clean near end, and writes its output into outDataShort.
				AudioEngineManager.getInstance().aecmProc(inDataShort, nsDataShort, outDataShort, mSampleRate / 100);

				// 处理完噪声数据后再写进缓冲里面
				outDataByte = PrimitiveTypeUtils.shortArray2ByteArrayLEndian(outDataShort);
				synchronized (mSynObject) {
					int ret = mRingBuf.writeData(outDataByte, 0, outDataByte.length);
					// When the queue lacks room, the whole frame is dropped after the log line; it
					// is not retried.
					if (ret == RingBuffer.RESULT_INSUFFICIENT) {
						Log.e(TAG, "insufficient space to write");
					}
					// Wakes any read() caller waiting on the monitor so it can retry the queue.
					mSynObject.notifyAll();
				}
			}
		}
	}
}
