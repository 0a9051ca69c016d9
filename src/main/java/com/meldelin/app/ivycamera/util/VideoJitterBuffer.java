/*
 * Reorders incoming RTP video packets, turns them into H.264 NAL units and hands them to a
 * background decode task, with optional audio playback and MP4 recording alongside. On the
 * packet-entity path, enqueueData places each packet in a circular array at its sequence offset
 * from mBaseSequence and parks packets that are too far ahead in a sorted wait set. addEntity then
 * drains the oldest slots through dequeueData, which patches gaps with restoreMissingData, and
 * flushBuffer drains everything at the end. The raw-buffer addEntity path skips the ring: it takes
 * units that are already assembled, plus a trailing audio chunk, and uses per-frame sequence
 * numbers to drop frames after a loss until a frame at a suitable position arrives. The ring depth
 * grows or shrinks one slot at a time from measured jitter, and the two addEntity overloads and
 * resetBuffer synchronize on the instance.
 */
package com.meldelin.app.ivycamera.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.codec.Decoder;
import com.meldelin.app.ivycamera.codec.HardwareDecoder;
import com.meldelin.app.ivycamera.codec.SoftwareDecoder2;
import com.meldelin.app.ivycamera.entity.RTPPackEntity;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.p2p.DecodeTask;
import com.meldelin.app.ivycamera.player.audio.AudioManagerFactory;
import com.meldelin.app.ivycamera.player.audio.IAudioPlayer;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.lib.ffmpeg.impl.FfmpegManager;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * 抖动缓冲区
 */
public class VideoJitterBuffer {

	private static final String TAG = VideoJitterBuffer.class.getSimpleName();
	
	/**
	 * Replaced in the constructor by the configured frame rate, then used as the wrap modulus of
	 * frame sequence numbers in addEntity(byte[], int) and getLostFrameType, and as the divisor in
	 * calcRecordTime.
	 */
	private int FRAME_RATE = 16; 
	
	// 抖动因子
	private static final float JITTER_FACTOR = 0.3f;
	
	// 前一次缓冲区大小因子
	private static final float DEPTH_FACTOR = 0.7f;
	
	// 用于判断缓冲区大小的计数器
	private static final int INCREASE_COUNT_MAX = 20;
	/**
	 * Jitter samples that point the same way must arrive this many times in a row before the depth
	 * changes by one slot; a sample pointing the other way resets the opposite counter, and a
	 * sample equal to the depth leaves both counters alone.
	 */
	private static final int DECREASE_COUNT_MAX = 20;
	
	// 缓冲区的大小
	private int mDepth = 0;

	// 缓冲区队列数据
	private RTPPackEntity[] mBuffer;

	// 队列数据标记数组
	private byte[] mFlagArray;
	
	// 抖动缓冲区的容量
	private int mRankCount = 0;

	// 首包的标记
	private boolean mIsFirstPack = true;
	
	// 首包的时戳、序列号和接收时间
	private long mBaseTimestamp;
	/**
	 * Sequence number expected at mDequeueIndex; a packet's slot is found from its offset to this
	 * value, it rises by one on each dequeue, and gap recovery may jump it forward.
	 */
	private long mBaseSequence;
	private long mBaseRecvTime;
	
	// 当前包的时戳和接收时间
	private long mTimestamp;
	/**
	 * Set from each packet stored in a slot and read only by the jitter calculation that follows.
	 */
	private long mRecvTime;
	
	// 计数器
	private int mIncreaseCount = 0;
	private int mDecreaseCount = 0;
	
	// 等待集合
	private TreeSet<RTPPackEntity> mWaitSet;
	
	// 等待集合中的最小序列号
	private long mWaitMinSeq = 0;
	
	// 出队数据索引
	private int mDequeueIndex = 0;
	
	// 上一次出队数据
	private RTPPackEntity mLastDequeueData;
	
	// 已播放的长度
	private long mPlayedCount = 0;
	
	// 是否丢包
	private boolean mIslosedPack = false;
	
	// 丢帧标记
	private boolean mLoseFlag = true;
	
	// NALU 信息
	private int[] mNaluInfo = new int[3];
	
	// NALU 数据
	private byte[] naluBuf = new byte[150000];
	
	// 当前NALU的序列号
	private int mCurrentNaluSeq = -1;
	
	// 当前RTP包的扩展序列号
	private long mCurrentRTPPackSeq = 0;
	
	// 是否首个I帧
	private boolean mIsFirstIDR = true;
	
	// 丢失帧类型
	private int mLostFrameType = 5;
	
	/**
	 * One-element out array filled by RTP2H264Pack with the current packet's RTP sequence,
	 * remembered in mCurrentRTPPackSeq so the next loss check can compare it.
	 */
	private long[] mRTPPackInfo = new long[1];
	
	// 视频压缩数据
	private byte[] mVideoBuf = new byte[300000];
	private int mVideoLen = 0;
	
	// 音频压缩数据
	private byte[] mAudioBuf = new byte[2048];
	/**
	 * Length of the audio bytes split off the most recent video packet, with 0 meaning none;
	 * playAudioFrame and recordAudioFrame read it, so they must run after addEntity has set it for
	 * the same packet.
	 */
	private int mAudioLen = 0;
	
	/**
	 * Set by resetLoseFlag and cleared by renewResolutionFlag; while it is true, addEntity(byte[],
	 * int) returns before forwarding any unit.
	 */
	private boolean mSetResolutionFlag = false;
	
	private static final int FRAME_TYPE_NO_LOST = 0;
	private static final int FRAME_TYPE_1_REF_4 = 1;
	private static final int FRAME_TYPE_1_REF_2 = 2;
	private static final int FRAME_TYPE_2 = 3;
	private static final int FRAME_TYPE_4 = 4;
	/**
	 * The frame types are ordered by severity: getLostFrameType keeps the largest value among the
	 * lost positions, and the larger the value, the fewer positions are allowed to restart
	 * playback in addEntity.
	 */
	private static final int FRAME_TYPE_I = 5;
	
	/**
	 * 解码器
	 */
	private Decoder mDecoder;
	
	/** The file helper. */
	private FileHelper mFileHelper;

	/** 最小的音视频文件保存大小 */
	static final long MIN_RECORD_SIZE = 100 * 1024;
	
	/**
	 * Receives the status messages sent by recovery, recording and flushing; it is used without a
	 * null check, so the constructor needs a non-null handler.
	 */
	private Handler mHandler;
	private boolean isRecording = false;
	private boolean isStartRecord;
	
