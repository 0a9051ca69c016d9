/*
 * Collects per-second RTP packet counters and turns them into 30-second loss and receive totals, a
 * quality level and a loss rate. Producer threads bump atomic counters through the incr methods. A
 * daemon thread started by startListener wakes about once a second, logs a summary and calls
 * updateAndClear, which drains the counters into bounded timestamped queues and recomputes the
 * window sums read by getStatistic and getLostPackageRate. A broadcast receiver decides whether
 * the summary also goes to the debug overlay, and per-packet trace lines go to a log file when log
 * writing is enabled.
 */
package com.meldelin.app.ivycamera.util.debug;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.RTPUtils;
import com.meldelin.creative.library.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RTPPackageStatics {
	private static final String TAG = RTPPackageStatics.class.getSimpleName();

	// 丢包/校验错误包统计队列
	private Queue<IReceiverCount> receiverCountList;
	// 接收包统计队列
	private Queue<IReceiverCount> recvPackageCountList;

	private boolean isDebug = false;
	private boolean isDebugLogEnable;
	/**
	 * Stays -1 until setP2pMode is called; the summary labels 0 as P2P, 2 as Lan and any other
	 * value as Relay.
	 */
	private byte p2pMode = -1;

	/** 统计周期（单位：毫秒） */
	private static final long COUNT_PERIOD = 1000;
	/**
	 * Volatile so the listener thread sees stopListener clear it.
	 */
	private volatile boolean isRunning = false;

	private long lastStatisticTimestamp = System.currentTimeMillis();
	private long logFlushTimestamp = System.currentTimeMillis();

	/**
	 * Client arrival time and device timestamp of the previous packet, used by receiverPakcage for
	 * gap diffs; the client value starts at construction time.
	 */
	private long clientReceiverTimestamp = -1;
	private long serverSenderTimestamp = -1;

	/**
	 * Listener thread; its constructor registers the debug-mode receiver, and the thread
	 * unregisters it when its loop ends.
	 */
	class ReceiverCountThread extends Thread {
		private BroadcastReceiver receiver;

		public ReceiverCountThread(){
			setDebugModeChangeListener();
		}

		private void setDebugModeChangeListener() {
			IntentFilter filter = new IntentFilter(GlobalConstants.DebugConstant.ACTION_DEBUG_MODE_CHANGE);
			receiver = new DebugModeChangeReceiver() {
				@Override
				protected void debugModeChange(boolean isDebug) { // 根据DEBUG模式变化创建或销毁调试视频显示信息窗口
					// Turning debug off closes the overlay; turning it on lets the next loop pass
					// post to it.
					RTPPackageStatics.this.isDebug = isDebug;
					if (!isDebug) {
						DebugWindowsUtil.debugClose();
					}
				}
			};
			IPCApplication.getInstance().registerReceiver(receiver, filter);
		}

		@Override
		public void run() {
			// The loop also ends when startListener has replaced the outer receiver field with a
			// newer thread, so a stop followed by a quick start leaves one loop running.
			while (isRunning && RTPPackageStatics.this.receiver == this) {
				if (isDebugLogEnable) {
					String line = new StringBuilder("errCount: ")
							.append(errCount)
							.append(", invalidCountSummary: ")
							.append(invalidCountSummary)
							.append(", level: ")
							.append(getStatistic().getLevel())
							.append(", lostPackageRate: ")
							.append(getLostPackageRate())
							.append('%')
							.append(", p2pMode: ")
							.append(p2pMode)
							.append(p2pMode == 0 ? "(P2P)" : (2 == p2pMode ? "(Lan)" : "(Relay)"))
							.append(",speed: ")
							.append(Math.round(speed / 1024.0f))
							.append("KB/S")
							.toString();

					LogUtil.d(TAG, "Statics#1, " + line);
					if (isDebug) {
						DebugWindowsUtil.debugMsg(new StringBuilder(line)
								.append("【仅Debug时运行】")
								.toString());
					}
				}

				updateAndClear();

				// With a fixed one-second sleep, the loop exits within about a second after
				// stopListener.
				SystemClock.sleep(1000);
			}
			// Here receiver is this thread's BroadcastReceiver field, not the outer thread field.
			if(receiver != null){
				IPCApplication.getInstance().unregisterReceiver(receiver);
			}
		}
	}

	// --------------------------------------------------------------------

	public byte getP2pMode() {
		return p2pMode;
	}

	public void setP2pMode(byte p2pMode) {
		LogUtil.d(TAG, "setP2pMode: " + p2pMode);
		this.p2pMode = p2pMode;
	}

	private static RTPPackageStatics inst = new RTPPackageStatics();
	public static RTPPackageStatics getInstance() {
		return inst;
	}

	private RTPPackageStatics() {
		// With COUNT_PERIOD at 1000 this gives 30 * 1 * 2.2 = 66 slots for loss and error entries,
		// up to two per second over 30 seconds, and 30 * 1.1 = 33 slots for receive entries.
		float receiverQueueSize         = 30 * COUNT_PERIOD / 1000f * 2.2f;
		float recvPackageQueueSize         = 30 * COUNT_PERIOD / 1000f * 1.1f;
		LogUtil.d(TAG, "Receiver queue size: " + (receiverQueueSize));
		LogUtil.d(TAG, "Receiver rece queue size: " + (recvPackageQueueSize));

		receiverCountList 		= new ArrayBlockingQueue<IReceiverCount>(Math.round(receiverQueueSize));
		recvPackageCountList 		= new ArrayBlockingQueue<IReceiverCount>(Math.round(recvPackageQueueSize));
		clientReceiverTimestamp = System.currentTimeMillis();
		// Read once here, so later log-level changes do not switch the summaries on or off.
		isDebugLogEnable = LogUtil.getLogLevel() <= Log.DEBUG;
	}

	private AtomicInteger loseCount = new AtomicInteger(0);
	private AtomicInteger errCount = new AtomicInteger(0);
	private AtomicInteger recvCount = new AtomicInteger(0);   // 所有接收包
	private AtomicInteger invalidCountSummary = new AtomicInteger(0);
	private AtomicInteger totalRecvCount = new AtomicInteger(0);

	public void incrLostCount() {
		loseCount.incrementAndGet();
	}

	public void incrLostCount(int newCount) {
		loseCount.addAndGet(newCount);
	}

	public void incrErrCount() {
		errCount.incrementAndGet();
	}

	public void incrErrCount(int newCount) {
		errCount.addAndGet(newCount);
	}

	public void incrRecvCount() {
		recvCount.incrementAndGet();
	}

	public void incrRecvCount(int newCount) {
		recvCount.addAndGet(newCount);
	}

	public void startListener() {
		// Keeps a second call from starting another thread while one is running.
		if(!isRunning) {
			isRunning = true;
			receiver = new ReceiverCountThread();
			receiver.setDaemon(true);
			receiver.setName("Thread-listener-RTP");
			receiver.start();
		}
	}

	private volatile ReceiverCountThread receiver;
	public void stopListener() {
		if(isRunning){
			// The thread sees this on its next check; the updateAndClear here folds any pending
			// counts into the queues on the calling thread.
			isRunning = false;
			updateAndClear();
			receiverCountList.clear();
		}

		// Closes the trace log; recordLog reopens it in append mode on the next write.
		if (output != null) {
			try {
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			output = null;
		}
	}

	/**
	 * Lost, error and received counts each become one timestamped entry, and only when positive;
	 * lost and error entries share one queue.
	 */
	private void updateAndClear() {
		// Counters are read and reset together on every call, whether or not the window sums are
		// recomputed.
		int lose = loseCount.getAndSet(0);
		int err = errCount.getAndSet(0);
		int recv = recvCount.getAndSet(0);
		if (lose > 0) {
			IReceiverCount.ErrorReceiverCount c = new IReceiverCount.ErrorReceiverCount(lose, System.currentTimeMillis());
			// While the queue is full its head, the oldest entry, is dropped until the new entry
			// fits.
			while (!receiverCountList.offer(c)) {
				receiverCountList.poll(); // Throw last;
			}
		}
		if (err > 0) {
			IReceiverCount.ErrorReceiverCount c = new IReceiverCount.ErrorReceiverCount(err, System.currentTimeMillis());
			while (!receiverCountList.offer(c)) {
				receiverCountList.poll(); // Throw last;
			}
		}
		if (recv > 0) { // 接收包统计
			IReceiverCount.ErrorReceiverCount c = new IReceiverCount.ErrorReceiverCount(recv, System.currentTimeMillis());
			while (!recvPackageCountList.offer(c)) {
				recvPackageCountList.poll(); // Throw last;
			}
		}

		// 30S Statics
		if(System.currentTimeMillis() - lastStatisticTimestamp >= COUNT_PERIOD) {
			if (isDebugLogEnable) {
				LogUtil.d(TAG, "record#1 : " + receiverCountList.size() + ", N: " + ReceiverStatistic.STATISTIC_PERIOD);
			}

			// Window sums are recomputed at most once per COUNT_PERIOD, measured from
			// lastStatisticTimestamp, which is reset after each recompute.
			int tmpVal = 0;
			if (!receiverCountList.isEmpty()) {
				while (true) {
					if (receiverCountList.isEmpty()) {
						break;
					}
					long timeDiff = System.currentTimeMillis() - receiverCountList.peek().getTimestamp();
					if (isDebugLogEnable) {
						LogUtil.d(TAG, "record#2 , timeDiff: " + timeDiff + ", t: " + receiverCountList.peek().getCount());
					}
					// Entries are appended in time order, so once the head is younger than
					// STATISTIC_PERIOD all the rest are too and are summed. Example: entries 35 s,
					// 10 s and 2 s old with counts 5, 3 and 4 drop the first and sum to 7.
					if (timeDiff >= ReceiverStatistic.STATISTIC_PERIOD) { // 找到最早的数据
						IReceiverCount skip = receiverCountList.poll();
						if (isDebugLogEnable) {
							LogUtil.d(TAG, "record#2@1 , timeDiff: " + timeDiff + ", skip: " + skip.getCount());
						}
					} else {
						if (isDebugLogEnable) {
							LogUtil.d(TAG, "record#3 : " + receiverCountList.size() + ", period: " + ReceiverStatistic.STATISTIC_PERIOD);
						}
						for (IReceiverCount count : receiverCountList) {
							tmpVal += count.getCount();
						}
						invalidCountSummary.set(tmpVal);
						break;
					}
				}
			} else {
				// With no entries the invalid sum resets to 0, which parse maps to the good level.
				invalidCountSummary.set(0);
			}

			// 统计所有接收包数量
			int tmpRecvCount = 0;
			// Same pruning and summing as above, for the received-packet queue that feeds
			// getLostPackageRate.
			if (!recvPackageCountList.isEmpty()) {
				while (true) {
					if (recvPackageCountList.isEmpty()) {
						break;
					}
					long timeDiff = System.currentTimeMillis() - recvPackageCountList.peek().getTimestamp();
					if (timeDiff >= ReceiverStatistic.STATISTIC_PERIOD) { // 找到最早的数据
						IReceiverCount skip = recvPackageCountList.poll();
					} else {
						for (IReceiverCount count : recvPackageCountList) {
							tmpRecvCount += count.getCount();
						}
						totalRecvCount.set(tmpRecvCount);;
						break;
					}
				}
			} else {
				totalRecvCount.set(0);
			}

			lastStatisticTimestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Maps the 30-second invalid-packet sum to a quality level through ReceiverStatistic.parse.
	 */
	public ReceiverStatistic getStatistic(){
		return ReceiverStatistic.parse(invalidCountSummary.get());
	}

	public int getLostPackageRate() {
		// Returns 100 when nothing was received in the window; otherwise it gives the integer
		// percent of invalid over invalid plus received, e.g. 10 invalid and 90 received give 1000
		// / 100 = 10.
		return totalRecvCount.get() == 0 ? 100 : invalidCountSummary.get() * 100 / (invalidCountSummary.get() + totalRecvCount.get());
	}


	private BufferedOutputStream output;

	/**
	 * Opens HOME_DIR/logs/statistic.log for append on first use and flushes at most about every 3
	 * seconds, so recent lines can wait in the buffer until then or until stopListener.
	 */
	private void recordLog(String line) {
		if (output == null) {
			String path = new StringBuilder(IPCApplication.HOME_DIR).append("/logs/statistic.log").toString();
			try {
				File f = new File(path);
				if (!f.isFile()) {
					f.createNewFile();
				}
				output = new BufferedOutputStream(new FileOutputStream(f, true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			output.write(line.getBytes());
			if (System.currentTimeMillis() - logFlushTimestamp > 3000) {
				output.flush();
				logFlushTimestamp = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int speed;

	/**
	 * Used only in the summary line, divided by 1024 and rounded, as KB/S.
	 */
	public void updateSpeed(int speed) {
		this.speed = speed;
	}

	public void receiverPakcage(byte[] mVideoBuf) {
		// Does nothing unless log writing is enabled.
		if (LogUtil.isWriteEnable()) {
			// RTP timestamp divided by 1000 and rounded.
			long t = Math.round(RTPUtils.getTimestamp(mVideoBuf) / 1000.0);
			StringBuilder sb = new StringBuilder(100);
			long diffClient = System.currentTimeMillis() - clientReceiverTimestamp;
			// Tags the line by the gap since the previous packet: over 500 ms, over 200 ms, or
			// shorter; gaps over 500 ms are also logged as warnings.
			if (diffClient > 500) {
				sb.append(", Statics#500, Sequence: ");
			} else if (diffClient > 200) {
				sb.append(", Statics#0200, Sequence: ");
			} else {
				sb.append(", Statics#2, Sequence: ");
			}
			sb.append(RTPUtils.getSequence(mVideoBuf));
			sb.append(", Timestamp: ").append(t);
			sb.append(", Time-diff-timestamp: ").append(System.currentTimeMillis() - t);
			sb.append(", Time-diff-package(client): ").append(diffClient);
			sb.append(", Time-diff-package(device): ").append(t - serverSenderTimestamp);
			// Stored after the diffs are taken, so the next packet measures against this one.
			clientReceiverTimestamp = System.currentTimeMillis();
			serverSenderTimestamp = t;

			sb.append(", NaluSeq: ").append(RTPUtils.getNaluSeq(mVideoBuf));

			if(isDebugLogEnable){
				if (diffClient > 500){
					LogUtil.w(TAG, sb.toString());
				} else{
					LogUtil.d(TAG, sb.toString());
				}
			}

			// Prefixes the current wall-clock time and ends the line before it is written to the
			// file.
			sb.insert(0, System.currentTimeMillis());
			sb.append('\n');

			recordLog(sb.toString());
		}
	}
}
