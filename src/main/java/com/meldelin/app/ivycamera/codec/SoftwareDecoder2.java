/*
 * Decodes H.264 frames in software through an IVideoManager from MediaFactory and hands each
 * decoded picture to a SoftDisplayTask that draws on a SurfaceHolder. It also records raw frames
 * to files, starting each file at an SPS and splitting at a size limit. A single shared instance
 * is kept, with most state in static fields, and getInstance re-runs initDecoder on every call,
 * building a new video manager and display task. Decoded output lands in one shared buffer and is
 * copied into a pooled DisplayEntity before the display task is notified.
 */
package com.meldelin.app.ivycamera.codec;

import android.view.SurfaceHolder;

import com.meldelin.app.ivycamera.entity.DisplayEntity;
import com.meldelin.app.ivycamera.p2p.SoftDisplayTask;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.FileHelper;
import com.meldelin.app.lib.ffmpeg.IVideoManager;
import com.meldelin.app.lib.ffmpeg.impl.MediaFactory;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SoftwareDecoder2 implements Decoder {
	private static final String TAG = SoftwareDecoder2.class.getSimpleName();

	/**
	 * These static fields are shared by every caller of getInstance. mDisplayList is created by
	 * the constructor, which getInstance runs before initDecoder touches the list.
	 */
	private static Decoder mInstance;
	private static IVideoManager mVideoManager;
	private static SurfaceHolder mSurfaceHolder;
	/**
	 * Holds the latest decoded picture; mResolution receives its width and height from decoding.
	 */
	private static byte[] mOutBuffer;
	private static int mResolution[];
	private static boolean mIsCanUse = false;
	private static List<DisplayEntity> mDisplayList;
	private static SoftDisplayTask mDisplayTask;
	/**
	 * Set to 1 by resetResolutionFlag; the next SPS frame then restarts the video manager.
	 */
	private int mResolutionFlag = 0;

	// 录像参数
	private int mRecordFlag;
	private FileHelper mFileHelper;
	private long mStartTime;
	private String mFileName;
	private boolean mSPSFlag;
	private SimpleDateFormat mDateFormat;

	private long mDuration;
	private boolean isSlice;
	private boolean mIsPaused;

	private SoftwareDecoder2() {
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
				Locale.CHINA);
		initDisplayEntityList();
	}

	/**
	 * 获取解码器实例
	 * 
	 * @param holder
	 * @param width
	 *            视频宽度
	 * @param height
	 *            视频高度
	 * @return
	 */
	public static Decoder getInstance(SurfaceHolder holder, int width, int height) {
		// The instance is created only once; later calls reuse it but still reinitialise the
		// decoder below.
		if (mInstance == null) {
			mInstance = new SoftwareDecoder2();
		}

		initDecoder(holder, width, height);
		return mInstance;
	}

	/**
	 * 初始化解码器
	 */
	private static void initDecoder(SurfaceHolder holder, int width, int height) {
		mVideoManager = MediaFactory.createVideoManager();
		mSurfaceHolder = holder;
		// Allocated at 4 bytes per pixel (for example 1280x720 gives 3686400), and
		// reallocated when a later call passes a larger width and height.
		if (mOutBuffer == null || mOutBuffer.length < width * height * 4) {
			mOutBuffer = new byte[width * height * 4];
		}
		// A fresh two-element array that decoding fills with the width and height.
		mResolution = new int[2];
		mVideoManager.init();
		mIsCanUse = true;
		// All entities are marked free again, and a new display task is started on the thread
		// pool.
		resetDisplayEntityList();
		startDisplay();
	}

	@Override
	public void decodeAndDisplay(byte[] src) {
		if (checkStatus()) {
			if (mSurfaceHolder == null) {
				LogUtil.d(TAG, "mSurfaceHolder is null");
				return;
			}
			if (src == null || src.length < 5) {
				return;
			}
			int type = ((int) src[4]) & 0x1f;
			// After a resolution change, the video manager is destroyed and re-initialised at the
			// next SPS (NAL type 7), so decoding restarts from the new stream parameters.
			if (1 == mResolutionFlag && 7 == type) {
				mResolutionFlag = 0;
				mVideoManager.destroy();

				mVideoManager.init();
			}
			// 录像处理
			writeRecord(src);
			// decoding fills mOutBuffer and mResolution; only a positive size is displayed.
			int size = mVideoManager.decoding(src, src.length, mOutBuffer,
					mResolution);
			if (size > 0) {
				setAndEnqueueEntity(mOutBuffer, mResolution);
			}
		}
	}

	@Override
	public void closeDecoder() {
		// Marking the decoder unusable first makes decodeAndDisplay return early; an open
		// recording is closed without the size check or rename that stopRecord does.
		mIsCanUse = false;
		stopDisplay();
		mVideoManager.destroy();
		mVideoManager = null;

		if (mFileHelper != null) {
			mFileHelper.closeFileOutput();
			mFileHelper = null;
		}
	}

	@Override
	public int setResolution(int width, int height) {
		return 0;
	}

	/**
	 * 截图
	 */
	@Override
	public void snapshot() {
		mDisplayTask.snapshot();
	}

	@Override
	public void startRecord() {
		mFileName = GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH
				+ File.separator + mDateFormat.format(new Date()) + ".h264";
		mFileHelper = new FileHelper(mFileName);
		mRecordFlag = 1;
		mSPSFlag = false;
		mStartTime = getTimeInSecond();
		mDuration = 0;
		isSlice = false;
		mIsPaused = false;
	}

	@Override
	public boolean stopRecord() {
		boolean isRecordSuccess = false;
		if (mFileHelper != null) {
			mRecordFlag = 0;
			mFileHelper.closeFileOutput();
			// 1. 文件大于MIN_RECORD_SIZE,则保留并重新命名;否则删除
			if (mFileHelper.getFileSizeInByte(mFileName) > MIN_RECORD_SIZE) {
				// Over 102400 bytes the file is kept and renamed with its duration; otherwise it
				// is deleted and still counts as success if a slice was saved earlier.
				isRecordSuccess = true;
				mFileHelper.renameFile(mFileName, getRecordDuration());
			} else {
				mFileHelper.deleteFile(mFileName);
				if (isSlice) {
					isRecordSuccess = true;
				}
			}
			mFileHelper = null;
			isSlice = false;
		}
		return isRecordSuccess;
	}

	/**
	 * Adds the seconds since mStartTime to mDuration; a start at 50 and a pause at 65 add 15.
	 */
	public void pauseRecord() {
		long stopTime = getTimeInSecond();
		int duration = (int) (stopTime - mStartTime);
		mDuration = mDuration + duration;
		mIsPaused = true;
	}

	public void continueRecord() {
		mStartTime = getTimeInSecond();
		mIsPaused = false;
	}

	public void saveLastBitmap(String filePath) {
		mDisplayTask.saveLastBitmap(filePath);
	}

	private boolean checkStatus() {
		return mIsCanUse;
	}

	private void initDisplayEntityList() {
		mDisplayList = new ArrayList<DisplayEntity>();
		// The pool starts with five free entities.
		for (int i = 0; i < 5; i++) {
			DisplayEntity de = new DisplayEntity();
			de.isCanUse = true;
			mDisplayList.add(de);
		}
	}

	private static void resetDisplayEntityList() {
		for (DisplayEntity de : mDisplayList) {
			de.isCanUse = true;
		}
	}

	private DisplayEntity getDisplayEntity() {
		synchronized (mDisplayList) {
			// Returns the first entity still flagged free; when none is free, a new entity is
			// added and the pool grows.
			for (DisplayEntity de : mDisplayList) {
				if (de.isCanUse) {
					return de;
				}
			}
		}
		DisplayEntity de = new DisplayEntity();
		de.isCanUse = true;
		mDisplayList.add(de);
		LogUtil.e(TAG, "newInstance " + mDisplayList.size());
		return de;
	}

	/**
	 * 设置数据并排列到显示队列中
	 * 
	 * @param data
	 * @param resolution
	 */
	private void setAndEnqueueEntity(byte[] data, int[] resolution) {
		DisplayEntity displayEntity = getDisplayEntity();
		// Copies the whole output buffer, so each entity's data array must be at least as long as
		// mOutBuffer; the entity is then passed to the display task.
		System.arraycopy(data, 0, displayEntity.data, 0, data.length);
		System.arraycopy(resolution, 0, displayEntity.resolution, 0,
				resolution.length);
		mDisplayTask.notifyWork(displayEntity, false);
	}

	private static void startDisplay() {
		// Each call runs a new task on the thread pool for the current holder.
		mDisplayTask = new SoftDisplayTask(mSurfaceHolder);
		ThreadUtil.getInstance().execute(mDisplayTask);
	}

	private void stopDisplay() {
		mDisplayTask.close();
	}

	private void writeRecord(byte[] data) {
		if (1 == mRecordFlag) {
			// 1. 判断当前帧类型来确定是否需要保存
			int type = ((int) data[4]) & 0x1f;
			// Writing starts at the first SPS. Past MAX_RECORD_SIZE (524288000 bytes) the file is
			// closed as a slice, and a new one waits for the next SPS.
			if (7 == type) {
				mSPSFlag = true;
			}

			if (mSPSFlag) {
				mFileHelper.writeFileInByte(data);

				if (mFileHelper.getFileSizeInByte(mFileName) > MAX_RECORD_SIZE) {
					saveRecord();
					startAnotherRecord();
				}
			}
		}
	}

	private void saveRecord() {
		if (mFileHelper != null) {
			isSlice = true;
			mFileHelper.closeFileOutput();
			mFileHelper.renameFile(mFileName, getRecordDuration());
			mFileHelper = null;
		}
	}

	/**
	 * Leaves mRecordFlag, isSlice and mIsPaused as they are, so recording continues across slices.
	 */
	private void startAnotherRecord() {
		mFileName = GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH
				+ File.separator + mDateFormat.format(new Date()) + ".h264";
		mFileHelper = new FileHelper(mFileName);
		mSPSFlag = false;
		mStartTime = getTimeInSecond();
		mDuration = 0L;
	}

	private long getTimeInSecond() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Seconds since the last start or continue, plus the paused total; only the paused total while paused.
	 */
	private int getRecordDuration() {
		if (mIsPaused) {
			return (int) mDuration;
		}
		long stopTime = getTimeInSecond();
		int duration = (int) (stopTime - mStartTime + mDuration);
		return duration;
	}

	@Override
	public void resetResolutionFlag() {
		// Only sets the flag; the restart happens in decodeAndDisplay when the next SPS arrives.
		mResolutionFlag = 1;
	}
}