	/**
	 * Decode worker fed through notifyWork; resetBuffer closes it and starts a new one on the same
	 * decoder.
	 */
	private DecodeTask task;	
	/**
	 * 
	 * @param depth
	 *            缓冲区容量大小
	 */
	public VideoJitterBuffer(int depth,
			SurfaceHolder surfaceHolder,
			Handler handler) {
		super();
		
		// Depth, mBuffer and mFlagArray must always have the same length, because every slot index
		// is taken modulo mDepth into both arrays.
		mDepth = depth;
		mBuffer = new RTPPackEntity[depth];
		mFlagArray = new byte[depth];
		mWaitSet = new TreeSet<RTPPackEntity>();
		
		/** 硬解码开关 */
		boolean isHardQuicken = MySharedPreference.getInstance()
				.getBooleanValue("hardware_quicken_switch", false);
		// The function configuration can force hardware decoding even when the stored preference
		// is off.
		if (FunctionConfigManager.getInstance().isHardAcceleration()) {
			isHardQuicken = true;
		}

		FRAME_RATE = FunctionConfigManager.getInstance().getFrameRate();

		/** 判断是否使用硬件加速或者低内存模式 */
		if (!Utils.isEnforceHwDev() && !Utils.isLowMemoryDev()) {
			// The preference only decides on devices that are neither forced to hardware nor low
			// on memory; all other devices get the hardware decoder.
			if (isHardQuicken) {
				mDecoder = new HardwareDecoder(surfaceHolder.getSurface());
				LogUtil.i(TAG, "create HardwareDecoder");
			} else {
				// The software decoder is a shared instance created at 1920 by 1080.
				mDecoder = SoftwareDecoder2.getInstance(surfaceHolder, 1920, 1080);
				LogUtil.i(TAG, "create SoftwareDecoder");
			}
			mIsFirstIDR = true;
		} else {
			mDecoder = new HardwareDecoder(surfaceHolder.getSurface());
			LogUtil.i(TAG, "create HardwareDecoder");
		}
				
		mHandler = handler;
		// The task runs on a pool thread, so decoding happens off the caller's thread; every
		// forwarded unit reaches it through notifyWork.
		task = new DecodeTask(mDecoder);
		ThreadUtil.getInstance().execute(task);
		
		mAudioPlayer = AudioManagerFactory.createAudioPlayer();
		isSync = false;
		// mIsCanUse gates addEntity(RTPPackEntity) through checkStatus until closeJitterBuffer
		// clears it.
		mIsCanUse = true;
		
		/** 初始化文件读写工具 */
		mFileHelper = new FileHelper();
		LogUtil.i(TAG, "VideoJitterBuffer mIsCanUse = " + mIsCanUse);
	}
	
	/**
	 * Lifts the block set by resetLoseFlag so addEntity(byte[], int) forwards frames again, and
	 * clears the decoder's own resolution flag.
	 */
	public void renewResolutionFlag() {
		mSetResolutionFlag = false;
		mDecoder.resetResolutionFlag();
	}
	
	/**
	 * Drops the ring arrays and the wait set and closes the decode task; after this, the
	 * packet-entity addEntity returns 0 through checkStatus.
	 */
	public void closeJitterBuffer() {
		mIsCanUse = false;
		LogUtil.i(TAG, "closeJitterBuffer mIsCanUse = " + mIsCanUse);
		mDepth = 0;
		mBuffer = null;
		mFlagArray = null;
		mIsFirstPack = true;
		mWaitSet = null;
		mPlayedCount = 0;
		mRankCount = 0;
		mDequeueIndex = 0;
		mIncreaseCount = 0;
		mDecreaseCount = 0;
		task.close();
	}
	
	/** 已存在的资源列表 */
	private List<RTPPackEntity> mPackList = new ArrayList<RTPPackEntity>();
	
	/**
	 * 获取到可用资源
	 * 
	 * @return the pack entity
	 */
	public RTPPackEntity getPackEntity() {
		// Hands out the first pooled entity whose isCanUse is set, or appends a new one. Entities
		// become reusable once addEntity or flushBuffer has converted their payload, and
		// resetBuffer frees them all.
		synchronized (mPackList) {
			for (RTPPackEntity entity : mPackList) {
				if (entity.isCanUse) {
					return entity;
				}
			}
		}
		
		RTPPackEntity newEntity = new RTPPackEntity();
		mPackList.add(newEntity);
		return newEntity;
	}

	private IAudioPlayer mAudioPlayer;
	
	private boolean isSync;
	
	private boolean mIsCanUse;
	
	private boolean checkStatus() {
		return mIsCanUse;
	}
	
