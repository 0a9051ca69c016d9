/*
 * Draws raw ARGB_8888 video frames onto a SurfaceHolder, either on the caller's thread or on a
 * worker thread that drains a bounded queue. Each frame's bytes are copied into a reused Bitmap
 * looked up by pixel count, then scaled from the frame-sized source rect into a screen-sized
 * destination rect. Before drawing, the frame may be written to JPEG files when the manual
 * snapshot flag or the global auto-capture flag is 1. The worker waits on lock while the queue is
 * empty; notifyWork wakes it and close ends the loop. mWidth and mHeight keep the last frame's
 * size so saveLastBitmap can find the same bitmap.
 */
package com.meldelin.app.ivycamera.p2p;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.DisplayEntity;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.GlobalData;
import com.meldelin.app.ivycamera.util.ImageUtil;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 显示器.
 */
public class SoftDisplayTask implements Runnable {
    private static final String TAG = SoftDisplayTask.class.getSimpleName();
    /** play thread is runing */
    private boolean isRunning = false;

    /** the play thread is usable */
    private boolean enableUse = true;

    /** the lock of thread */
    private Object lock = new Object();

    /** surface to draw on */
    private SurfaceHolder mSurfaceHolder;

    /** play aera rect */
    private Rect mDstRect;

    /** queue of frames to display */
    private Queue<DisplayEntity> data;

    /**
     * Set to 1 by snapshot; the next frame to pass through display is saved by captureScreen,
     * which resets it to 0.
     */
    private int mSnapFlag = 0;
    private SimpleDateFormat mDateFormat;
    /**
     * Keyed by width * height, so lookups match on pixel count alone.
     */
    private Map<Integer, Bitmap> mBitmapMap;
    /**
     * Same key as mBitmapMap; getBitmap adds no rect for new sizes, so get returns null for them
     * and drawBitmap then draws the whole bitmap.
     */
    private Map<Integer, Rect> mSrcRectMap;

    /**
     * Size of the last frame displayed, written by display and read by saveLastBitmap; both stay 0
     * until the first frame.
     */
    private int mWidth;
    private int mHeight;

