/*
 * Runs as a consumer thread that passes queued frames to SoftwareSnapshot one at a time, with the
 * same queue, lock and enableUse handshake as DecodeTask. Unlike DecodeTask, it keeps every queued
 * frame, and an exception from decode leaves run() through the outer catch. The snapshot is closed
 * only when the loop ends because isRunning is false.
 */
package com.meldelin.app.ivycamera.p2p;

import com.meldelin.app.ivycamera.codec.SoftwareSnapshot;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class SnapshotTask implements Runnable {
	private static final String TAG = SnapshotTask.class.getSimpleName();
	/**
	 * These two flags are shared between the worker thread and the callers.
	 */
	private boolean isRunning = false;
	private boolean enableUse = true;
	private Object lock = new Object();
	private SoftwareSnapshot mSnapshot;
	private Queue<byte[]> data;

	public SnapshotTask(SoftwareSnapshot snapShot) {
		mSnapshot = snapShot;
		data = new ArrayBlockingQueue<byte[]>(P2PHelper.Common.DECODE_MAX_QUEUE_SIE);
	}

	public boolean isEnableUse() {
		return enableUse;
	}

	public void close() {
		isRunning = false;
		enableUse = true;
		notifyWork();
	}

	public void notifyWork(byte[] mVideoBuf, boolean isSync) {
		if (isSync) {
			decode(mVideoBuf);
			return;
		}
		boolean b = data.offer(mVideoBuf);
		if (!b) {
			LogUtil.w(TAG, "SnapshotTask offer queue fail.");
		}
		notifyWork();
	}

	/** 唤醒线程工作 */
	private void notifyWork() {
		synchronized (lock) {
			// Here the idle check is made while holding the lock, so it is ordered with the
			// worker's own update of enableUse.
			if (!enableUse) {
				return;
			}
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
						// A frame queued between the outer check and taking the lock is caught
						// here, so the thread does not wait while there is work.
						if (data.isEmpty()) {
							LogUtil.d(TAG, "Task wait.");
							enableUse = true;
							lock.wait();
						}
					}
					continue;
				}
				LogUtil.d(TAG, "Task working.");
				enableUse = false;

				// 处理视频数据
				byte[] mVideoBuf = data.poll();
				decode(mVideoBuf);
			}
			mSnapshot.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 处理画面数据 */
	private void decode(byte[] mVideoBuf) {
		mSnapshot.decode(mVideoBuf);
	}
}