	/**
	 * Returns the running byte count of start-coded units taken from the ring, or 0 once the
	 * buffer is closed.
	 */
	public synchronized long addEntity(RTPPackEntity packEntity) {
		LogUtil.i(TAG, "mIsCanUse = " + mIsCanUse);
		if (checkStatus()) {
			enqueueData(packEntity);
			
			// Draining keeps mRankCount below mDepth, and each dequeueData lowers it by one. For
			// example, depth 5 with six counted packets dequeues twice.
			while (mRankCount >= mDepth) {
				RTPPackEntity mCurDequeueData = dequeueData();
				
				if (mCurDequeueData != null) {
					byte[] usefulData = TranscodeUtils.RTP2H264(
							mCurDequeueData.rtpPack, mCurDequeueData.packLen);
					// The entity goes back to the pool right after conversion, so a later
					// getPackEntity may hand out this same object.
					mCurDequeueData.isCanUse = true;
					// Only units that begin with the 00 00 00 01 start code are examined; byte 4
					// is the NAL header, whose low five bits are the type and whose top bit is the
					// forbidden-zero bit.
					if (usefulData != null && usefulData[0] == 0x00
							&& usefulData[1] == 0x00 && usefulData[2] == 0x00
							&& usefulData[3] == 0x01) {
						
						int naluType = usefulData[4] & 0x1F;
						int forbid_zero = (usefulData[4] & 0x80) >> 7;
						final int length = usefulData.length;
						if (7 == naluType || 8 == naluType || 6 == naluType
								|| 5 == naluType) {
							LogUtil.i(TAG, "addEntity naluType = " + naluType);
						}
						// After a loss, every unit is discarded until a type 7 unit (a sequence
						// parameter set) of 13 or 14 bytes with the forbidden bit clear arrives,
						// and only then does normal forwarding resume.
						if (mIslosedPack) {
							if (7 == naluType && forbid_zero == 0
									&& (14 == length || 13 == length)) {
								task.notifyWork(usefulData, isSync);
								mIslosedPack = false;
							} else {
								LogUtil.i(TAG, "lose this nalu naluType = "
										+ naluType);
							}
						} else {
							// Without a loss, slice types 1 and 5 pass at any length, while types
							// 6, 7 and 8 pass only at the exact lengths listed.
							if (forbid_zero == 0
									&& (1 == naluType
											|| 5 == naluType
											|| (6 == naluType && 9 == length)
											|| (7 == naluType && (14 == length || 13 == length)) || (8 == naluType && 8 == length))) {
								task.notifyWork(usefulData, isSync);
							}
						}
						
						// Counts every start-coded unit, including the ones dropped above.
						mPlayedCount += usefulData.length;
					}
				}
			}
			
			return mPlayedCount;
		} else {
			return 0;
		}
	}
	
	
	/**
	 * Path for packets that RTP2H264Pack reassembles straight into whole units, bypassing the
	 * ring; it returns the running byte count.
	 */
	public synchronized long addEntity(byte[] buffer, int length) {
		// 去掉包头长度
		mPlayedCount += length - 23;
		// Fills mVideoBuf, mNaluInfo and mRTPPackInfo. A negative result is rejected here, zero
		// marks a lost frame, and a positive result is the number of bytes in mVideoBuf.
		int naluLen = TranscodeUtils2.RTP2H264Pack(buffer, length, mVideoBuf, mNaluInfo, mRTPPackInfo);
		int frameType;

		LogUtil.i(TAG, "addEntity result = " + naluLen + ",offset=" + mNaluInfo[2] + ",mAudioLen = " + (naluLen - mNaluInfo[2]) + ", mNaluInfo[1] =  " + mNaluInfo[1]);
		// A negative result changes no loss state.
		if (naluLen < 0) {
			return mPlayedCount;
		} else {
			if (naluLen == 0) {
				/** 表示丢帧 */
				mLoseFlag = true;
				return mPlayedCount;
			} else {
				/**
				 * 如果在连续丢帧的情况下，设置了分辨率，则在设置了分辨率之后的丢帧统一处理为丢一个帧
				 */
				if (mSetResolutionFlag) {
					// Every frame is dropped until renewResolutionFlag clears the flag.
					return mPlayedCount;
				}
				// The value -1 means no frame has been seen since construction, so the first one
				// only records its positions and is not checked for a gap.
				if (-1 == mCurrentNaluSeq) {
					mCurrentNaluSeq = mNaluInfo[1];
					mCurrentRTPPackSeq = mRTPPackInfo[0];
				} else {
					int naluuSeqInterval = 0;
					
					// Frame numbers wrap at FRAME_RATE. For example, at 16 with a previous value
					// of 15 and a current value of 1, the gap is 1+16-15 = 2, so one frame was
					// lost.
					if (mNaluInfo[1] < mCurrentNaluSeq) {
						naluuSeqInterval = mNaluInfo[1] + FRAME_RATE - mCurrentNaluSeq;
					} else {
						naluuSeqInterval = mNaluInfo[1] - mCurrentNaluSeq;
					}
					// A gap above 1 starts loss mode with a severity taken from the skipped
					// positions; a gap of 0 is the same frame again and is dropped without
					// updating the stored positions; a gap of 1 is normal.
					if (naluuSeqInterval > 1) {
						mLoseFlag = true;
						mLostFrameType = getLostFrameType(mCurrentNaluSeq, mNaluInfo[1], mCurrentRTPPackSeq, mRTPPackInfo[0]);
					} else if (0 == naluuSeqInterval) {
						LogUtil.i(TAG, "0 == differ mCurrentNaluSeq = " + mCurrentNaluSeq + " mNaluInfo[1] = " + mNaluInfo[1]);
						return mPlayedCount;
					}
					mCurrentNaluSeq = mNaluInfo[1];
					mCurrentRTPPackSeq = mRTPPackInfo[0];
				}
				
				byte[] usefulData = null;
				// When the offset is positive and below the total, the first mNaluInfo[2] bytes
				// are video and the rest are audio. For example, 5000 bytes with an offset of 4600
				// gives 4600 video bytes and 400 audio bytes.
				if (mNaluInfo[2] > 0 && naluLen > mNaluInfo[2]) {
					LogUtil.d("naluInfo[2]=" + mNaluInfo[2]);
					usefulData = new byte[mNaluInfo[2]];
					System.arraycopy(mVideoBuf, 0, usefulData, 0, mNaluInfo[2]);
					
					mAudioLen = naluLen - mNaluInfo[2];
					// Audio longer than the 2048-byte buffer is discarded by zeroing the length
					// instead of being copied.
					if (mAudioLen > mAudioBuf.length) {
						LogUtil.i(TAG, "audio length out of range mAudioLen = " + mAudioLen);
						mAudioLen = 0;
					} else {
						System.arraycopy(mVideoBuf, mNaluInfo[2], mAudioBuf, 0, mAudioLen);
					}
				} else {
					// The length is reset here so that the play and record helpers do not repeat
					// the previous packet's audio.
					usefulData = new byte[naluLen];
					System.arraycopy(mVideoBuf, 0, usefulData, 0, naluLen);
					mAudioLen = 0;
				}
				
				/**
				 * 兼容性解码队列添加数据
				 */
				if (usefulData != null && usefulData[0] == 0x00
						&& usefulData[1] == 0x00 && usefulData[2] == 0x00
						&& usefulData[3] == 0x01) {
					
					final int naluType = usefulData[4] & 0x1F;
					final int forbid_zero = (usefulData[4] & 0x80) >> 7;
					final int length1 = usefulData.length;
					LogUtil.i(TAG, "addEntity length = " + length1);
					LogUtil.i(TAG, "addEntity naluType = " + naluType);
					// In loss mode the frame is judged by its position through
					// getFrameType(mCurrentNaluSeq), not by its NAL type.
					if (mLoseFlag) {
						frameType = getFrameType(mCurrentNaluSeq);
						
						switch (mLostFrameType) {
						case FRAME_TYPE_1_REF_4:
							if (5 == frameType || FRAME_TYPE_2 == frameType) {
								mLoseFlag = false;
							}
							break;
							
						case FRAME_TYPE_1_REF_2:
						case FRAME_TYPE_2:
							if (5 == frameType || FRAME_TYPE_4 == frameType) {
								mLoseFlag = false;
							}
							break;
							
						case FRAME_TYPE_4:
						case FRAME_TYPE_I:
							if (5 == frameType) {
								mLoseFlag = false;
								if (mIsFirstIDR) {
									mIsFirstIDR = false;
									Message msg = mHandler.obtainMessage();
									msg.what = 8;
									mHandler.sendMessage(msg);
									mHandler.sendEmptyMessageDelayed(99, 1500);
								}
							}
							break;
							
						default:
							break;
						}
						
						if (!mLoseFlag) {
							task.notifyWork(usefulData, isSync);
							// 恢复为无丢帧类型
							mLostFrameType = 0;
							
							// Audio carried by this packet plays only when its video is forwarded.
							playAudioFrame();
							
							/** 停止录像，则不写入文件 */
							if (isRecording) {
								// Writing starts only at the first forwarded type 7 unit after
								// startRecord, so the file opens on a parameter set; after that,
								// every forwarded unit is written as stream 0 and its audio as
								// stream 1.
								if (isStartRecord) {
									mFFManager.writeFrame(usefulData, 0);
									
									recordAudioFrame();
									mWriteFrmCount++;
									// The elapsed time comes from the number of video units
									// written and is sent as the object of message 91.
									final String timeStr = calcRecordTime(mWriteFrmCount, FRAME_RATE);
									Message msg = mHandler.obtainMessage();
									msg.what = 91;
									msg.obj = timeStr;
									mHandler.sendMessage(msg);
									
								} else if (7 == naluType) {
									isStartRecord = true;
									mFFManager.writeFrame(usefulData, 0);
									
									recordAudioFrame();
									mWriteFrmCount++;
									final String timeStr = calcRecordTime(mWriteFrmCount, FRAME_RATE);
									Message msg = mHandler.obtainMessage();
									msg.what = 91;
									msg.obj = timeStr;
									mHandler.sendMessage(msg);
								}
							}
						}
					} else {
						// Outside loss mode, types 1, 5, 6, 7 and 8 pass with the forbidden bit
						// clear and no length checks, unlike the ring path.
						if (forbid_zero == 0 && (1 == naluType
								|| 7 == naluType || 8 == naluType
								|| 6 == naluType || 5 == naluType)) {
							task.notifyWork(usefulData, isSync);
							
							playAudioFrame();
							
							/** 停止录像，则不写入文件 */
							if (isRecording) {
								if (isStartRecord) {
									mFFManager.writeFrame(usefulData, 0);
									
									recordAudioFrame();
									mWriteFrmCount++;
									final String timeStr = calcRecordTime(mWriteFrmCount, FRAME_RATE);
									Message msg = mHandler.obtainMessage();
									msg.what = 91;
									msg.obj = timeStr;
									mHandler.sendMessage(msg);
									
								} else if (7 == naluType) {
									isStartRecord = true;
									mFFManager.writeFrame(usefulData, 0);
									
									recordAudioFrame();
									mWriteFrmCount++;
									final String timeStr = calcRecordTime(mWriteFrmCount, FRAME_RATE);
									Message msg = mHandler.obtainMessage();
									msg.what = 91;
									msg.obj = timeStr;
									mHandler.sendMessage(msg);
								}
							}
						} else {
							LogUtil.i(TAG, "this nalu has error ");
						}
					}
				}
				
				return mPlayedCount;
			}
		}
	}
	
