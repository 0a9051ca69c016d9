/*
 * Decodes an H.264 stream with Android MediaCodec onto a Surface, and also writes the raw frames
 * to local recording files and passes SPS-led frames to a snapshot task. decodeAndDisplay feeds
 * the codec, but the codec is only built inside saveIDRFrame. It is configured from the SPS and
 * PPS cut out of the first usable frame whose NAL type is 7, so earlier frames are not decoded. A
 * Timer then calls dequeueAndDisplay to pull decoded buffers and render them at a paced interval.
 * mDecoderSyn orders the creation, release and output use of mCodec between the feeding thread and
 * the timer thread.
 */
package com.meldelin.app.ivycamera.codec;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.p2p.SnapshotTask;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.FileHelper;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

/**
 * 硬件解码工具类，接收有H264帧后解码并显示
 */
public class HardwareDecoder implements Decoder {

    private final static String TAG = HardwareDecoder.class.getSimpleName();

    /**
     * Taken from the codec when it is created; each index returned by dequeueInputBuffer selects
     * an entry here.
     */
    private ByteBuffer[] inputBuffers;
    private MediaCodec mCodec;
    private Surface mSurface;
    private Timer mDisplayTimer;// 显示定时，固定时间间隔从缓冲中获取可以显示的帧

    /**
     * These defaults are replaced in the constructor by values derived from the configured frame
     * rate.
     */
    private int mDisplayInterval = 58;// 显示时间间隔
    private int mPollInterval = 55;// 轮询获取硬解码后的帧的时间间隔
    private SoftwareSnapshot mSnapshot;// 软件解码，只用来保存截图
    private SimpleDateFormat mDateFormat;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Held whenever mCodec is created or released, and around output dequeue and release, so the
     * timer task never works on a codec that closeDecoder or resetResolutionFlag has released.
     */
    private Object mDecoderSyn = new Object();
    /**
     * isFirstIDR stays true until an SPS frame with at least three start codes has configured a
     * codec; resetResolutionFlag sets it back to true.
     */
    private boolean isCanUse, isFirstIDR;
    private SnapshotTask mSnapshotTask;

    /**
     * Seconds from segments already closed by pauseRecord; the open segment is measured from
     * mStartTime.
     */
    private long mDuration;

    /**
     * While mReset is true, decodeAndDisplay drops frames until mRemoveSpsCount SPS frames have
     * arrived.
     */
    private boolean mReset = false;
    private int mRemoveSpsCount;

    /**
     * Adds the seconds since the last start or continue to mDuration; for example, mStartTime 100
     * and a pause at 130 add 30.
     */
    public void pauseRecord() {
        long stopTime = getTimeInSecond();
        int duration = (int) (stopTime - mStartTime);
        mDuration = mDuration + duration;
        mRecordPaused = true;
    }

    /**
     * Starts a new segment; mDuration keeps the total of the earlier ones.
     */
    public void continueRecord() {
        mStartTime = getTimeInSecond();
        mRecordPaused = false;
    }

    // 播放同步变量
    private boolean mLastFramePlayed = true;
    /**
     * A value of 0 means no frame has been rendered yet, which lets the first frame render without
     * waiting.
     */
    private long mLastFramePlayTime = 0;
    /**
     * Cleared by closeDecoder so that the pacing wait in dequeueAndDisplay stops early.
     */
    private boolean mDecoding = true;

    // 录像参数
    private int mRecordFlag;
    private FileHelper mFileHelper;
    private long mStartTime;
    private String mFileName;
    /**
     * False until the first SPS frame of the current file, so each file begins at an SPS.
     */
    private boolean mSPSFlag;
    /**
     * The last frame that began with an SPS, stored as the caller's array itself rather than a
     * copy; snapshots use it.
     */
    private byte[] mIDRFrame;

    /**
     * Set once a full-size slice has been saved, so stopRecord reports success even when the final
     * short file is deleted.
     */
    private boolean isSlice;
    private boolean mRecordPaused;

    public HardwareDecoder(Surface surface) {
        this.mSurface = surface;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        mSnapshot = new SoftwareSnapshot();
        mSnapshotTask = new SnapshotTask(mSnapshot);
        // The snapshot task runs on a pool thread for the life of the decoder and is closed by
        // closeDecoder.
        ThreadUtil.getInstance().execute(mSnapshotTask);
        isCanUse = true;
        isFirstIDR = true;

        // At 25 fps the display gap is 1000/25-4 = 36 ms and the poll period is 40-7 = 33 ms; a
        // frame rate of 0 throws ArithmeticException here.
        mDisplayInterval = 1000 / FunctionConfigManager.getInstance()
                .getFrameRate() - 4;
        mPollInterval = 1000 / FunctionConfigManager.getInstance()
                .getFrameRate() - 7;
    }