    /**
     * 构造函数.
     * 
     * @param surfaceHolder
     *            the SurfaceHolder
     */
    public SoftDisplayTask(SurfaceHolder surfaceHolder) {
        this.mSurfaceHolder = surfaceHolder;
        // Every frame is stretched to the full screen size from Utils, whatever its own aspect
        // ratio.
        mDstRect = new Rect(0, 0, Utils.sWidth(MyApplication.getInstance()),
                Utils.sHeight(MyApplication.getInstance()));

        // Holds at most 3000 frames; once full, offer returns false and the frame is dropped.
        data = new ArrayBlockingQueue<DisplayEntity>(3000);
        // Snapshot files are named by the current time to the second.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        mBitmapMap = new HashMap<Integer, Bitmap>();
        // Pre-allocated under keys 76800, 307200 and 921600, so frames of these sizes allocate no
        // new bitmap.
        mBitmapMap.put(320 * 240,
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        mBitmapMap.put(640 * 480,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        mBitmapMap.put(1280 * 720,
                Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        mSrcRectMap = new HashMap<Integer, Rect>();
        mSrcRectMap.put(320 * 240, new Rect(0, 0, 320, 240));
        mSrcRectMap.put(640 * 480, new Rect(0, 0, 640, 480));
        mSrcRectMap.put(1280 * 720, new Rect(0, 0, 1280, 720));
    }

    /**
     * 判断display线程是否能被使用.
     * 
     * @return true–是,false–否
     */
    public boolean isEnableUse() {
        return enableUse;
    }

    /**
     * 关闭显示线程.
     */
    public void close() {
        // Clearing isRunning before notifyWork makes the woken worker leave its loop instead of
        // waiting again.
        isRunning = false;
        enableUse = true;
        notifyWork();
    }

    /** 抓拍 */
    public void snapshot() {
        // Consumed by whichever thread calls display next, synchronous or queued.
        mSnapFlag = 1;
    }

    /****
     * 保存最后一个显示界面的图片.
     * 
     * @param filePath
     *            存储路径
     */
    public void saveLastBitmap(String filePath) {
        // Reuses the cached bitmap for the last frame size, which still holds that frame's pixels.
        saveLastBitmap(getBitmap(mWidth, mHeight), filePath);
    }

    /**
     * 唤醒线程,进行数据的显示操作.
     * 
     * @param displayEntity
     *            待显示数据的实体
     * @param isSync
     *            是否在当前线程同步显示
     */
    public void notifyWork(DisplayEntity displayEntity, boolean isSync) {
        // The synchronous path draws at once on the calling thread and skips the queue, the worker
        // and isCanUse.
        if (isSync) {
            display(displayEntity.data, displayEntity.resolution);
        } else {
            boolean b = data.offer(displayEntity);
            if (!b) {
                LogUtil.w(TAG, "SoftDisplayTask offer queue fail.");
            }
            notifyWork();
        }
    }

    /**
     * 唤醒线程,进行显示操作.
     */
    private void notifyWork() {
        // Notifies only while enableUse is true; while the worker is draining, it sets enableUse
        // false and keeps polling without waiting.
        if (enableUse) {
            synchronized (lock) {
                LogUtil.d(TAG, "SoftDisplayTask notify.");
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
                        LogUtil.d(TAG, "SoftDisplayTask wait.");
                        enableUse = true;
                        // Checks the queue and isRunning again under the lock, so the worker does
                        // not wait if a frame was offered or close ran after the first check.
                        if (data.isEmpty() && isRunning) {
                            lock.wait();
                        }
                    }
                } else {
                    LogUtil.d(TAG, "SoftDisplayTask working.");
                    enableUse = false;
                    LogUtil.i(TAG, "data.size = " + data.size());

                    // The worker is the queue's only consumer here, so the queue was non-empty
                    // when checked and poll returns a frame.
                    DisplayEntity mVideoBuf = data.poll();

                    try {
                        // A failing frame is logged and skipped, so one bad buffer does not end
                        // the loop.
                        display(mVideoBuf.data, mVideoBuf.resolution);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "SoftDisplayTask display fail.", e);
                    }

                    LogUtil.d("decodetime_toend= " + System.currentTimeMillis());

                    // Set even when display threw, so the entity is released in either case.
                    mVideoBuf.isCanUse = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects resolution[0] as width and resolution[1] as height.
     */
    private void display(byte[] data, int[] resolution) {
        int width = resolution[0];
        int height = resolution[1];

        mWidth = width;
        mHeight = height;

        long start1 = System.currentTimeMillis();
        // copyPixelsFromBuffer needs at least width * height * 4 bytes remaining, for example
        // 1,228,800 for 640x480, or it throws.
        ByteBuffer imgBuf = ByteBuffer.wrap(data);
        Bitmap bitmap = getBitmap(width, height); // 320*240 640*480 1280*720
        bitmap.copyPixelsFromBuffer(imgBuf);
        // The manual snapshot is taken before saveFirstFrame passes the bitmap to
        // compressGrayBitmap.
        captureScreen(bitmap);
        saveFirstFrame(bitmap);

        // lockCanvas returns null while the surface is not ready; the frame is then decoded but
        // not shown.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(bitmap, mSrcRectMap.get(width * height), mDstRect,
                    null);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
            LogUtil.i(TAG, "display " + (System.currentTimeMillis() - start1));
        }
    }

    /**
     * 保存当前设备的彩色帧与灰度帧.
     */
    private void saveFirstFrame(Bitmap bitmap) {
        // Triggered by the global flag and keyed by the current device id; the flag is reset to 0
        // after one attempt, even a failed one.
        if (1 == GlobalData.autoScreenCaptureFlag) {
            String fileName = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                    + File.separator
                    + GlobalData.currentPlayDeviceId
                    + "tmp.jpg";
            FileOutputStream out = null;
            FileOutputStream out2 = null;
            try {
            	// Colour copy is written as "colourtmp.jpg", then renamed to "colour.jpg".
            	String fileName2 = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                        + File.separator
                        + GlobalData.currentPlayDeviceId
                        + "colourtmp.jpg";
            	File file1 = new File(fileName2);
            	out2 = new FileOutputStream(file1);
            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out2);  
            	File file2 = new File(GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                        + File.separator
                        + GlobalData.currentPlayDeviceId
                        + "colour.jpg");
            	file1.renameTo(file2); 
            	out2.close();
            	
            	
                // The second copy is written as "tmp.jpg" after compressGrayBitmap, then renamed
                // to "<deviceId>.jpg".
                File file = new File(fileName);
                out = new FileOutputStream(file);
                ImageUtil.compressGrayBitmap(bitmap);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                File file3 = new File(GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                        + File.separator
                        + GlobalData.currentPlayDeviceId
                        + ".jpg");
            	file.renameTo(file3);
            } catch (Exception e) {
                LogUtil.e(TAG, "Save snapshot fial.", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, "videoBit close fial.", e);
                    }
                }
            }
            GlobalData.autoScreenCaptureFlag = 0;
        }
    }

    /**
     * Writes the current frame to PICTURE_LOCAL_PATH at JPEG quality 100; any error is printed and
     * the flag still cleared.
     */
    private void captureScreen(Bitmap bitmap) {
        if (1 == mSnapFlag) {
            String fileName = GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH
                    + File.separator + mDateFormat.format(new Date()) + ".jpg";
            try {
                File file = new File(fileName);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSnapFlag = 0;
        }
    }

    private void saveLastBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a miss, creates and caches a bitmap; for example 800x600 is stored under key 480000 and
     * reused by later frames of that size.
     */
    private Bitmap getBitmap(int width, int height) {
        Bitmap bitmap = mBitmapMap.get(width * height);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapMap.put(width * height, bitmap);
        }
        return bitmap;
    }

}