	/**
	 * Reset lose flag.
	 */
	public void resetLoseFlag() {
		mSetResolutionFlag = true;
		mLoseFlag = true;
		mLostFrameType = 5;
	}
	
	/**
	 * Replaces the running byte count that both addEntity overloads return.
	 */
	public void setPlayedCount(long count) {
		mPlayedCount = count;
	}
	
	/**
	 * Restores the first-packet state, so buffering restarts at the next type 7 packet; the depth
	 * keeps its current adapted value. All pooled entities are freed and the decode task is
	 * replaced.
	 */
	public synchronized void resetBuffer() {
		mIsFirstPack = true;
		mIncreaseCount = 0;
		mDecreaseCount = 0;
		mRankCount = 0;
		mDequeueIndex = 0;
		mBaseTimestamp = 0;
		mBaseRecvTime = 0;
		mBaseSequence = 0;
		mIslosedPack = false;
		mLastDequeueData = null;
		mWaitMinSeq = 0;
		mWaitSet.clear();
		for (int i = 0; i < mDepth; i++) {
			mBuffer[i] = null;
			mFlagArray[i] = 0;
		}
		for (int i = 0; i < mPackList.size(); i++) {
			mPackList.get(i).isCanUse = true;
		}
		
		task.close();
		task = new DecodeTask(mDecoder);
		ThreadUtil.getInstance().execute(task);
	}
	