    @Override
    public void closeDecoder() {
        // mDecoding is cleared first so that a pacing wait on the timer thread ends. The timer is
        // then cancelled before the codec is stopped and released under the lock.
        mDecoding = false;
        isCanUse = false;
        stopDisplay();
        // 停止
        synchronized (mDecoderSyn) {
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        }
        mSnapshotTask.close();
    }

    @Override
    public void decodeAndDisplay(byte[] data) {
        if (checkStatus()) {
            // Frames shorter than 5 bytes are dropped because byte 4, the NAL header after a
            // four-byte start code, is read below.
            if (data == null || data.length < 5) {
                return;
            }
            // After resetResolutionFlag sets the counter to 2, the first SPS frame is dropped and
            // the second clears mReset and continues, so decoding restarts on a fresh SPS; every
            // non-SPS frame in between is discarded.
            if (mReset) {
                int type = ((int) data[4]) & 0x1f;
                if (0x07 != type) {
                    return;
                }
                mRemoveSpsCount--;
                if(mRemoveSpsCount != 0) {
                    return;
                }
                mReset = false;
            }
            // Must run before the null check below, because this is the step that creates mCodec
            // from the first usable SPS frame.
            saveIDRFrame(data);
            // 录像处理
            writeRecord(data);
            // Recording has already happened above, so frames are saved to file even before any
            // codec exists.
            if (mCodec == null) {
                return;
            }
            // 送入解码器输入缓冲
            int inIndex = mCodec.dequeueInputBuffer(-1);
            // dequeueInputBuffer(-1) waits with no timeout for a free buffer; each frame is queued
            // whole, with presentation time 0 and no flags.
            if (inIndex >= 0) {
                ByteBuffer bb = inputBuffers[inIndex];
                bb.clear();
                bb.put(data);
                mCodec.queueInputBuffer(inIndex, 0, data.length, 0, 0);
            }

            // The 20 ms pause after each frame throttles how fast input reaches the codec; on
            // interrupt the flag is restored for the caller.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

        }
    }

    @Override
    public int setResolution(int arg0, int arg1) {
        // Returns 0 and changes nothing.
        return 0;
    }

    @Override
    public void snapshot() {
        // The last SPS-led frame is passed to the snapshot task right after this call; until such
        // a frame arrives, only mSnapshot.snapshot runs.
        mSnapshot.snapshot();
        if (mIDRFrame != null) {
            mSnapshotTask.notifyWork(mIDRFrame, false);
        }
    }

    @Override
    public void startRecord() {
        // Files are named by the current time to the second, under the local record path.
        mFileName = GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH
                + File.separator + mDateFormat.format(new Date()) + ".h264";
        mFileHelper = new FileHelper(mFileName);
        // Setting mRecordFlag to 1 makes writeRecord write frames; clearing the SPS flag makes the
        // file wait for the next SPS.
        mRecordFlag = 1;
        mSPSFlag = false;
        mStartTime = getTimeInSecond();
        mDuration = 0;
        isSlice = false;
        mRecordPaused = false;

    }

