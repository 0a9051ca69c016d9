/*
 * Parses received RTP packets and inserts them into a VideoJitterBuffer, either on the caller's
 * thread or on a worker thread that drains a queue of up to 1000 packets. Each packet is copied
 * into an entity taken from the jitter buffer, its sequence, timestamp, NALU sequence and slice
 * type are read by RTPUtils, and the count that addEntity returns is posted to the main handler.
 * The constructor registers a receiver for the release-resource broadcast, which calls close. run
 * unregisters that receiver on exit, so it is unregistered only if run was started.
 */
package com.meldelin.app.ivycamera.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.entity.RTPPackEntity;
import com.meldelin.app.ivycamera.entity.ReceiverPackEntity;
import com.meldelin.app.ivycamera.util.RTPUtils;
import com.meldelin.app.ivycamera.util.VideoJitterBuffer;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 解析收到的RTP包并放入jitterbuffer.
 */
public class SortBufferTask implements Runnable {
	private static final String TAG = SortBufferTask.class.getSimpleName();

	/** play thread is runing */
	private volatile boolean isRunning = false;

	/** the jitterbuffer play thread is usable */
	private volatile boolean enableUse = true;

	/** the lock of jitterbuffer thread */
	private Object lock = new Object();

	/** the mVideoPlayCount of jitterbuffer play thread */
	private long mVideoPlayCount = 0;

	/** jitterbuffer */
	private VideoJitterBuffer mVideoJitterBuffer;

	/** 回调数据到主线程使用 */
	private Handler mMainHandler;

	/** queue the h264 RTP package */
	private Queue<ReceiverPackEntity> data;

	private PlayStatusChangeReceiver mPlayStatusChangeReceiver;
	private IntentFilter mIntentFilter;

	/**
	 * 构造函数.
	 * 
	 * @param mMainHandler
	 *            回调数据到主线程使用
	 * @param mVideoJitterBuffer
	 *            JitterBuffer
	 */
	public SortBufferTask(Handler mMainHandler,
			VideoJitterBuffer mVideoJitterBuffer) {
		this.mMainHandler = mMainHandler;
		this.mVideoJitterBuffer = mVideoJitterBuffer;
		data = new ArrayBlockingQueue<ReceiverPackEntity>(1000);
		// Registered on construction; unregistered only in run's finally block.
		initPlayStatusChangeReceiver();

	}

	/**
	 * 判断jitterbuffer线程是否能被使用.
	 * 
	 * @return true–是,false–否
	 */
	public boolean isEnableUse() {
		return enableUse;
	}

	/**
	 * 关闭线程.
	 */
	public void close() {
		// The jitter buffer is closed before the loop stops.
		mVideoJitterBuffer.closeJitterBuffer();
		isRunning = false;
		enableUse = true;
		notifyWork();
	}

	/**
	 * 唤醒线程,将数据包放入jitterbuffer.
	 * 
	 * @param mVideoBuf
	 *            收到的数据包
	 * @param isSync
	 *            是否在当前线程同步处理
	 */

	public void notifyWork(ReceiverPackEntity mVideoBuf, boolean isSync) {
		if (isSync) {
			sort(mVideoBuf);
		} else {
			// When the queue is full, the packet is dropped and only a warning is logged.
			boolean b = data.offer(mVideoBuf);
			if (!b) {
				LogUtil.w(TAG, "SortBufferTask offer queue fail.");
			}
			notifyWork();
		}
	}

	/**
	 * 唤醒线程.
	 */
	private void notifyWork() {
		// While the worker is draining, enableUse is false and no notify is needed, because it
		// polls again without waiting.
		if (enableUse) {
			synchronized (lock) {
				LogUtil.d(TAG, "Task notify.");
				lock.notify();
			}
		}
	}

	/** @see java.lang.Runnable#run() */
	@Override
	public void run() {
		isRunning = true;
		try {
			while (isRunning) {
				if (data.isEmpty()) {
					synchronized (lock) {
						LogUtil.d(TAG, "Task wait.");
						enableUse = true;
						// Re-checked under the lock so a packet offered, or a close made, after
						// the first check is not waited past.
						if (data.isEmpty() && isRunning) {
							lock.wait();
						}
					}
				} else {
					LogUtil.d(TAG, "Task working.");
					enableUse = false;
					sort(data.poll());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the loop ended by close or by an exception.
			MyApplication.getInstance().unregisterReceiver(
					mPlayStatusChangeReceiver);
			LogUtil.i(TAG, "unregister success");
		}

	}

	private void sort(ReceiverPackEntity mVideoBuf) {
		// The entity is taken from the jitter buffer and flagged in use before being filled.
		RTPPackEntity mPackEntity = mVideoJitterBuffer.getPackEntity();
		mPackEntity.isCanUse = false;

		// Copies len bytes; rtpPack must hold at least len bytes or arraycopy throws.
		System.arraycopy(mVideoBuf.mVideoBuf, 0, mPackEntity.rtpPack, 0,
				mVideoBuf.len);
		mPackEntity.packLen = mVideoBuf.len;
		mPackEntity.sequence = RTPUtils.getSequence(mPackEntity.rtpPack);
		mPackEntity.timestamp = RTPUtils.getTimestamp(mPackEntity.rtpPack);

		mPackEntity.recvTime = RTPUtils.getTimeInMicro();
		mPackEntity.naluSequence = RTPUtils.getNaluSeq(mPackEntity.rtpPack);
		mPackEntity.sliceType = RTPUtils.getSliceType(mPackEntity.rtpPack);
		mVideoPlayCount = mVideoJitterBuffer.addEntity(mPackEntity);
		// The main handler receives what = 11, arg1 = arg2 = 0, and the count as a Long in obj.
		sendMessage(11, Long.valueOf(mVideoPlayCount));
	}

	private void sendMessage(int what, Object object) {
		sendMessage(what, 0, 0, object);
	}

	private void sendMessage(int what, int arg1, int arg2, Object object) {
		Message msg = mMainHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = object;
		mMainHandler.sendMessage(msg);
	}

	private void initPlayStatusChangeReceiver() {
		mIntentFilter = new IntentFilter();
		mIntentFilter
				.addAction("com.meldelin.app.ivycamera.player.releaseresource");
		mPlayStatusChangeReceiver = new PlayStatusChangeReceiver();
		MyApplication.getInstance().registerReceiver(
				mPlayStatusChangeReceiver, mIntentFilter);
	}

	private class PlayStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this one action is registered, and the check repeats it before calling close.
			if ("com.meldelin.app.ivycamera.player.releaseresource"
					.equals(intent.getAction())) {
				LogUtil.e(TAG, "receive ACTION_RELEASE_RESOURCE");
				close();
			}
		}
	}
}