	/**
	 * Drains the ring and the wait set on the caller's thread, reporting progress with message 11
	 * and completion with message 12; it is not synchronized with addEntity.
	 */
	public void flushBuffer() {
		// 先进行1次入队操作 
		enqueueFromSet();
		
		// 当不等待集合为空时
		if (!mWaitSet.isEmpty()) {
			// 获取不等待集合中最后1个数据包的序列号
			long maxWaitSeq = mWaitSet.last().sequence;
			// 重构队列大小，使其能容纳所有数据包
			int newDepth = (int) (maxWaitSeq - mBaseSequence) + 1;
			// The new depth spans from the base sequence to the largest waiting sequence. For
			// example, base 100 with 130 waiting gives 31 slots, and the old ring is unrolled into
			// the front of the new one.
			RTPPackEntity[] newBuffer = new RTPPackEntity[newDepth];
			byte[] newFlagArray = new byte[newDepth];
			// 入队数据迁移至新队列
			for (int i = 0; i < mDepth; i++) {
				// After unrolling, slot i holds sequence mBaseSequence + i, which is what lets
				// waiting packets be placed by their plain offset below.
				newBuffer[i] = 
						mBuffer[(mDequeueIndex + i) % mDepth];
				newFlagArray[i] = 
						mFlagArray[(mDequeueIndex + i) % mDepth];
			}
			
			// 不等待数据迁移至新队列
			while (!mWaitSet.isEmpty()) {
				// 最小序列号数据包出集合
				RTPPackEntity curData = mWaitSet.pollFirst();
				// 最小序列号数据包在新队列中的位置
				int seqOffset = (int) (curData.sequence - mBaseSequence);
				// 检查队列中该位置包头信息
				if (newFlagArray[seqOffset] == 0) {  // 无包头信息
					// 存入队列，并设置包头信息
					newBuffer[seqOffset] = curData;
					// A waiting packet whose slot is already filled is dropped, and the ring copy
					// is kept.
					newFlagArray[seqOffset] = 1;
				} else {
					LogUtil.d(TAG, "flushBuffer() buffer[" + seqOffset + "] has data");
				}
			}
			
			// 更新队列大小、队列引用，重置出队索引
			mBuffer = newBuffer;
			mFlagArray = newFlagArray;
			mDepth = newDepth;
			// Both branches leave a linear array that starts at index 0.
			mDequeueIndex = 0;
		} else {
			// 创建与原队列大小相等的新队列
			RTPPackEntity[] newBuffer = new RTPPackEntity[mDepth];
			byte[] newFlagArray = new byte[mDepth];
			// 克隆所有数据
			for (int i =0; i < mDepth; i++) {
				newBuffer[i] = mBuffer[(mDequeueIndex + i) % mDepth];
				newFlagArray[i] = mFlagArray[(mDequeueIndex + i) % mDepth];
			}
			// 更新队列引用，并重置出队索引
			mBuffer = newBuffer;
			mFlagArray = newFlagArray;
			mDequeueIndex = 0;
		}
		
		// 循环处理队列中的数据包，数据恢复可能移动出队索引
		for (int index = 0; index < mDepth; index = mDequeueIndex) {
			// The loop advances by mDequeueIndex rather than by its own counter, because
			// restoreMissingData can move that index forward past a gap.
			RTPPackEntity curData;
			// 当前位置存有数据包
			if (mFlagArray[mDequeueIndex] == 1) {
				// 直接出队
				curData = mBuffer[mDequeueIndex];
				mBuffer[mDequeueIndex] = null;
				mFlagArray[mDequeueIndex] = 0;
			} else {
				// 丢包标志设为true
				mIslosedPack = true;
				// 统计当前连续丢包数
				int missingCount = countMissingPack();
				// 如果全部都为丢包，则跳出
				if (missingCount == mDepth) {
					// When only empty slots remain, the flush ends.
					break;
				}
				// 数据恢复
				curData = restoreMissingData(missingCount);
			}
			
			// 更新索引、基准值、上次出队数据
			mDequeueIndex++;
			// The base sequence advances in step with the index, as in dequeueData, so the
			// recovery arithmetic stays aligned.
			mBaseSequence++;
			mLastDequeueData = curData;
			
			if (curData != null) {
				byte[] usefulData = TranscodeUtils.RTP2H264(
						curData.rtpPack, curData.packLen);
				curData.isCanUse = true;
				if (usefulData != null && usefulData[0] == 0x00
						&& usefulData[1] == 0x00 && usefulData[2] == 0x00
						&& usefulData[3] == 0x01) {
					
					final int naluType = usefulData[4] & 0x1F;
					final int forbid_zero = (usefulData[4] & 0x80) >> 7;
					final int length = usefulData.length;
					LogUtil.i(TAG, "flushBuffer naluType = " + naluType);
					LogUtil.i(TAG, "flushBuffer forbid_zero = " + forbid_zero);
					if (mIslosedPack) {
						if (7 == naluType && forbid_zero == 0 
								&& (14 == length || 13 == length)) {
							task.notifyWork(usefulData, isSync);
							mIslosedPack = false;
						} else {
							LogUtil.i(TAG, "flushBuffer lose this nalu naluType = " + naluType);
						}
					} else {
						if (forbid_zero == 0
								&& (1 == naluType || 5 == naluType 
								|| (6 == naluType && 9 == length)
								|| (7 == naluType && (14 == length|| 13 == length))
								|| (8 == naluType && 8 == length))) {
							task.notifyWork(usefulData, isSync);
						}
					}
					
					mPlayedCount += usefulData.length;
					
					// The cumulative byte count is sent as the object of message 11 after each
					// start-coded unit, whether or not that unit was forwarded.
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.obj = mPlayedCount;
					mHandler.sendMessage(msg);
				}
			}
			
			// Paces the drain at 50 ms per slot, which blocks the calling thread for the whole
			// flush.
			SystemClock.sleep(50);
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 12;
		mHandler.sendMessage(msg);
	}
	
	FfmpegManager mFFManager;
	private int mWriteFrmCount;
	private MuxingThread mMuxThread;
	private String fileName;
	
	/**
	 * If initMuxer fails, recording stays off. Otherwise a time-stamped .mp4 path is built and
	 * MuxingThread runs startMuxer, and frames are written by addEntity from the next type 7 unit
	 * onward.
	 */
	public void startRecord() {
		isRecording = true;
		isStartRecord = false;
		
		mWriteFrmCount = 0;
		
		mFFManager = FfmpegManager.getInstance();
		
		final int result = mFFManager.initMuxer();
		if (result < 0) {
			Log.e(TAG, "init muxer failed");
			isRecording = false;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
			fileName = GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH + File.separator + sdf.format(new Date()) + ".mp4";
			mMuxThread = new MuxingThread(fileName);
			mMuxThread.start();
		}
		
	}
	
	/**
	 * Set by stopRecord to 1 when the file is kept and -1 when it was too small; MuxingThread
	 * sends it as arg1 of message 94 once startMuxer returns.
	 */
	int recordFlag;
	
	/**
	 * Clears isRecording first so that addEntity stops writing. isFormer deletes the file
	 * outright; otherwise a file under MIN_RECORD_SIZE (102400 bytes) is deleted and false is
	 * returned.
	 */
	public boolean stopRecord(boolean isFormer) {
		boolean ret = true;
		isRecording = false;
		
		mHandler.sendEmptyMessage(95);

		if (isFormer) {
			deleteRecord();
		} else {
			if (mFileHelper.getFileSizeInByte(fileName) < MIN_RECORD_SIZE) {
				LogUtil.e(TAG, "fileName = " + fileName);
				deleteRecord();
				recordFlag = -1;
				ret = false;
			} else {
				recordFlag = 1;
			}
		}
		// Released only now: startMuxer returns on release and its thread reports recordFlag.
		mFFManager.releaseMuxer();
		
		return ret;
	}
	
	/**
	 * Deletes the current fileName on a pool thread after a 10 ms pause, reading the field when
	 * the task runs.
	 */
	public void deleteRecord() {
		ThreadUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFileHelper.deleteFile(fileName);
			}
		});
	}
	
	public void pauseRecord() {
		
	}
	
	public void continueRecord() {
		
	}
	
	public void snapshot() {
		mDecoder.snapshot();
	}
	
	public void setResolution(int width, int height) {
		mDecoder.setResolution(width, height);
	}
	
	/**
	 * 数据入队
	 * 
	 * @param curData
	 *            待压入的数据
	 */
	private void enqueueData(RTPPackEntity curData) {
		// 首包处理
		if (mIsFirstPack) {
			// 先检测是否是首包，不是首包，则直接返回
			if (!isFirstPackage(curData)) {
				// Until a type 7 packet arrives, every packet is discarded without being counted,
				// so buffering always begins at a parameter set.
				return;
			}

			mIsFirstPack = false;
			// The first packet takes slot 0 and sets the base timestamp, receive time and sequence
			// that the jitter and offset calculations measure against.
			mBuffer[0] = curData;
			mFlagArray[0] = 1;
			mBaseTimestamp = curData.timestamp;
			mBaseRecvTime = curData.recvTime;
			mBaseSequence = curData.sequence;
			mRankCount++;
			mDequeueIndex = 0;

			LogUtil.i(TAG, "isFirstPackage()");

		}
		// 非首包
		else {
			// 判断序列号是否超出队列位置范围，若是则存放至等待集合中
			if (curData.sequence - mBaseSequence >= mDepth) {
				// A packet at or beyond the window end waits here. For example, with depth 10 and
				// base 100, sequence 112 has offset 12, which is at least 10, so it waits.
				mWaitSet.add(curData);
				mWaitMinSeq = getWaitMinSeq();
			}
			// 序列号不大于base序列号，被标记为过期包，直接丢弃
			else if (curData.sequence - mBaseSequence <= 0) {
				// A sequence equal to the base counts as stale as well; stale packets are still
				// counted in mRankCount below, so they still drive dequeues.
				LogUtil.i(TAG, "package is small than base package");
			}
			else {
				// 根据序列号字段的值计算出相对于base的偏移量
				int seqOffset = (int) (curData.sequence - mBaseSequence);
				// 根据此偏移量计算在队列中的位置
				int queuePos = (mDequeueIndex + seqOffset) % mDepth;

				// 设置队列数据
				if (mFlagArray[queuePos] == 0) {
					// A duplicate landing on a filled slot is ignored but still counted.
					mBuffer[queuePos] = curData;
					mFlagArray[queuePos] = 1;
					// Jitter is the absolute gap between timestamp advance and arrival advance
					// since the first packet, divided by 1000, and the target is 0.7×depth +
					// 0.3×jitter, rounded. For example, depth 10 with advances of 90000 and 60000
					// gives jitter 30 and a target of 16, so this sample votes to grow.
					mRecvTime = curData.recvTime;
					mTimestamp = curData.timestamp;

					// 计算瞬时抖动
					int mJitter = (int) Math.abs(mTimestamp - mBaseTimestamp
							- (mRecvTime - mBaseRecvTime)) / 1000;
					// 平滑
					int mTempDepth = (int) (DEPTH_FACTOR * mDepth + JITTER_FACTOR
							* mJitter + 0.5f);

					// 根据平滑值，调整队列大小
					if (mTempDepth > mDepth) {
						// Once 20 votes in the same direction have accumulated, the depth changes
						// by one slot and the counter resets inside increaseBuffer or
						// decreaseBuffer.
						mIncreaseCount++;
						mDecreaseCount = 0;
					} else if (mTempDepth < mDepth) {
						mDecreaseCount++;
						mIncreaseCount = 0;
					}

					if (mIncreaseCount == INCREASE_COUNT_MAX) {
						// 扩容
						increaseBuffer();
					} else if (mDecreaseCount == DECREASE_COUNT_MAX) {
						// 缩容
						decreaseBuffer();
					}
				}
			}

			// 入队包的计数
			mRankCount++;
		}

		// 检测等待集合，看是否有数据包可入队
		enqueueFromSet();
	}

	/**
	 * enqueue from set
	 */
	private void enqueueFromSet() {
		// Moves waiting packets whose sequences now fall inside the window into the ring;
		// getWaitMinSeq gives 0 for an empty set, and these packets are not counted again because
		// they were counted on arrival.
		while (mWaitMinSeq >= mBaseSequence
				&& mWaitMinSeq <= mBaseSequence + mDepth - 1) {
			// 最小序列号数据包出集合
			RTPPackEntity curData = mWaitSet.pollFirst();
			// 获取集合中的最小序列号，以备下一次使用
			mWaitMinSeq = getWaitMinSeq();
			
			// 根据序列号字段的值计算出相对于base的偏移量
			int seqOffset = (int) (curData.sequence - mBaseSequence);
			// 根据此偏移量计算在队列中的位置
			int queuePos = (mDequeueIndex + seqOffset) % mDepth;
			
			// 数据包入队列
			if (mFlagArray[queuePos] == 0) {
				// A waiting packet whose slot is already filled has already been removed from the
				// set, so it is dropped.
				mBuffer[queuePos] = curData;
				mFlagArray[queuePos] = 1;
				mRecvTime = curData.recvTime;
				mTimestamp = curData.timestamp;

				// 计算瞬时抖动
				int mJitter = (int) Math.abs(mTimestamp - mBaseTimestamp
						- (mRecvTime - mBaseRecvTime)) / 1000;
				// 平滑
				int mTempDepth = (int) (DEPTH_FACTOR * mDepth + JITTER_FACTOR
						* mJitter + 0.5f);

				// 根据平滑值，调整队列大小
				if (mTempDepth > mDepth) {
					mIncreaseCount++;
					mDecreaseCount = 0;
				} else if (mTempDepth < mDepth) {
					mDecreaseCount++;
					mIncreaseCount = 0;
				}

				if (mIncreaseCount == INCREASE_COUNT_MAX) {
					// 扩容
					increaseBuffer();
				} else if (mDecreaseCount == DECREASE_COUNT_MAX) {
					// 缩容
					decreaseBuffer();
				}
			}
		}
	}

	/**
	 * 检测是否是首包
	 * 
	 * curData
	 *            待检测的数据
	 */
	private boolean isFirstPackage(RTPPackEntity curData) {
		// 获取H264的NALU首字节
		int tempStr = RTPUtils.getSliceType(curData.rtpPack);
		// 首个包的NALU为0x7
		return 7 == tempStr;
	}

	/**
	 * 扩容函数
	 */
	private void increaseBuffer() {
		// 重置扩容计数器
		mIncreaseCount = 0;

		// 创建新队列
		int newDepth = mDepth + 1;
		RTPPackEntity[] newBuffer = new RTPPackEntity[newDepth];
		byte[] newFlagArray = new byte[newDepth];

		// 数据迁移至新队列
		for (int i = 0; i < mDepth; i++) {
			// Unrolls the ring so the old dequeue slot becomes index 0, leaving the new last slot
			// empty. For example, depth 4 with dequeue index 2 keeps the old slots in the order 2,
			// 3, 0, 1.
			newBuffer[i] = mBuffer[(mDequeueIndex + i) % mDepth];
			newFlagArray[i] = mFlagArray[(mDequeueIndex + i) % mDepth];
		}

		// 扩充新队列大小
		mDepth = newDepth;
		// 更新队列引用
		mBuffer = newBuffer;
		mFlagArray = newFlagArray;
		// 重置出队索引
		mDequeueIndex = 0;

		LogUtil.i(TAG, "increaseBuffer mDepth = " + mDepth);
	}

	/**
	 * 缩容函数
	 */
	private void decreaseBuffer() {
		// 重置缩容计数器
		mDecreaseCount = 0;

		// 创建新队列
		int newDepth = mDepth - 1;
		RTPPackEntity[] newBuffer = new RTPPackEntity[newDepth];
		byte[] newFlagArray = new byte[newDepth];

		// 数据迁移至新队列
		for (int i = 0; i < newDepth; i++) {
			// Copies the first newDepth slots in dequeue order. For example, depth 5 with index 3
			// copies the old slots 3, 4, 0 and 1, leaving old slot 2 as the last one.
			newBuffer[i] = mBuffer[(mDequeueIndex + i) % mDepth];
			newFlagArray[i] = mFlagArray[(mDequeueIndex + i) % mDepth];
		}

		// 获取最后一个数据包在队列中的位置
		int lastPos = (mDequeueIndex + mDepth - 1) % mDepth;
		// 存在有效性，则移至等待集合中，否则，直接丢弃
		if (mFlagArray[lastPos] == 1) {
			// A packet in the dropped last slot re-enters the ring later through enqueueFromSet
			// instead of being lost.
			mWaitSet.add(mBuffer[lastPos]);
			// 获取等整集合中的最小Seq
			mWaitMinSeq = getWaitMinSeq();
		}

		// 缩减队列大小
		mDepth = newDepth;
		// 更新队列引用
		mBuffer = newBuffer;
		mFlagArray = newFlagArray;
		// 重置出队索引
		mDequeueIndex = 0;

		LogUtil.i(TAG, "decreaseBuffer mDepth = " + mDepth);
	}

	/**
	 * dequeue data
	 */
	private RTPPackEntity dequeueData() {
		// 保存取出的数据
		RTPPackEntity curData = null;

		// 出队位置存有数据包
		if (mFlagArray[mDequeueIndex] == 1) {
			// 直接取出
			curData = mBuffer[mDequeueIndex];
			// 删除标志
			mBuffer[mDequeueIndex] = null;
			mFlagArray[mDequeueIndex] = 0;
		} else {
			// 标记丢包
			mIslosedPack = true;
			// 计算从当前位置算起的所有丢包的数量
			int missingCount = countMissingPack();
			// 如果丢包数等于当前队列的深度，即全部丢包。那么就直接将等待集合中的第1个数据包取出，
			// 同时还要更新当前的基准序列号
			if (missingCount == mDepth) {
				// With every slot empty, the smallest waiting packet is returned and the base
				// jumps to it, then the increment below moves the base past it; if nothing is
				// waiting, null is returned but the index and base still advance.
				LogUtil.i(TAG, "mMissingCount == mDepth");
				// 保证等待集合不为空
				if (!mWaitSet.isEmpty()) {
					// 取出数据包
					curData = mWaitSet.pollFirst();
					// 同时更新基准序列号
					mBaseSequence = curData.sequence;
				}
			}
			// 否则，对丢包进行恢复
			else {
				// Recovery may move mDequeueIndex and mBaseSequence to the slot just before the
				// next valid packet, and the increments below then step onto it.
				curData = restoreMissingData(missingCount);
			}
		}

		// 更新1次出队索引
		mDequeueIndex = getNextIndex(mDequeueIndex);
		// 更新1次基准序列号
		mBaseSequence++;
		// 设置前1次出队的数据
		mLastDequeueData = curData;
		// 队列数据总数减少1
		mRankCount--;

		return curData;
	}

	/**
	 * count missing pack
	 */
	private int countMissingPack() {
		// 记录连续丢包数
		int missingCount = 0;
		// 出队索引的备份
		int tempIndex = mDequeueIndex;

		// 循环计算丢包数
		for (int i = 0; i < mDepth; i++) {
			// Counts the empty slots starting at the dequeue index up to the first filled one,
			// capped at mDepth. For example, flags 0, 0, 1 from the index give 2.
			if (mFlagArray[tempIndex] == 1) {
				break;
			} else {
				missingCount++;
				tempIndex = getNextIndex(tempIndex);
			}
		}

		return missingCount;
	}

	/**
	 * Fills a gap of missCount empty slots with one packet built from the last dequeued packet,
	 * the next valid one, or both, setting FU-A (type 28) start and end flags so fragment
	 * boundaries stay consistent. It then moves the index and base so that the caller's increment
	 * lands on the right slot. It dereferences mLastDequeueData, so a packet must already have
	 * been dequeued.
	 */
	private RTPPackEntity restoreMissingData(int missCount) {
		// 待恢复的数据
		RTPPackEntity curData = null;
		// 获取在missCount距离后的首个非空数据包
		RTPPackEntity nextValidData = mBuffer[getIndex(mDequeueIndex, missCount)];

		LogUtil.i(TAG, "missCount = " + missCount);

		// 判断nextValidData与mLastDequeueData是否为同一NALU的Slice
		if (mLastDequeueData.naluSequence == nextValidData.naluSequence) {
			// 单一Slice的处理
			LogUtil.i(TAG, "center slice");
			// 等同于最后输出的正确数据，直接复制并在相应位置包头信息
			curData = mLastDequeueData;
			curData.sequence++;
			RTPUtils.setStartFlag(curData.rtpPack, false);
			RTPUtils.setEndFlag(curData.rtpPack, false);
		} else {
			if (mLastDequeueData.sliceType == 28
					&& nextValidData.sliceType == 28) {
				// 获取Slice片段的标志位
				int lastEndFlag = RTPUtils.getEndFlag(mLastDequeueData.rtpPack);
				int nextStartFlag = RTPUtils.getStartFlag(nextValidData.rtpPack);

				// 状态一
				if (lastEndFlag == 0 && nextStartFlag == 0) {
					LogUtil.i(TAG, "slice1-1");
					// 直接复制并在相应位置包头信息
					curData = mLastDequeueData;
					curData.sequence++;
					RTPUtils.setStartFlag(curData.rtpPack, false);
					RTPUtils.setEndFlag(curData.rtpPack, true);

					try {
						// 克隆1个临近的右侧包，并修改至相应包头信息
						RTPPackEntity newData = (RTPPackEntity) nextValidData
								.clone();
						newData.sequence--;
						RTPUtils.setStartFlag(newData.rtpPack, true);
						RTPUtils.setEndFlag(newData.rtpPack, false);

						// 存入队列同时将当前包头信息更新为1
						mBuffer[getIndex(mDequeueIndex, missCount - 1)] = newData;
						mFlagArray[getIndex(mDequeueIndex, missCount - 1)] = 1;

					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount - 2);
					mBaseSequence = nextValidData.sequence - 2;
				}
				// 状态二
				else if (lastEndFlag == 0 && nextStartFlag == 1) {
					LogUtil.i(TAG, "slice1-2");
					// 直接复制并在相应位置包头信息
					curData = mLastDequeueData;
					curData.sequence++;
					RTPUtils.setStartFlag(curData.rtpPack, false);
					RTPUtils.setEndFlag(curData.rtpPack, true);

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount - 1);
					mBaseSequence = nextValidData.sequence - 1;
				}
				// 状态三
				else if (lastEndFlag == 1 && nextStartFlag == 0) {
					LogUtil.i(TAG, "slice1-3");
					try {
						// 克隆一个临近的右侧包，并修改至相应包头信息
						curData = (RTPPackEntity) nextValidData.clone();
						curData.sequence--;
						RTPUtils.setStartFlag(curData.rtpPack, true);
						RTPUtils.setEndFlag(curData.rtpPack, false);

						// 更新出队索引、基准序列号
						mDequeueIndex = getIndex(mDequeueIndex, missCount - 1);
						mBaseSequence = nextValidData.sequence - 1;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				// 状态四
				else if (lastEndFlag == 1 && nextStartFlag == 1) {
					// Both boundaries are already clean, so the next packet is taken directly and
					// its slot is cleared to avoid dequeuing it twice.
					LogUtil.i(TAG, "slice1-4");
					// 直接复制右侧包
					curData = nextValidData;
					// 更新队列中该位置的数据包标志
					mBuffer[getIndex(mDequeueIndex, missCount)] = null;
					mFlagArray[getIndex(mDequeueIndex, missCount)] = 0;

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount);
					mBaseSequence = nextValidData.sequence;
				}
			} else if (mLastDequeueData.sliceType == 28
					&& nextValidData.sliceType < 28) {
				// 获取标志位
				int lastEndFlag = RTPUtils.getEndFlag(mLastDequeueData.rtpPack);
				// 上一个包已经包含结束标志
				if (lastEndFlag == 1) {
					// A completed fragment followed by a single-NAL packet: the next packet is
					// taken as is.
					LogUtil.i(TAG, "slice2-1");
					// 直接复制
					curData = nextValidData;
					// 更新队列中该位置的数据包标志
					mBuffer[getIndex(mDequeueIndex, missCount)] = null;
					mFlagArray[getIndex(mDequeueIndex, missCount)] = 0;

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount);
					mBaseSequence = nextValidData.sequence;
				}
				// 上一个包没有包含结束标志
				else {
					// An open fragment followed by a single-NAL packet: the last packet is closed
					// as an end fragment.
					LogUtil.i(TAG, "slice2-2");
					// 直接复制并在相应前设置包末尾信息
					curData = mLastDequeueData;
					curData.sequence++;
					RTPUtils.setStartFlag(curData.rtpPack, false);
					RTPUtils.setEndFlag(curData.rtpPack, true);

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount - 1);
					mBaseSequence = nextValidData.sequence - 1;
				}
			} else if (mLastDequeueData.sliceType < 28
					&& nextValidData.sliceType == 28) {
				// 获取标志位
				int nextStartFlag = RTPUtils.getStartFlag(nextValidData.rtpPack);
				// 下一个包已经包含开始标志
				if (nextStartFlag == 1) {
					// A single-NAL packet followed by a fragment that starts properly: the next
					// packet is taken as is.
					LogUtil.i(TAG, "slice3-1");
					// 直接复制
					curData = nextValidData;
					// 更新队列中该位置的数据包标志
					mBuffer[getIndex(mDequeueIndex, missCount)] = null;
					mFlagArray[getIndex(mDequeueIndex, missCount)] = 0;

					// 更新出队索引、基准序列号
					mDequeueIndex = getIndex(mDequeueIndex, missCount);
					mBaseSequence = nextValidData.sequence;
				}
				// 下一个包没有包含开始标志
				else {
					// A single-NAL packet followed by a mid-fragment: a clone of the next packet
					// is made into a start fragment.
					LogUtil.i(TAG, "slice3-2");
					// 直接复制并在相应前设置包起始信息
					try {
						// 克隆一个临近的右侧包，并修改至相应包头信息
						curData = (RTPPackEntity) nextValidData.clone();
						curData.sequence--;
						RTPUtils.setStartFlag(curData.rtpPack, true);
						RTPUtils.setEndFlag(curData.rtpPack, false);

						// 更新出队索引、基准序列号
						mDequeueIndex = getIndex(mDequeueIndex, missCount - 1);
						mBaseSequence = nextValidData.sequence - 1;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			} else if (mLastDequeueData.sliceType < 28
					&& nextValidData.sliceType < 28) {
				// Single-NAL packets on both sides need no patching, so the gap is skipped.
				LogUtil.i(TAG, "slice4");
				// 直接赋值
				curData = nextValidData;
				// 更新队列中该位置的数据包标志
				mBuffer[getIndex(mDequeueIndex, missCount)] = null;
				mFlagArray[getIndex(mDequeueIndex, missCount)] = 0;

				// 更新出队索引、基准序列号
				mDequeueIndex = getIndex(mDequeueIndex, missCount);
				mBaseSequence = nextValidData.sequence;
			}
		}
		return curData;
	}

	/**
	 * 获取指定位置的下一个位置
	 * 
	 * curIndex
	 *            当前位置
	 * @return 下一个位置
	 */
	private int getNextIndex(int curIndex) {
		int nextIndex = (curIndex + 1) % mDepth;
		return nextIndex;
	}

	/**
	 * 获取指定位置的偏移
	 * 
	 * curIndex
	 *            当前位置
	 * @param offset
	 *            偏移量
	 * @return 偏移后的位置
	 */
	private int getIndex(int curIndex, int offset) {
		int index = (curIndex + offset) % mDepth;
		return index;
	}

	/**
	 * 获取等待集合中的最小序列号
	 * 
	 * @return 最小序列号
	 */
	private long getWaitMinSeq() {
		// An empty set yields 0, which enqueueFromSet compares against the window.
		return mWaitSet.isEmpty() ? 0 : mWaitSet.first().sequence;
	}

	private int getNaluInterval(int lastNaluType, int currentNaluType) {
		int interval = 0;
		if (currentNaluType < lastNaluType) {
			// Wraps at 256. For example, a previous value of 250 and a current value of 3 give
			// 3+256-250 = 9.
			interval = currentNaluType + 256 - lastNaluType;
		} else {
			interval = currentNaluType - lastNaluType;
		}
		return interval;
	}
	
	/**
	 * Gets the frame type.
	 *
	 * @param destFrameSeq the destination frame seq
	 * @return the frame type
	 */
	private int getFrameType(int destFrameSeq) {
		int ret = -1;

		// Positions follow a cycle of four: 0 is FRAME_TYPE_I only at position 0 and FRAME_TYPE_4
		// elsewhere, 1 is FRAME_TYPE_1_REF_4, 2 is FRAME_TYPE_2, and 3 is FRAME_TYPE_1_REF_2. For
		// example, position 8 gives FRAME_TYPE_4.
		int result = destFrameSeq % 4;
		switch (result) {
		case 0:
			if (0 != destFrameSeq) {
				ret = FRAME_TYPE_4;
			} else {
				ret = FRAME_TYPE_I;
			}
			
			break;
			
		case 1:
			ret = FRAME_TYPE_1_REF_4;
			break;
			
		case 2:
			ret = FRAME_TYPE_2;
			break;
			
		case 3:
			ret = FRAME_TYPE_1_REF_2;
			break;
		}
		return ret;
	}
	
	
	/**
	 * Gets the lost frame type.
	 *
	 * @param lastFrameSeq the lastFrameSeq
	 * @param currentFrameSeq the currentFrameSeq
	 * @param lastRTPSeq the lastRTPSeq
	 * @param currentRTPSeq the currentRTPSeq
	 * @return the lost frame type
	 */
	private int getLostFrameType(int lastFrameSeq, int currentFrameSeq, long lastRTPSeq, long currentRTPSeq) {
		// The RTP difference is only logged; the result is the largest frame type among the
		// positions strictly between the two frames, starting from the current mLostFrameType so
		// that losses in a row keep the worst value.
		final int difference = (int) (currentRTPSeq - lastRTPSeq);
		LogUtil.i(TAG, "getLostFrameType -- lastFrameSeq = " + lastFrameSeq + ", currentFrameSeq = " + currentFrameSeq + ", difference = " + difference);
		int result = mLostFrameType;
		int i;
		
		if (lastFrameSeq < currentFrameSeq) {
			for (i = lastFrameSeq + 1; i < currentFrameSeq; i++) {
				int ret = getFrameType(i);
				if (ret > result) {
					result = ret;
				}
			}
		} else {
			// Wrapped case. For example, at FRAME_RATE 16 with last 14 and current 2, positions
			// 15, 0 and 1 give types 2, 5 and 1, so the result is 5.
			for (i = lastFrameSeq + 1; i < FRAME_RATE; i++) {
				int ret = getFrameType(i);
				if (ret > result) {
					result = ret;
				}
			}
			
			for (i = 0; i < currentFrameSeq; i++) {
				int ret = getFrameType(i);
				if (ret > result) {
					result = ret;
				}
			}
		}
		LogUtil.i(TAG, "getLostFrameType -- lostFrameType = " + result);
		return result;
	}
	
	/**
	 * Does nothing if no audio player was created.
	 */
	public void setAudio(boolean isOpen) {
		if (isOpen) {
			if (mAudioPlayer != null) {
				mAudioPlayer.openSound();
			}
			
		} else {
			if (mAudioPlayer != null) {
				mAudioPlayer.closeSound();
			}
		}
	}
	
	/**
	 * Calc record time.
	 *
	 * @param frame the frame
	 * @param frameRate the frame rate
	 * @return the String
	 */
	private String calcRecordTime(int frame, int frameRate) {
		// Whole seconds come from frames divided by the rate. For example, 1000 frames at 16 gives
		// 62 seconds, formatted as 00:01:02; a rate of 0 would throw ArithmeticException.
		int totalSecs = frame / frameRate;
		int hours = totalSecs / 3600;
		int minutes = (totalSecs - hours * 3600) / 60;
		int secs = totalSecs % 60;

		return String.format("%1$02d:%2$02d:%3$02d", hours, minutes, secs);
	}
	
	/**
	 * Runs startMuxer on its own thread so that startRecord can return while muxing continues
	 * until release.
	 */
	private class MuxingThread implements Runnable {
		private Thread mThread;
		private String mFileName;
		
		public MuxingThread(String fileName) {
			mFileName = fileName;
		}
		
		private void start() {
			// A new thread is started only when none is alive, so repeated calls do not start a
			// second muxer.
			if (null == mThread || !mThread.isAlive()) {
				mThread = new Thread(this);
				mThread.start();
			}
		}
		
		@Override
		public void run() {
			try {
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "startMuxer");
			// Message 96 goes out just before startMuxer. A negative result sends 98; otherwise 94
			// carries the recordFlag that stopRecord set before releasing the muxer.
			mHandler.sendEmptyMessage(96);
			final int result = mFFManager.startMuxer(mFileName, FRAME_RATE);
			Log.e(TAG, "result = " + result);
			if (result < 0) {
				mHandler.sendEmptyMessage(98);
			} else {
				final Message msg = mHandler.obtainMessage();
				msg.what = 94;
				msg.arg1 = recordFlag;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Audio over 800 bytes is treated as two frames, with the first frame's length read from the
	 * buffer by AudioAacUtils. For example, 1000 bytes with a first length of 480 plays 480 bytes
	 * and then 520.
	 */
	private void playAudioFrame() {
		if (mAudioLen > 0) {
			if (mAudioLen > 800) {
				/** 两个音频帧长度 */
				final int totalLen = mAudioLen;
				/** 第一帧长度 */
				final int firstFrameLen = AudioAacUtils.getFrameLength(mAudioBuf);
				/** 第二帧长度 */
				final int secondFrameLen = totalLen - firstFrameLen;
				// If the parsed length does not leave two positive parts, the whole chunk is
				// played as a single frame.
				if (firstFrameLen <= 0 || secondFrameLen <= 0) {
					mAudioPlayer.playAudio(mAudioBuf, 0, mAudioLen);
					return;
				}
				mAudioPlayer.playAudio(mAudioBuf, 0, firstFrameLen);
				mAudioPlayer.playAudio(mAudioBuf, firstFrameLen, secondFrameLen);
			} else {
				mAudioPlayer.playAudio(mAudioBuf, 0, mAudioLen);
			}
		}
	}
	
	/**
	 * Splits the audio the same way as playAudioFrame, but copies each part into a new array of
	 * exact length before writing it as stream 1.
	 */
	private void recordAudioFrame() {
		if (mAudioLen > 0) {
			if (mAudioLen > 800) {
				/** 两个音频帧长度 */
				final int totalLen = mAudioLen;
				/** 第一帧长度 */
				final int firstFrameLen = AudioAacUtils.getFrameLength(mAudioBuf);
				/** 第二帧长度 */
				final int secondFrameLen = totalLen - firstFrameLen;
				if (firstFrameLen <= 0 || secondFrameLen <= 0) {
					byte[] audioStream = new byte[mAudioLen];
					System.arraycopy(mAudioBuf, 0, audioStream, 0, mAudioLen);
					mFFManager.writeFrame(audioStream, 1);
					return;
				}
				byte[] audioFrame1 = new byte[firstFrameLen];
				byte[] audioFrame2 = new byte[secondFrameLen];
				System.arraycopy(mAudioBuf, 0, audioFrame1, 0, firstFrameLen);
				System.arraycopy(mAudioBuf, firstFrameLen, audioFrame2, 0, secondFrameLen);
				mFFManager.writeFrame(audioFrame1, 1);
				mFFManager.writeFrame(audioFrame2, 1);
			} else {
				byte[] audioStream = new byte[mAudioLen];
				System.arraycopy(mAudioBuf, 0, audioStream, 0, mAudioLen);
				mFFManager.writeFrame(audioStream, 1);
			}
		}
	}
	
}
