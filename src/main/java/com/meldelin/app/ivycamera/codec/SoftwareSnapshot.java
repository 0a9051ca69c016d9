/*
 * Decodes encoded video frames with an IVideoManager into one reusable pixel buffer, and on
 * request saves a decoded frame as JPEG files. Each frame goes through decode. snapshot() sets a
 * one-shot flag, and the next successfully decoded frame is then saved under a timestamped name.
 * The shared GlobalData.autoScreenCaptureFlag makes the next good frame be saved as a colour image
 * and a grayscale image for the current device. close marks the object unusable and destroys the
 * manager, and decode then returns at once.
 */
package com.meldelin.app.ivycamera.codec;

import android.graphics.Bitmap;

import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.GlobalData;
import com.meldelin.app.ivycamera.util.ImageUtil;
import com.meldelin.app.lib.ffmpeg.IVideoManager;
import com.meldelin.app.lib.ffmpeg.impl.MediaFactory;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SoftwareSnapshot {
    private static final String TAG = SoftwareSnapshot.class.getSimpleName();

    /**
     * A value of 1 means the next decoded frame is saved as a snapshot; decode sets it back to 0
     * after one save attempt.
     */
    private int mSnapFlag;
    /**
     * Sized for a 1920x1080 frame at 4 bytes per pixel (1920*1080*4 = 8,294,400 bytes), which
     * matches the ARGB_8888 bitmaps built from it.
     */
    private byte[] mOutBuffer;
    private SimpleDateFormat mDateFormat;
    /**
     * The decoder fills this with the width at index 0 and the height at index 1. Both bitmap
     * branches in decode use these values.
     */
    private int[] mResolution = new int[2];
    private IVideoManager mVideoManager;
    /**
     * close clears this, so decode stops before touching the manager that close sets to null.
     */
    private boolean isCanUse;

    public SoftwareSnapshot() {
        mVideoManager = MediaFactory.createVideoManager();
        // The manager is initialised once here and used by every decode call until close destroys
        // it.
        mVideoManager.init();

        mOutBuffer = new byte[1920 * 1080 * 4];
        // File names have one-second resolution, so a second snapshot in the same second opens the
        // same path and overwrites the first file.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        isCanUse = true;
    }

    public void decode(byte[] srcBuf) {
        if (!checkStatus()) {
            return;
        }

        // The decoder writes pixels into mOutBuffer and the frame size into mResolution. Only a
        // positive return value counts as a decoded frame.
        int decodeSize = mVideoManager.decoding(srcBuf, srcBuf.length, mOutBuffer, mResolution);

        if (decodeSize > 0) {
            // This is checked after decoding, so a request made by snapshot() is served by the
            // first frame that decodes with a positive size.
            if (1 == mSnapFlag) {
                ByteBuffer imgBuf = ByteBuffer.wrap(mOutBuffer);
                // copyPixelsFromBuffer reads width*height*4 bytes from the wrapped buffer, so the
                // decoder output must already be in ARGB_8888 order.
                Bitmap videoBit = Bitmap.createBitmap(mResolution[0], mResolution[1], Bitmap.Config.ARGB_8888);
                videoBit.copyPixelsFromBuffer(imgBuf);

                String fileName = GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH
                        + File.separator + mDateFormat.format(new Date()) + ".jpg";

                try {
                    final File file = new File(fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    videoBit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is reset after the write attempt even if it threw, because the catch
                // above swallows the exception. One request yields at most one attempt.
                mSnapFlag = 0;

                videoBit.recycle();
            }
            // This branch is independent of the snapshot branch, so both can run on the same
            // frame, each with its own bitmap.
            if (1 == GlobalData.autoScreenCaptureFlag) {
                ByteBuffer imgBuf = ByteBuffer.wrap(mOutBuffer);
                Bitmap videoBit = Bitmap.createBitmap(mResolution[0], mResolution[1], Bitmap.Config.ARGB_8888);
                videoBit.copyPixelsFromBuffer(imgBuf);

                // 保存到本地的图片先以tmp命名，写入完成后再重命名为封面
                String fileName = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                        + File.separator + GlobalData.currentPlayDeviceId + "tmp.jpg";

                FileOutputStream out = null;
                try {
                    // 将彩图也保存一下
                    String fileColour = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                            + File.separator + GlobalData.currentPlayDeviceId + "colourtmp.jpg";
                    final File fileCor = new File(fileColour);
                    FileOutputStream outColour = new FileOutputStream(fileCor);
                    videoBit.compress(Bitmap.CompressFormat.JPEG, 100, outColour);
                    final File fileColourR = new File(GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                            + File.separator + GlobalData.currentPlayDeviceId + "colour.jpg");

                    // The colour file is renamed from its temporary name to the device id followed
                    // by "colour.jpg".
                    fileCor.renameTo(fileColourR);
                    outColour.close();

                    final File file = new File(fileName);
                    out = new FileOutputStream(file);
                    // The colour JPEG above is compressed before this call on the same videoBit.
                    // The grayscale file is written after ImageUtil.compressGrayBitmap has run.
                    ImageUtil.compressGrayBitmap(videoBit);
                    videoBit.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    final File fileGrayR = new File(GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                            + File.separator + GlobalData.currentPlayDeviceId + ".jpg");

                    file.renameTo(fileGrayR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Save snapshot fial.", e);
                } finally {
                    // The finally block closes only the grayscale stream. outColour is closed
                    // inside the try.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "videoBit close fial.", e);
                    }
                }

                videoBit.recycle();
                // The flag is cleared after every attempt, so each time it is set only one frame
                // is saved.
                GlobalData.autoScreenCaptureFlag = 0;
            }
        }
    }

    /**
     * Only sets the flag; nothing is saved until decode next produces a frame with a positive
     * size.
     */
    public void snapshot() {
        mSnapFlag = 1;
    }

    public void close() {
        // The flag is cleared before the manager is destroyed and set to null. A later decode call
        // sees it and returns before using the manager.
        isCanUse = false;
        mVideoManager.destroy();
        mVideoManager = null;
    }

    private boolean checkStatus() {
        return isCanUse;
    }
}
