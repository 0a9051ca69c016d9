package com.meldelin.app.ivycamera.p2p;

import com.meldelin.app.ivycamera.codec.Decoder;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class DecodeTask implements Runnable {
	private static final String TAG = DecodeTask.class.getSimpleName();
	private volatile boolean isRunning = false;
	private volatile boolean enableUse = true;
	private Object lock = new Object();
	private Decoder mDecoder;
	private Queue<byte[]> data;

	public DecodeTask(Decoder decoder) {
		// Runs as a consumer thread that decodes queued video frames in arrival order.
		// notifyWork(buf, false) queues a frame and wakes the thread; with isSync true, the frame
		// is decoded on the caller's thread instead. enableUse is true while the thread is idle,
		// so a notify is sent only then. close() stops the loop, and the decoder is closed when
		// run() returns.
		mDecoder = decoder;
		data = new ArrayBlockingQueue<byte[]>(P2PHelper.Common.DECODE_MAX_QUEUE_SIE);
	}

	public boolean isEnableUse() {
		return enableUse;
	}

	public void close() {
		isRunning = false;
		enableUse = true;
		// Forces enableUse true so the notify can wake a waiting run loop, which then sees
		// isRunning false and exits.
		notifyWork();
	}

	public void notifyWork(byte[] mVideoBuf, boolean isSync) {
		if (isSync) {
			decode(mVideoBuf);
			return;
		}
		boolean b = data.offer(mVideoBuf);
		if (!b) {
			LogUtil.w(TAG, "DecodeTask offer queue fail.");
		}
		notifyWork();
	}

	/** 唤醒线程工作 */
	private void notifyWork() {
		if (!enableUse) {
			return;
		}
		synchronized (lock) {
			LogUtil.d(TAG, "Task notify.");
			// 唤醒线程，使其工作
			lock.notify();
		}
	}

	@Override
	public void run() {
		isRunning = true;
		try {
			while (isRunning) {
				if (data.isEmpty()) {
					synchronized (lock) {
						LogUtil.d(TAG, "Task wait.");
						enableUse = true;
						// The second check under the lock keeps the thread from sleeping after a
						// frame or close() has slipped in.
						if (data.isEmpty() && isRunning) {
							lock.wait();
						}
					}
					continue;
				}
				LogUtil.d(TAG, "Task working.");
				enableUse = false;

				LogUtil.i(TAG, "data.size = " + data.size());
				// A backlog of more than 60 frames is dropped whole, so the display catches up
				// rather than falling further behind.
				if (data.size() > 60) {
					data.clear();
					continue;
				}

				// 处理视频数据
				byte[] mVideoBuf = data.poll();
				try {
					decode(mVideoBuf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDecoder.closeDecoder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 处理画面数据 */
	private void decode(byte[] mVideoBuf) {
		mDecoder.decodeAndDisplay(mVideoBuf);
	}
}