    @Override
    public boolean stopRecord() {
        boolean isRecordSuccess = false;
        // With no active file, for example when startRecord was never called, this returns false.
        if (mFileHelper != null) {
            mRecordFlag = 0;
            mFileHelper.closeFileOutput();
            // 1. 文件大于MIN_RECORD_SIZE,则保留并重新命名;否则删除
            if (mFileHelper.getFileSizeInByte(mFileName) > MIN_RECORD_SIZE) {
                // With MIN_RECORD_SIZE at 102400, a 150000-byte file is kept and renamed with its
                // duration. A 50000-byte file is deleted and counts as success only if an earlier
                // slice was saved.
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

    private void writeRecord(byte[] data) {
        if (1 == mRecordFlag) {
            // 1. 判断当前帧类型来确定是否需要保存
            int type = ((int) data[4]) & 0x1f;
            // NAL type 7 is an SPS; from the first one on, every frame is written.
            if (0x07 == type) {
                mSPSFlag = true;
            }

            if (mSPSFlag) {
                mFileHelper.writeFileInByte(data);

                // The size is checked after each write. Beyond MAX_RECORD_SIZE (524288000 bytes)
                // the file is closed as a slice and a new one begins, which again waits for an
                // SPS.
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
     * Unlike startRecord, this leaves mRecordFlag, isSlice and the paused flag unchanged, so
     * recording continues across slices.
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
        // Whole seconds only, so all durations are truncated to one-second steps.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Elapsed seconds since the last start or continue, plus accumulated earlier segments. For
     * example, 10 s, then pause, then continue, then 5 s gives 15. While paused, only the
     * accumulated segments count.
     */
    private int getRecordDuration() {
        if (mRecordPaused) {
            return (int) mDuration;
        }
        long stopTime = getTimeInSecond();
        int duration = (int) (stopTime - mStartTime + mDuration);
        return duration;
    }

    /**
     * Converts a frame laid out as a full-size Y plane followed by interleaved V/U pairs at half
     * resolution in each direction; a null crop means the whole frame.
     */
    private static Bitmap convertYUV(byte[] data, int width, int height,
                                     Rect crop) {
        if (crop == null) {
            crop = new Rect(0, 0, width, height);
        }

        Bitmap image = Bitmap
                .createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
        for (int y = crop.top; y < crop.bottom; y++) {
            for (int x = crop.left; x < crop.right; x++) {
                int yIndex = (y * width) + x;
                // Each 2x2 pixel block shares one V/U pair. With width 4, pixel (3,3) reads Y at
                // 15 and its pair at uIndex 1*4+2 = 6, so V is at 16+6 = 22 and U at 23.
                int uIndex = ((y / 2) * width) + (x / 2 * 2);

                // YVU -> YUV
                int Y = data[yIndex] & 0xff;
                int U = (data[width * height + uIndex + 1] & 0xff) - 128;
                int V = (data[width * height + uIndex] & 0xff) - 128;

                image.setPixel(x, y, convertPixel(Y, U, V));
            }
        }

        return image;
    }

    /**
     * Converts one pixel to opaque ARGB; for example, Y 128 with U and V at 0 gives 0xff808080.
     */
    private static int convertPixel(int Y, int U, int V) {
        int R = (int) (Y + 1.13983F * V);
        int G = (int) (Y - (0.39485F * U) - (0.58060F * V));
        int B = (int) (Y + 2.03211F * U);

        // Each channel is clamped to 0..255 before packing so that out-of-range results do not
        // spill into neighbouring bytes.
        R = R > 255 ? 255 : R < 0 ? 0 : R;
        G = G > 255 ? 255 : G < 0 ? 0 : G;
        B = B > 255 ? 255 : B < 0 ? 0 : B;

        return 0xff000000 | (R << 16) | (G << 8) | B;
    }

    private boolean checkStatus() {
        return isCanUse;
    }

    private void dequeueAndDisplay() {

        // Returns at once while a previous render is still marked pending.
        if (!mLastFramePlayed) {
            return;
        }

        int outIndex = -1;
        synchronized (mDecoderSyn) {
            if (null != mCodec) {
                // Waits up to mPollInterval for a decoded buffer; negative results are status
                // codes, which are only logged.
                outIndex = mCodec.dequeueOutputBuffer(mBufferInfo, mPollInterval);
            }
        }

        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                LogUtil.e(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                LogUtil.e(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                LogUtil.i(TAG, "INFO_TRY_AGAIN_LATER Sleep 10 ms");
                break;
            default:
                if (outIndex >= 0) {

                    // The first decoded frame renders immediately and starts the pacing clock.
                    if (0 == mLastFramePlayTime) {
                        mLastFramePlayed = false;
                        mLastFramePlayTime = System.currentTimeMillis();

                        synchronized (mDecoderSyn) {
                            if (null != mCodec) {
                                mCodec.releaseOutputBuffer(outIndex, true);
                            }
                        }
                        mLastFramePlayed = true;

                        break;
                    }

                    // Later frames wait in 2 ms steps until mDisplayInterval ms have passed since
                    // the last render. With a 36 ms gap, a last render at 1000 and output at 1020,
                    // the buffer is released at about 1036.
                    mLastFramePlayed = false;
                    long now = System.currentTimeMillis();
                    try {
                        while (now - mLastFramePlayTime < mDisplayInterval && mDecoding) {
                            Thread.sleep(2);
                            now = System.currentTimeMillis();
                        }

                        // If closeDecoder runs during the wait, the buffer is left unreleased and
                        // nothing renders.
                        if (!mDecoding) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mLastFramePlayTime = now;
                    synchronized (mDecoderSyn) {
                        if (null != mCodec) {
                            // Releasing with true renders the buffer to the Surface.
                            mCodec.releaseOutputBuffer(outIndex, true);
                        }
                    }
                    mLastFramePlayed = true;

                }
                break;
        }

    }

    private void startDisplay() {
        TimerTask displayTask = new TimerTask() {

            @Override
            public void run() {
                dequeueAndDisplay();
            }
        };

        // Only one timer exists at a time, so a call while one is running adds nothing; it fires
        // every mPollInterval ms after a 5 ms delay.
        if (mDisplayTimer == null) {
            mDisplayTimer = new Timer();
            mDisplayTimer.scheduleAtFixedRate(displayTask, 5, mPollInterval);
        }

    }

    private void stopDisplay() {
        if (mDisplayTimer != null) {
            // A cancelled Timer cannot be reused, so the field is cleared and startDisplay builds
            // a new one.
            mDisplayTimer.cancel();
            mDisplayTimer = null;
        }
    }

    @SneakyThrows
    private void saveIDRFrame(byte[] src) {
        // 1. 判断帧是否以SPS开头，不是就直接返回
        int type = ((int) src[4]) & 0x1f;
        if (0x07 != type) {
            return;
        }
        // Kept for every SPS frame, even after the codec exists, so snapshots use the newest one.
        mIDRFrame = src;
        if (!isFirstIDR) {
            return;
        }

        mSnapshotTask.notifyWork(mIDRFrame, false);

        String format = "video/avc";
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(format, 1920,
                1080);

        // 查找起始码位置，用于切分SPS和PPS
        int starCodeCount = 0;
        // Records up to four offsets of 00 00 00 01; at least three are needed to cut out the SPS
        // and PPS.
        int[] stripPoint = new int[4];
        int srcLength = src.length;
        for (int i = 0; i < srcLength - 3 && starCodeCount < stripPoint.length; i++) {
            if (src[i] == 0x00 && src[i + 1] == 0x00 && src[i + 2] == 0x00
                    && src[i + 3] == 0x01) {
                stripPoint[starCodeCount] = i;
                starCodeCount++;
            }
        }
        // With too few start codes, isFirstIDR stays true and the next SPS frame tries again.
        if (starCodeCount < 3) {
            return;
        }
        isFirstIDR = false;

        // The SPS runs from the first start code to the second and the PPS from the second to the
        // third, start codes included; offsets 0, 14 and 22 give 14 and 8 bytes.
        byte[] spsBuf = new byte[stripPoint[1] - stripPoint[0]];
        byte[] ppsBuf = new byte[stripPoint[2] - stripPoint[1]];

        System.arraycopy(src, stripPoint[0], spsBuf, 0, spsBuf.length);
        System.arraycopy(src, stripPoint[1], ppsBuf, 0, ppsBuf.length);

        // csd-0 and csd-1 are the MediaCodec keys for the H.264 SPS and PPS.
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(spsBuf));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ppsBuf));

        synchronized (mDecoderSyn) {
            // Any checked exception from creation or configuration is rethrown unchecked through
            // @SneakyThrows.
            mCodec = MediaCodec.createDecoderByType(format);
            mCodec.configure(mediaFormat, mSurface, null, 0);
            mCodec.start();

            mBufferInfo = new MediaCodec.BufferInfo();
            inputBuffers = mCodec.getInputBuffers();
        }
        // 开始显示定时
        startDisplay();
        mDecoding = true;
    }

    @Override
    public void resetResolutionFlag() {
        // Does nothing unless Utils.isNeedConfigCSD() returns true; otherwise the codec is torn
        // down and rebuilt from the second SPS frame that arrives, as handled in decodeAndDisplay.
        if(Utils.isNeedConfigCSD()) {
            isFirstIDR = true;
            mReset = true;
            mRemoveSpsCount = 2;

            synchronized (mDecoderSyn) {
                if (mCodec != null) {
                    mCodec.stop();
                    mCodec.release();
                    mCodec = null;
                }
            }
            stopDisplay();
        }
    }

}
