/*
 * Connects to a camera over an IOTC peer-to-peer session and runs its live or recorded audio and
 * video streams. One shared instance holds the session id and AV channel index: the public
 * initDevice variants connect on a pool thread, start the stream with control commands, spawn
 * receive threads for device replies and video, and report results to a main-thread Handler.
 * IOCtrlRecvThread turns device replies into Handler messages and, during recorded playback,
 * starts or stops VideoRecvThread itself. Timers sample received byte counts for a speed figure,
 * report packet loss to the device and step the resolution. An initDevice call must come first,
 * since it sets the Handler that every report, including deinitDevice's disconnect message, goes
 * to.
 */
package com.meldelin.app.ivycamera.p2p;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.function.NetSpeedCounter;
import com.meldelin.app.ivycamera.p2p.P2PHelper.HandlerType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.P2PType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.RecPlayControl;
import com.meldelin.app.ivycamera.p2p.P2PHelper.ResolutionType;
import com.meldelin.app.ivycamera.player.audio.AudioManagerFactory;
import com.meldelin.app.ivycamera.player.audio.IAudioPlayer;
import com.meldelin.app.ivycamera.player.audio.IAudioRecorder;
import com.meldelin.app.ivycamera.util.TranscodeUtils;
import com.meldelin.app.ivycamera.util.TypeUtils;
import com.meldelin.app.ivycamera.util.VideoJitterBuffer;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.app.ivycamera.util.debug.RTPPackageStatics;
import com.meldelin.app.lib.g726.G726Jni;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state lives in instance fields of the one object from getInstance, and it is read and
 * written by caller threads, pool tasks, Timer threads and the receive threads below.
 */
public class P2PAVClient {
    private static final String TAG = P2PAVClient.class.getSimpleName();

    /**
     * IOTC session from IOTC_Connect_ByUID_Parallel; negative means the connect failed, and
     * deinitDevice closes it only when both this and mAVIndex are non-negative.
     */
    private int mSessionId;
    /**
     * AV client channel from avClientStart; every avSendIOCtrl here and every receive thread uses
     * it, and it keeps its last value after deinitDevice.
     */
    private int mAVIndex;
    /**
     * Server channel opened by AudioSendThread for talkback; the send loop itself uses its local
     * copy.
     */
    private int mAVIndex2;
    private int mAVIndex3 = -1;

    /**
     * Depth handed to every VideoJitterBuffer constructed in this class.
     */
    private int mBufferDepth = 100;

    private SurfaceHolder mSurfaceHolder;
    private VideoJitterBuffer mVideoJitterBuffer;

    /**
     * Created only in startSpeedCounter, which runs only after a live stream starts;
     * setAutoLevel's task reads it, so a live stream must be running before that task first fires.
     */
    private NetSpeedCounter mSpeedCounter;
    private Timer mCountTimer;
    private TimerTask mCountTask;
    private Timer mSpeedTimer;
    private TimerTask mSpeedTask;

    /**
     * Target of every sendMessage overload, each of which dereferences it; set by the initDevice
     * variants.
     */
    private Handler mMainHandler;

    private IOCtrlRecvThread mRecvCtrl;
    private VideoRecvThread mRecvVideo;
    private AudioRecvThread mRecvAudio;
    private AudioSendThread mSendAudio;

    /**
     * Ring buffer allocated at 300 KiB by AudioRecvThread.start; playAudio reads it between mHead
     * and mTail while holding mAudioObject.
     */
    private ByteBuffer mAudioDataBuf;
    private IAudioRecorder mAudioRecorder;
    private Timer mAudioTimer;
    private int mHead;
    private int mTail;

    /**
     * Shared Timer for every setAutoLevel task; cancelTimer drops all of them at once.
     */
    private Timer mTimer;

    private Timer mSendSpeedTimer;
    private TimerTask mSendSpeedTask;

    /**
     * Reset together with the byte counters by clearBuffer and by a successful recorded-playback
     * start.
     */
    private long mLastSeq = 0;

    /**
     * Running byte totals added by the video and audio receive threads; the speed counter's
     * one-second task feeds their sum to NetSpeedCounter.
     */
    private long mVideoCount = 0;
    private long mAudioCount = 0;
    private long mVideoPlayCount = 0;
    static private P2PAVClient mInstance;

    /**
     * Read only by startVideoLog's periodic logging task.
     */
    private long mRTPSequence;
    private int mNaluType;
    private int mNaluSequence;
    private Timer mUpdateSeqTimer;
    private TimerTask mUpdateSeqTask;
    private int mFragmentType;
    /**
     * While true, VideoRecvThread discards whatever frames it receives so the jitter buffer can be
     * swapped.
     */
    private boolean mIsResetting = false;

    private IAudioPlayer mAudioPlayer;
    /**
     * playAudio always copies exactly this many bytes per tick; 768 divides the 307200-byte ring
     * buffer 400 times.
     */
    private byte[] mPlayBuf = new byte[768];
    private Object mAudioObject = new Object();

    private G726Jni mG726Codec;

    private ThreadUtil mThreadPool;
    private static final int PCM_PACKAGE_SIZE = 320;
    private static final int AUDIO_TRACK_MIN_BUF_SIZE = 1536;

    /**
     * Four server names passed in this order to IOTC_Initialize.
     */
    private static final String IOTC_PLATFORM_M1 = "m1.iotcplatform.com";
    private static final String IOTC_PLATFORM_M2 = "m2.iotcplatform.com";
    private static final String IOTC_PLATFORM_M3 = "m3.iotcplatform.com";
    private static final String IOTC_PLATFORM_M4= "m4.iotcplatform.com";

    /**
     * avClientStart is retried with a 1000 ms sleep after each failure; because the count is
     * incremented before the attempt and tested with <= 40, up to 41 attempts are made.
     */
    private static final int P2P_INIT_MAX_RETRY_PEROID = 1000;
    private static final int P2P_INIT_MAX_RETRY = 40;

    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int SAMPLE_RATE = 8000;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    /**
     * Resolution level 1, 2 or 3 chosen by setAutoLevel; static, so every scheduled task reads and
     * updates the same value, and any other value makes the task send nothing.
     */
    static int currentResolutionFlag = -1;
    /**
     * Period in ms of the setAutoLevel task, read when setAutoLevel schedules it, so a change
     * affects only later calls.
     */
    public static long AUTO_RESOLUTION_REPEAT_TIME = 30000;

    private P2PAVClient() {
        mThreadPool = ThreadUtil.getInstance();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static P2PAVClient getInstance() {
        if (mInstance == null) {
            mInstance = new P2PAVClient();
        }
        return mInstance;
    }

    /**
     * Rejects a null or empty id or a negative session count without posting anything; otherwise
     * keeps the surface and Handler, then connects on a pool thread and posts what with obj
     * Integer 1 when the live stream started or 0 when any step failed.
     */
    public void initDevice(final String deviceId, final int sessionNum, SurfaceHolder sh,
                           Handler h, final int what) {
        if (deviceId == null || deviceId.length() == 0 || sessionNum < 0) {
            return;
        }
        mSurfaceHolder = sh;
        mMainHandler = h;

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The counters are reset on the pool thread, just before the connection attempt.
                clearBuffer();
                int mode = initDeviceRealTime(deviceId, sessionNum);
                sendMessage(what, mode);
            }
        });
    }

    /**
     * Recorded-playback variant: same checks and reply, but the counters are reset on the caller
     * thread and the device is asked to play the file named by videoPath instead of the live
     * stream.
     */
    public void initDevice(final String deviceId, final int sessionNum, final SurfaceHolder sh,
                           final Handler mHandler, final int what, final byte[] videoPath) {
        if (deviceId == null || deviceId.length() == 0 || sessionNum < 0) {
            return;
        }
        clearBuffer();
        mSurfaceHolder = sh;
        mMainHandler = mHandler;

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int mode = initDeviceVideoDemand(deviceId, sessionNum, videoPath);
                sendMessage(what, mode);
            }
        });
    }

    /**
     * Each stop() only clears a running flag, so the threads end after their current blocking
     * receive returns; the stop commands, channel stop and session close then follow, and the
     * libraries are deinitialized last. The setAutoLevel and startAutoResolution timers are not
     * touched here and have their own cancel methods.
     */
    public void deinitDevice() {
        if (mRecvVideo != null) {
            mRecvVideo.stop();
            mRecvVideo = null;
        }
        if (mRecvAudio != null) {
            mRecvAudio.stop();
            mRecvAudio = null;
        }
        if (mRecvCtrl != null) {
            mRecvCtrl.stop();
            mRecvCtrl = null;
        }
        if (mSendAudio != null) {
            mSendAudio.stop();
            mSendAudio = null;
        }
        clearBuffer();
        stopSpeedCounter();

        if (mAVIndex >= 0 && mSessionId >= 0) {
            // Uses the private synchronous overload, so both stop commands are sent before
            // avClientStop closes the channel.
            sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_STOP);
            sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_AUDIOSTOP);
            AVAPIs.avClientStop(mAVIndex);
            IOTCAPIs.IOTC_Session_Close(mSessionId);
        }

        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();

        LogUtil.i(TAG, "deinitDevice success");

        sendMessage(HandlerType.HANDLER_DISCONNECT_DEVICE, null);
    }

    /**
     * Sends an 8-byte payload whose fourth byte is 1 and the rest zero, on a pool thread; posts
     * what with obj Integer 1 when avSendIOCtrl returns 0 and Integer 0 for any other result.
     */
    public void sendIOCtrl(final int what, final int ctrl) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[8];
        subCtrlBytes[3] = 1;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int result = AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
                if (result != 0) {
                    sendMessage(what, 0);
                } else {
                    sendMessage(what, 1);
                }
            }
        });
    }

    /**
     * Builds the 276-byte playback-control payload: byte 3 set to 1, bytes 4-7 subCtrl from
     * int2Bytes, bytes 8-11 a zero parameter, bytes 12-19 zero, and the path from byte 20; the
     * zero copies only spell out the layout. Nothing is posted back.
     */
    public void sendIOCtrl(final int ctrl, final int subCtrl, final byte[] videoPath) {
        LogUtil.d(TAG, "sendIOCtrl start, ctrl: " + ctrl + ", subCtrl: " + subCtrl);
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[276];
        subCtrlBytes[3] = 1;
        byte[] subCtrlTemp = TypeUtils.int2Bytes(subCtrl);
        System.arraycopy(subCtrlTemp, 0, subCtrlBytes, 4, subCtrlTemp.length);
        byte[] param = new byte[4];
        System.arraycopy(param, 0, subCtrlBytes, 8, param.length);
        byte[] sTimeDay = new byte[8];
        System.arraycopy(sTimeDay, 0, subCtrlBytes, 12, sTimeDay.length);
        // The payload leaves 256 bytes for the path, so a longer videoPath makes arraycopy throw
        // on the caller thread before anything is sent.
        System.arraycopy(videoPath, 0, subCtrlBytes, 20, videoPath.length);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "avSendIOCtrl start, mAVIndex: " + mAVIndex);
                int result = AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
                LogUtil.d(TAG, "avSendIOCtrl end, result: " + result);
            }
        });
        LogUtil.d(TAG, "sendIOCtrl end");
    }

    /**
     * Same layout as the playback-control overload, except bytes 8-11 carry the seek progress from
     * int2Bytes; the send runs on a pool thread and its result is ignored.
     */
    public void sendIOCtrlSeek(final int ctrl, final int subCtrl, final int progress, final byte[] videoPath) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[276];
        subCtrlBytes[3] = 1;
        byte[] subCtrlTemp = TypeUtils.int2Bytes(subCtrl);
        System.arraycopy(subCtrlTemp, 0, subCtrlBytes, 4, subCtrlTemp.length);
        byte[] param = TypeUtils.int2Bytes(progress);
        System.arraycopy(param, 0, subCtrlBytes, 8, param.length);
        byte[] sTimeDay = new byte[8];
        System.arraycopy(sTimeDay, 0, subCtrlBytes, 12, sTimeDay.length);
        System.arraycopy(videoPath, 0, subCtrlBytes, 20, videoPath.length);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
            }
        });
    }

    /**
     * Synchronous: returns avSendIOCtrl's result directly. The MAC bytes start at offset 4 of a
     * 16-byte payload, so up to 12 bytes fit.
     */
    public int sendIOCtrl(int ctrl, byte[] macAddr) {
        if (ctrl < 0) {
            return -1;
        }
        byte[] subCtrlBytes = new byte[16];
        subCtrlBytes[3] = 1;
        System.arraycopy(macAddr, 0, subCtrlBytes, 4, macAddr.length);
        return AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
    }

    /**
     * isHighBits chooses whether byte 3 or byte 7 carries subCtrl, keeping only its low 8 bits
     * (300 becomes 44), and the other byte gets 1. On success the message obj is Integer 1 in high
     * mode and subCtrl in low mode; on failure it is 0.
     */
    public void sendIOCtrl(final int what, final int ctrl, final int subCtrl, final boolean isHighBits) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[8];
        if (isHighBits) {
            subCtrlBytes[3] = (byte) subCtrl;
            subCtrlBytes[7] = 1;
        } else {
            subCtrlBytes[7] = (byte) subCtrl;
            subCtrlBytes[3] = 1;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int result = AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
                if (result != 0) {
                    sendMessage(what, 0);
                } else {
                    if (isHighBits) {
                        sendMessage(what, 1);
                    } else {
                        sendMessage(what, subCtrl);
                    }
                }
            }
        });
    }

    /**
     * Puts subCtrl in byte 7, secSubCtrl in byte 4 and 1 in byte 3, each truncated to a byte;
     * posts subCtrl on success or 0 on failure.
     */
    public void sendIOCtrl(final int what, final int ctrl, final int subCtrl, final int secSubCtrl) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[8];
        subCtrlBytes[7] = (byte) subCtrl;
        subCtrlBytes[4] = (byte) secSubCtrl;
        subCtrlBytes[3] = 1;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int result = AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
                if (result != 0) {
                    sendMessage(what, 0);
                } else {
                    sendMessage(what, subCtrl);
                }
            }
        });
    }

    /**
     * Same payload as the reporting overload, but fire-and-forget; setAutoLevel sends its level
     * changes through it.
     */
    public void sendIOCtrl(final int ctrl, final int subCtrl, final int secSubCtrl) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[8];
        subCtrlBytes[7] = (byte) subCtrl;
        subCtrlBytes[4] = (byte) secSubCtrl;
        subCtrlBytes[3] = 1;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
            }
        });
    }

    /**
     * Bytes 4-7 take a full int from int2Bytes rather than a single byte, and the copy length is
     * fixed at 4.
     */
    public void sendIOCtrl2(final int ctrl, final int subCtrl) {
        if (ctrl < 0) {
            return;
        }
        final byte[] subCtrlBytes = new byte[8];
        subCtrlBytes[3] = 1;
        byte[] subCtrlTemp = TypeUtils.int2Bytes(subCtrl);
        System.arraycopy(subCtrlTemp, 0, subCtrlBytes, 4, 4);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
            }
        });
    }

    /**
     * Each call builds a new AudioSendThread, which opens its own server channel on the current
     * session.
     */
    public void startTalkback() {
        mSendAudio = new AudioSendThread();
        mSendAudio.start();
    }

    /**
     * The send thread finishes its current read and send, then destroys the recorder and stops its
     * channel.
     */
    public void stopTalkback() {
        if (mSendAudio != null) {
            mSendAudio.stop();
        }
        mSendAudio = null;
    }

    /**
     * Reports the loss rate from RTPPackageStatics in bytes 4-7 of an 8-byte payload, first after
     * 15 s and then every 30 s, on a new Timer that stopAutoResolution cancels.
     */
    public void startAutoResolution() {
        LogUtil.i(TAG, "startAutoResolution");
        mSendSpeedTimer = new Timer();
        mSendSpeedTask = new TimerTask() {
            @Override
            public void run() {
                int netState = RTPPackageStatics.getInstance().getLostPackageRate();
                LogUtil.e(TAG, "netState = " + netState);
                byte[] mSubCtrl = new byte[8];
                System.arraycopy(TypeUtils.int2Bytes(netState), 0, mSubCtrl, 4, 4);
                AVAPIs.avSendIOCtrl(mAVIndex, P2PType.IOTYPE_USER_IPCAM_LOST_PACKAGE_STATE, mSubCtrl, mSubCtrl.length);
            }
        };
        mSendSpeedTimer.scheduleAtFixedRate(mSendSpeedTask, 15000L, 30000L);
    }

    public void stopAutoResolution() {
        if (mSendSpeedTimer != null) {
            mSendSpeedTimer.cancel();
            mSendSpeedTimer = null;
        }
    }

    /**
     * Records the current level, then schedules a task on mTimer after 5 s that repeats every
     * AUTO_RESOLUTION_REPEAT_TIME ms; each call adds another task, and earlier ones keep running
     * until cancelTimer.
     */
    public void setAutoLevel(final int currentResolution) {
        currentResolutionFlag = currentResolution;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // getSpeed(5) is divided by 1024 and then scaled by integer division to a
                // percentage of each level's reference (110, 44, 15); for example at level 2 a
                // speed of 40 gives 40*100/44 = 90, which reaches rateHigh and selects level 1.
                int speed = mSpeedCounter.getSpeed(5) / 1024;
                int rate = 0;
                int rateHigh = 0, rateMiddle = 0;
                // At level 1 a speed of 50 gives 45, between 40 and 75, so level 2 is chosen; at
                // level 3 a speed of 12 gives 80, so level 2 is also chosen.
                switch (currentResolutionFlag) {
                    case 1:
                        rate = speed * 100 / 110;
                        rateHigh = 75;
                        rateMiddle = 40;
                        break;
                    case 2:
                        rate = speed * 100 / 44;
                        rateHigh = 90;
                        rateMiddle = 75;
                        break;
                    case 3:
                        rate = speed * 100 / 15;
                        rateHigh = 85;
                        rateMiddle = 75;
                        break;
                    default:
                        break;
                }
                LogUtil.d(TAG, "rate = " + rate);
                // Both thresholds stay zero only in the default case, so a level outside 1-3 sends
                // nothing and leaves the flag unchanged.
                if (rateHigh != 0 && rateMiddle != 0) {
                    if (rate >= rateHigh) {
                        sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_AUTO, 1);
                        // The chosen level becomes the reference for the next tick of every
                        // scheduled task, because the flag is static.
                        currentResolutionFlag = 1;
                    } else if (rate >= rateMiddle) {
                        sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_AUTO, 2);
                        currentResolutionFlag = 2;
                    } else {
                        sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_AUTO, 3);
                        currentResolutionFlag = 3;
                    }
                }
            }
        };
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(task, 5000L, AUTO_RESOLUTION_REPEAT_TIME);
    }

    /**
     * Cancels every task that setAutoLevel scheduled; the next setAutoLevel call creates a fresh
     * Timer.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Affects sound only while an AudioRecvThread is running, since only that thread creates
     * mAudioPlayer and it sets it back to null on exit.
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
     * Resets the four counters only; the jitter buffer itself is logged but not modified.
     */
    public void clearBuffer() {
        if (mVideoJitterBuffer != null) {
            LogUtil.d(TAG, "VideoJitterBuffer clear.");
        }
        mVideoCount = 0;
        mAudioCount = 0;
        mLastSeq = 0;
        mVideoPlayCount = 0;
    }

    /**
     * Runs on the caller thread: the flag makes the video loop discard frames while
     * resetSortBuffer swaps the jitter buffer, and mRecvVideo must already exist.
     */
    public void resetVideoBuffer() {
        mIsResetting = true;
        mRecvVideo.resetSortBuffer();
        mIsResetting = false;
    }

    public VideoJitterBuffer getVideoJitterBuf() {
        return mVideoJitterBuffer;
    }

    /**
     * Returns -1 when the session id is negative; otherwise returns IOTC_Session_Check's result
     * and stores the reported connection mode in RTPPackageStatics.
     */
    public int getSessionCheckStatus() {
        int status = -1;
        if (mSessionId >= 0) {
            St_SInfo s_Info = new St_SInfo();
            status = IOTCAPIs.IOTC_Session_Check(mSessionId, s_Info);
            RTPPackageStatics.getInstance().setP2pMode(s_Info.Mode);
        }
        return status;
    }

    /**
     * Sends a message to the main handler after a delay.
     *
     * @param what the what of Message
     * @param object the object of Message
     * @param time the delay in milliseconds
     */
    private void sendMessage(int what, Object object, long time) {
        // getRecordVolume is the only caller, with a Double obj and a 500 ms delay.
        Message msg = mMainHandler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        mMainHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Sends a message to the main handler.
     *
     * @param what the what of Message
     * @param object the object of Message
     */
    private void sendMessage(int what, Object object) {
        // Leaves arg1 and arg2 at 0; int values passed as object arrive boxed in obj.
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

    /**
     * Only the GET_CONF_RSP handler uses this overload; the extra value travels in a Bundle under
     * MIRROR_MODE.
     */
    private void sendMessage(int what, int arg1, int arg2, int mode, Object object) {
        Message msg = mMainHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        Bundle bundle = new Bundle();
        bundle.putInt("MIRROR_MODE", mode);
        msg.setData(bundle);
        mMainHandler.sendMessage(msg);
    }

    /**
     * Runs the connection steps in order: IOTC_Initialize, avInitialize, get a session id, connect
     * by UID, then open the AV client channel with retries. It returns IOTC_ER_NoERROR on success
     * or the first negative code, and an already-initialized library counts as success.
     */
    private int initDevice(String uuid, int sessionNum) {
        LogUtil.i(TAG, "IOTCAPIs.IOTC_Initialize start, uid: " + uuid + ", sessionNum: " + sessionNum);
        int ret = IOTCAPIs.IOTC_Initialize(0, IOTC_PLATFORM_M1, IOTC_PLATFORM_M2, IOTC_PLATFORM_M3, IOTC_PLATFORM_M4);
        LogUtil.i(TAG, "IOTCAPIs.IOTC_Initialize ret = " + ret);
        if (ret != IOTCAPIs.IOTC_ER_NoERROR && ret != IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
            LogUtil.w(TAG, "IOTCAPIs.IOTC_Initialize fail,ret: " + ret);
            return ret;
        }

        // Resetting ret keeps IOTC_ER_ALREADY_INITIALIZED from being returned as the result;
        // avInitialize's own result is only logged.
        ret = IOTCAPIs.IOTC_ER_NoERROR;
        LogUtil.i(TAG, "AVAPIs.avInitialize start.");
        int avInitialize = AVAPIs.avInitialize(sessionNum);
        LogUtil.i(TAG, "AVAPIs.avInitialize end, avInitialize: " + avInitialize);

        LogUtil.i(TAG, "IOTCAPIs.IOTC_Get_SessionID start.");
        int session_id = IOTCAPIs.IOTC_Get_SessionID();
        LogUtil.i(TAG, "initDevice()--mTempSessionId = " + session_id);
        if (session_id < 0) {
            LogUtil.w(TAG, "IOTCAPIs.IOTC_Get_SessionID fail,mTempSessionId: " + session_id);
            return session_id;

        }
        LogUtil.i(TAG, "initDevice()--uuid = " + uuid);
        int count = 0;
        LogUtil.d(TAG, "AinitDevice()--mSessionId start, count " + count);
        // Blocks until the device is reached or the connect fails; a negative id is returned to
        // the caller unchanged.
        mSessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uuid, session_id);
        LogUtil.i(TAG, "initDevice()--mSessionId = " + mSessionId);
        if (mSessionId < 0) {
            LogUtil.w(TAG, "IOTCAPIs.IOTC_Connect_ByUID_Parallel,mSessionId: " + mSessionId);
            return mSessionId;
        }
        int[] sevType = new int[1];

        count = 0;
        // With the 1000 ms sleep after each failure, a device that never accepts costs 41 attempts
        // plus 41 seconds of sleeping before the last negative index is returned.
        do {
            count++;
            LogUtil.d(TAG, "AinitDevice()--mAVIndex start, count " + count);
            mAVIndex = AVAPIs.avClientStart(mSessionId, "admin",
                    "PASSWORD_PLACEHOLDER", 2000, sevType, 1);
            if (mAVIndex < 0) {
                LogUtil.w(TAG, "AinitDevice()--mAVIndex fail, retry count " + count + ", result: " + mAVIndex);
            } else {
                break;
            }
            SystemClock.sleep(P2P_INIT_MAX_RETRY_PEROID);
        } while (count <= P2P_INIT_MAX_RETRY);

        LogUtil.i(TAG, "AinitDevice()--mAVIndex = " + mAVIndex);
        if (mAVIndex < 0) {
            return mAVIndex;
        }

        return ret;
    }

    /**
     * Returns 1 only when the connection and all of startCameraStream's commands succeed; only
     * then are the video and control threads started, followed by the speed counter that
     * setAutoLevel relies on.
     */
    private int initDeviceRealTime(String uuid, int sessionNum) {
        int ret = initDevice(uuid, sessionNum);
        if (ret >= 0) {
            boolean isOk = startCameraStream();
            if (isOk) {
                mRecvVideo = new VideoRecvThread(mAVIndex);
                mRecvVideo.start();

                mRecvCtrl = new IOCtrlRecvThread(mAVIndex);
                mRecvCtrl.start();
                startSpeedCounter();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Starts only the control thread: the video thread is created later by IOCtrlRecvThread, once
     * the device answers the play-start command with result 0.
     */
    private int initDeviceVideoDemand(String uuid, int sessionNum, byte[] videoPath) {
        int ret = initDevice(uuid, sessionNum);
        if (ret >= 0) {
            boolean isOk = startRecordStream(videoPath);
            if (isOk) {
                mRecvCtrl = new IOCtrlRecvThread(mAVIndex);
                mRecvCtrl.start();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sends five synchronous commands in a fixed order and stops at the first negative result: the
     * 255 command, this phone's MAC, video start, audio start and a configuration request, whose
     * reply IOCtrlRecvThread turns into HANDLER_GET_DEVICE_CONF.
     */
    private boolean startCameraStream() {
        int result = sendIOCtrl(255);
        if (result < 0) {
            LogUtil.i(TAG, "startCameraStream fail ret = " + result);
            return false;
        }
        result = sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_SEND_MAC, WifiUtils.getInstance().getMacInByteArray());
        if (result < 0) {
            LogUtil.i(TAG, "send Mac fail ret = " + result);
            return false;
        }
        result = sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_START);
        if (result < 0) {
            LogUtil.i(TAG, "start video stream fail ret = " + result);
            return false;
        }
        result = sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_AUDIOSTART);
        if (result < 0) {
            LogUtil.i(TAG, "start audio stream fail ret = " + result);
            return false;
        }
        result = sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_GET_CONF_REQ);
        if (result < 0) {
            LogUtil.i(TAG, "get device configuration fail ret = " + result);
            return false;
        }
        return true;
    }

    /**
     * Synchronous play-start using the same 276-byte layout as the playback-control overload; it
     * checks the path against the 256 bytes left after offset 20 before copying, and returns false
     * for a longer path or a negative send result.
     */
    public boolean startRecordStream(byte[] videoPath) {
        byte[] subCtrlBytes = new byte[276];
        subCtrlBytes[3] = 1;
        byte[] subCtrlTemp = TypeUtils.int2Bytes(RecPlayControl.AVIOCTRL_RECORD_PLAY_START);
        System.arraycopy(subCtrlTemp, 0, subCtrlBytes, 4, 4);
        byte[] param = new byte[4];
        System.arraycopy(param, 0, subCtrlBytes, 8, 4);
        byte[] sTimeDay = new byte[8];
        System.arraycopy(sTimeDay, 0, subCtrlBytes, 12, 8);
        if (videoPath.length > 256) {
            LogUtil.i(TAG, "video path is more than 256 bytes");
            return false;
        }
        System.arraycopy(videoPath, 0, subCtrlBytes, 20, videoPath.length);
        LogUtil.i(TAG, "startRecordStream--mAVIndex = " + mAVIndex);
        int ret = AVAPIs.avSendIOCtrl(mAVIndex, P2PType.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, subCtrlBytes, subCtrlBytes.length);
        LogUtil.i(TAG, "startRecordStream--ret = " + ret);
        if (ret < 0) {
            LogUtil.i(TAG, "startRecordStream fail ret = " + ret);
            return false;
        }
        return true;
    }

    /**
     * Synchronous 8-byte command with byte 3 set to 1; callers test its result for a negative
     * value.
     */
    private int sendIOCtrl(int ctrl) {
        final byte[] subCtrlBytes = new byte[8];
        subCtrlBytes[3] = 1;
        return AVAPIs.avSendIOCtrl(mAVIndex, ctrl, subCtrlBytes, subCtrlBytes.length);
    }

    /**
     * The count task adds the running byte total to the counter every second from 1 s; the speed
     * task starts at 5 s and every second posts getSpeed(10) as an Integer obj and passes it to
     * RTPPackageStatics.
     */
    private void startSpeedCounter() {
        mSpeedCounter = new NetSpeedCounter(60);
        mCountTimer = new Timer();
        mSpeedTimer = new Timer();
        mCountTask = new TimerTask() {
            @Override
            public void run() {
                mSpeedCounter.addCount(mVideoCount + mAudioCount);
            }
        };
        mSpeedTask = new TimerTask() {
            @Override
            public void run() {
                int speed = mSpeedCounter.getSpeed(10);
                sendMessage(HandlerType.HANDLER_UPDATE_P2P_SPEED, speed);
                RTPPackageStatics.getInstance().updateSpeed(speed);
            }
        };
        mCountTimer.scheduleAtFixedRate(mCountTask, 1000, 1000);
        mSpeedTimer.scheduleAtFixedRate(mSpeedTask, 5 * 1000, 1000);
    }

    /**
     * Cancels both timers but keeps mSpeedCounter, so a setAutoLevel task that is still scheduled
     * can still read it.
     */
    private void stopSpeedCounter() {
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        if (mSpeedTimer != null) {
            mSpeedTimer.cancel();
            mSpeedTimer = null;
        }
    }

    /**
     * Logs the three tracked video fields every second until stopVideoLog cancels the timer.
     */
    @SuppressWarnings("unused")
    private void startVideoLog() {
        mUpdateSeqTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.d(TAG, "-------------------------");
                LogUtil.d(TAG, "mRTPSequence = " + mRTPSequence);
                LogUtil.d(TAG, "mNaluType = " + mNaluType);
                LogUtil.d(TAG, "mNaluSequence = " + mNaluSequence);
            }
        };
        mUpdateSeqTimer = new Timer();
        mUpdateSeqTimer.scheduleAtFixedRate(mUpdateSeqTask, 1000, 1000);
    }

    @SuppressWarnings("unused")
    private void stopVideoLog() {
        if (mUpdateSeqTimer != null) {
            mUpdateSeqTimer.cancel();
            mUpdateSeqTimer = null;
        }
    }

    /**
     * Every 48 ms after 1 s, computes the bytes between mHead and mTail with wraparound; for
     * capacity 307200, head 307000 and tail 500 that is 500+307200-307000 = 700, below 1600, so
     * nothing plays. Equal indices count as a full buffer. At 1600 or more, 768 bytes are copied
     * from mHead and played.
     */
    private void playAudio() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (mAudioObject) {
                    int preSize = (mTail > mHead) ? (mTail - mHead) : (mTail + mAudioDataBuf.capacity() - mHead);
                    if (preSize >= 1600) {
                        mAudioDataBuf.position(mHead);
                        mAudioDataBuf.get(mPlayBuf);
                        mHead = mAudioDataBuf.position();
                        // Head resets to 0 only when it lands exactly on the capacity, which
                        // stepping by 768 from 0 reaches after 400 reads.
                        if (mAudioDataBuf.capacity() == mHead) {
                            mHead = 0;
                        }
                        mAudioPlayer.playAudio(mPlayBuf, 0, mPlayBuf.length);
                    }
                }
            }
        };
        mAudioTimer = new Timer();
        mAudioTimer.scheduleAtFixedRate(task, 1000, 48);
    }

    private void stopAudio() {
        if (mAudioTimer != null) {
            mAudioTimer.cancel();
            mAudioTimer = null;
        }
    }

    /**
     * Averages the squares of the signed sample bytes and takes 10*log10; bytes all of size 10
     * give mean 100 and 20 dB, and an all-zero buffer gives negative infinity. The value is posted
     * as a Double after 500 ms.
     */
    private void getRecordVolume(byte[] mBuffer) {
        if (mBuffer == null || mBuffer.length < 0) {
            LogUtil.d(TAG, "mBuffer == null");
            return;
        }
        long v = 0;
        for (int i = 0; i < mBuffer.length; i++) {
            v += mBuffer[i] * mBuffer[i];
        }
        double mean = v / (double) mBuffer.length;
        double volume = 10 * Math.log10(mean);
        LogUtil.d(TAG, "分贝值:" + volume);
        sendMessage(HandlerType.HANDLER_IPCAM_RECORD_VOLUME, volume, 500);
    }

    /**
     * Polls avRecvIOCtrl with a 1000 ms timeout into a 12-byte buffer, so stop() takes effect
     * within about one timeout. The loop ends on remote close, on remote timeout (posting
     * HANDLER_REMOTE_TIMEOUT) or on a too-small buffer; other negative results fall through
     * without reaching the switch.
     */
    private class IOCtrlRecvThread implements Runnable {
        private Thread mThread;
        private int mIndex;
        private int[] ioType = new int[1];
        private byte[] ioBuffer = new byte[12];
        private volatile int mIsRunning = 0;

        public IOCtrlRecvThread(int index) {
            mIndex = index;
        }

        public void start() {
            if ((mThread == null) || (!mThread.isAlive())) {
                mIsRunning = 1;
                mThread = new Thread(this);
                mThread.start();
            }
        }

        public void stop() {
            mIsRunning = 0;
        }

        @Override
        public void run() {
            while (1 == mIsRunning) {
                // Zeroing first keeps a shorter reply from carrying bytes left over from the
                // previous one.
                for (int num = 0; num < ioBuffer.length; num++) {
                    ioBuffer[num] = 0;
                }
                int ret = AVAPIs.avRecvIOCtrl(mIndex, ioType, ioBuffer, ioBuffer.length, 1000);
                if (AVAPIs.AV_ER_TIMEOUT == ret) {
                    continue;
                }
                if (AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE == ret) {
                    LogUtil.i(TAG, "IOCtrlRecvThread -- AV_ER_SESSION_CLOSE_BY_REMOTE");
                    break;
                } else if (AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT == ret) {
                    LogUtil.i(TAG, "IOCtrlRecvThread -- AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                    sendMessage(HandlerType.HANDLER_REMOTE_TIMEOUT, null);
                    break;
                } else if (AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF == ret) {
                    LogUtil.i(TAG, "IOCtrlRecvThread -- AV_ER_BUFPARA_MAXSIZE_INSUFF");
                    break;
                }

                byte[] speakNumInverse, speakNum;
                for (int i = 0; i < ioBuffer.length; i++) {
                    LogUtil.d(TAG, "iobuffer[" + i + "]=" + ioBuffer[i] + ",iotype=" + ioType[0]);
                }
                // Read before the switch for every reply, but used only as arg1 of
                // HANDLER_RECORD_PAUSE.
                int back = (int) ioBuffer[8];
                if (ret > 0) {
                    switch (ioType[0]) {
                        // Bytes 0-3 are reversed before bytes2Int, because the device sends them
                        // in the opposite byte order; the count is posted as an Integer obj.
                        case P2PType.IOTYPE_USER_IPCAM_SPEAKERSTART_RSP:
                            speakNum = new byte[4];
                            speakNumInverse = new byte[4];
                            System.arraycopy(ioBuffer, 0, speakNum, 0, 4);
                            for (int i = 0; i < 4; i++) {
                                speakNumInverse[i] = speakNum[3 - i];
                            }
                            int speakers = TypeUtils.bytes2Int(speakNumInverse);
                            sendMessage(HandlerType.HANDLER_SPEAKERSTART_REQ, speakers);
                            break;
                        // Bytes 4-7 are converted and logged only; nothing is posted.
                        case P2PType.IOTYPE_USER_IPCAM_NETSATE_DEV:
                            speakNum = new byte[4];
                            System.arraycopy(ioBuffer, 4, speakNum, 0, 4);
                            long velocity = TypeUtils.bytes2Long(speakNum);
                            LogUtil.i(TAG, "RecvIOCtrlThread--velocity = " + velocity);
                            break;
                        // arg1 is byte 5, arg2 byte 4, the Bundle's MIRROR_MODE is byte 7 and obj
                        // is byte2Int of byte 6; the (int) casts sign-extend, so a byte of 0xFF
                        // arrives as -1.
                        case P2PType.IOTYPE_USER_IPCAM_GET_CONF_RSP:
                            sendMessage(HandlerType.HANDLER_GET_DEVICE_CONF, (int) ioBuffer[5],
                                    (int) ioBuffer[4], (int) ioBuffer[7], TypeUtils.byte2Int(ioBuffer[6]));
                            LogUtil.i(TAG, "RecvIOCtrlThread--mode = " + (int) ioBuffer[5]);
                            LogUtil.i(TAG, "RecvIOCtrlThread--resolution = " + (int) ioBuffer[4]);
                            LogUtil.i(TAG, "RecvIOCtrlThread--level = " + (int) ioBuffer[6]);
                            for (int i = 0; i < ioBuffer.length; i++) {
                                LogUtil.i(TAG, "RecvIOCtrlThread--level = " + i + ":" + ioBuffer[i]);
                            }
                            break;
                        // For these three replies, the result in byte 0 goes to arg1.
                        case P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_RSP:
                            LogUtil.i(TAG, "RecvIOCtrlThread--resolution_result = " + (int) ioBuffer[0]);
                            sendMessage(HandlerType.HANDLER_SET_RESOLUTION_REQ, (int) ioBuffer[0], 0, null);
                            break;
                        case P2PType.IOTYPE_USER_IPCAM_MODE_SET_RSP:
                            LogUtil.i(TAG, "RecvIOCtrlThread--mode_result = " + (int) ioBuffer[0]);
                            sendMessage(HandlerType.HANDLER_SET_MODE_REQ, (int) ioBuffer[0], 0, null);
                            break;
                        case P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_RSP:
                            LogUtil.i(TAG, "RecvIOCtrlThread--mode_result = " + (int) ioBuffer[0]);
                            sendMessage(HandlerType.HANDLER_SET_MIRROR_REQ, (int) ioBuffer[0], 0, null);
                            break;
                        // Byte 0 holds the call result and byte 4 the ring type, sent as arg1 and
                        // arg2.
                        case P2PType.IOTYPE_USER_IPCAM_CALLDEVICE_RSP:
                            LogUtil.i(TAG, "RecvIOCtrlThread--calldevice_result = " + (int) ioBuffer[0] + "ringType = " + (int) ioBuffer[4]);
                            sendMessage(HandlerType.HANDLER_CALL_DEVICE_REQ, (int) ioBuffer[0], (int) ioBuffer[4], null);
                            break;
                        case P2PType.IOTYPE_USER_IPCAM_ANSWER_CALLS:
                            LogUtil.i(TAG, "RecvIOCtrlThread--answercalls_result = " + (int) ioBuffer[4]);
                            sendMessage(HandlerType.HANDLER_CALL_DEVICE_ANSWER, (int) ioBuffer[4], 0, null);
                            break;
                        // The command comes from bytes 0-3 and the result from bytes 4-7, each
                        // byte-reversed like the speaker reply; the two scratch arrays are reused
                        // for the second value.
                        case P2PType.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:
                            speakNum = new byte[4];
                            speakNumInverse = new byte[4];
                            System.arraycopy(ioBuffer, 0, speakNum, 0, 4);
                            for (int i = 0; i < 4; i++) {
                                speakNumInverse[i] = speakNum[3 - i];
                            }
                            int command = TypeUtils.bytes2Int(speakNumInverse);
                            System.arraycopy(ioBuffer, 4, speakNum, 0, 4);
                            for (int i = 0; i < 4; i++) {
                                speakNumInverse[i] = speakNum[3 - i];
                            }
                            int ctrlResult = TypeUtils.bytes2Int(speakNumInverse);
                            LogUtil.i(TAG, "RecvIOCtrlThread--command = " + command);
                            LogUtil.i(TAG, "RecvIOCtrlThread--ctrlResult = " + ctrlResult);

                            // On success the counters are reset and a new video thread is started
                            // from this control thread; -1 reports a missing file, and any other
                            // result posts nothing.
                            if (RecPlayControl.AVIOCTRL_RECORD_PLAY_START == command) {
                                if (ctrlResult == 0) {
                                    mVideoCount = 0;
                                    mAudioCount = 0;
                                    mLastSeq = 0;
                                    mVideoPlayCount = 0;
                                    mRecvVideo = new VideoRecvThread(mAVIndex);
                                    mRecvVideo.start();
                                    sendMessage(HandlerType.HANDLER_RECORD_CONNECT_SUCCESS, null);
                                } else if (-1 == ctrlResult) {
                                    sendMessage(HandlerType.HANDLER_RECORD_FILE_NOT_FOUND, null);
                                }
                            } else if (RecPlayControl.AVIOCTRL_RECORD_PLAY_PAUSE == command) {
                                if (ctrlResult == 0) {
                                    sendMessage(HandlerType.HANDLER_RECORD_PAUSE, back, 0, null);
                                } else if (-1 == ctrlResult) {
                                    sendMessage(HandlerType.HANDLER_RECORD_FILE_NOT_FOUND, null);
                                }
                                LogUtil.i(TAG, "RecvIOCtrlThread--AVIOCTRL_RECORD_PLAY_PAUSE");
                            } else if (RecPlayControl.AVIOCTRL_RECORD_PLAY_STOP == command) {
                                LogUtil.i(TAG, "RecvIOCtrlThread--AVIOCTRL_RECORD_PLAY_STOP");
                                if (mRecvVideo != null) {
                                    mRecvVideo.stop();
                                    mRecvVideo = null;
                                }
                                if (mRecvAudio != null) {
                                    mRecvAudio.stop();
                                    mRecvAudio = null;
                                }
                                sendMessage(HandlerType.HANDLER_RECORD_STOP, null);
                            } else if (RecPlayControl.AVIOCTRL_RECORD_PLAY_END == command) {
                                LogUtil.i(TAG, "RecvIOCtrlThread--AVIOCTRL_RECORD_PLAY_END");
                                if (mRecvAudio != null) {
                                    mRecvAudio.stop();
                                    mRecvAudio = null;
                                }
                                if (mRecvVideo != null) {
                                    mRecvVideo.stop();
                                    mRecvVideo = null;
                                }
                                if (ctrlResult == 0) {
                                    sendMessage(HandlerType.HANDLER_RECORD_END, null);
                                } else if (-1 == ctrlResult) {
                                    sendMessage(HandlerType.HANDLER_RECORD_FILE_NOT_FOUND, null);
                                }
                            } else if (RecPlayControl.AVIOCTRL_RECORD_PLAY_SEEKTIME == command) {
                                LogUtil.i(TAG, "RecvIOCtrlThread--AVIOCTRL_RECORD_PLAY_SEEKTIME");
                                // Success is posted with obj Integer 0, the result value itself.
                                if (ctrlResult == 0) {
                                    sendMessage(HandlerType.HANDLER_RECORD_SEEK, ctrlResult);
                                } else if (-1 == ctrlResult) {
                                    sendMessage(HandlerType.HANDLER_RECORD_FILE_NOT_FOUND, null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads whole video frames of up to 30000 bytes with avRecvFrameData2 and hands each good
     * frame to the VideoJitterBuffer that the thread creates when it starts, closing that buffer
     * when it exits.
     */
    private class VideoRecvThread implements Runnable {
        private static final int FRAME_INFO_SIZE = 16;
        private byte[] mFrmInfo = new byte[FRAME_INFO_SIZE];
        private int mIndex; // mAVIndex
        private Thread mThread;
        private byte[] mVideoBuf = new byte[30000];
        private int[] mOutBufSize = new int[1];
        private int[] mOutFrmSize = new int[1];
        private int[] mOutFrmInfoBufSize = new int[1];
        private int[] mFrmNumber = new int[1];
        private volatile int mIsRunning = 0;
        private transient SortBufferTask task;

        public VideoRecvThread(int avIndex) {

            mIndex = avIndex;
        }

        public void start() {
            if ((mThread == null) || (!mThread.isAlive())) {
                mIsRunning = 1;
                mThread = new Thread(this);
                mThread.start();
            }
        }

        public void stop() {
            mIsRunning = 0;
        }

        /**
         * Called on the caller thread, not the video thread; it replaces the buffer only when one
         * already exists.
         */
        public void resetSortBuffer() {
            if (mVideoJitterBuffer != null) {
                mVideoJitterBuffer = new VideoJitterBuffer(mBufferDepth, mSurfaceHolder, mMainHandler);
            }
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "start VideoRecvThread");
            mVideoCount = 0;
            // The thread creates its own jitter buffer, so the one getVideoJitterBuf returns
            // changes with each new video thread.
            mVideoJitterBuffer = new VideoJitterBuffer(mBufferDepth, mSurfaceHolder, mMainHandler);
            boolean isSync = false;
            LogUtil.d(TAG, "VideoRecvThread.isSync: " + isSync);
            int errCount = 0;
            boolean isDebug = IPCApplication.getInstance().isDebugSignature();
            RTPPackageStatics.getInstance().startListener();

            while (1 == mIsRunning) {
                int ret = AVAPIs.avRecvFrameData2(mIndex, mVideoBuf, mVideoBuf.length, mOutBufSize,
                        mOutFrmSize, mFrmInfo, FRAME_INFO_SIZE, mOutFrmInfoBufSize, mFrmNumber);
                // Frames read while a reset is in progress are dropped.
                if (mIsResetting) {
                    continue;
                }
                switch (ret) {
                    case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
                        LogUtil.i(TAG, "VideoRecvThread--AV_ER_SESSION_CLOSE_BY_REMOTE");
                        mIsRunning = 0;
                        break;
                    // Remote timeout and invalid-SID errors are retried after 100 ms, but they
                    // share errCount and good frames do not reset it, so the tenth such error over
                    // the thread's whole life stops it.
                    case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
                        LogUtil.w(TAG, "VideoRecvThread--AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                        SystemClock.sleep(100);
                        if (++errCount < 10)
                            continue;
                        mIsRunning = 0;
                        break;
                    case AVAPIs.AV_ER_INVALID_SID:
                        LogUtil.w(TAG, "VideoRecvThread--AV_ER_INVALID_SID");
                        SystemClock.sleep(100);
                        if (++errCount < 10)
                            continue;
                        mIsRunning = 0;
                        break;
                    // No frame yet: back off 30 ms before polling again.
                    case AVAPIs.AV_ER_DATA_NOREADY:
                        SystemClock.sleep(30);
                        break;
                    // Incomplete and lost frames are counted as errors in the statistics and are
                    // not passed on.
                    case AVAPIs.AV_ER_INCOMPLETE_FRAME:
                        LogUtil.i(TAG, "VideoRecvThread--Imcomplete video frame number " + mFrmNumber[0]);
                        RTPPackageStatics.getInstance().incrErrCount();
                        break;
                    case AVAPIs.AV_ER_LOSED_THIS_FRAME:
                        LogUtil.i(TAG, "VideoRecvThread--Lost video frame number " + mFrmNumber[0]);
                        RTPPackageStatics.getInstance().incrErrCount();
                        break;
                    default:
                        // A positive ret is the frame size; those bytes are added to mVideoCount,
                        // and the play count returned by addEntity is posted as a Long obj.
                        if (ret > 0) {
                            if (isDebug) {
                                RTPPackageStatics.getInstance().receiverPakcage(mVideoBuf);
                            }
                            RTPPackageStatics.getInstance().incrRecvCount();
                            mVideoCount += ret;
                            long playCount = mVideoJitterBuffer.addEntity(mVideoBuf, ret);
                            sendMessage(HandlerType.HANDLER_UPDATE_PLAY_COUNT, playCount);
                        }
                        break;
                }

            }
            // Runs on any exit from the loop, whether stop() was called or an error ended it.
            RTPPackageStatics.getInstance().stopListener();
            mVideoJitterBuffer.closeJitterBuffer();
            LogUtil.i(TAG, "stop VideoRecvThread");
        }

    }

    /**
     * Polls the audio queue and plays each received packet; start() allocates a fresh 300 KiB ring
     * buffer each time a thread is launched.
     */
    private class AudioRecvThread implements Runnable {
        private static final int AUDIO_BUF_SIZE = 1024;
        private static final int FRAME_INFO_SIZE = 16;

        private Thread mThread;
        private byte[] mFrmInfo = new byte[FRAME_INFO_SIZE];
        private byte[] mAudioBuf = new byte[AUDIO_BUF_SIZE];
        private int[] mFrmNumber = new int[1];
        private volatile int mIsRunning = 0;

        public void start() {
            if ((mThread == null) || (!mThread.isAlive())) {
                mIsRunning = 1;
                mAudioDataBuf = ByteBuffer.allocate(300 * 1024);
                mThread = new Thread(this);
                mThread.start();
            }
        }

        public void stop() {
            mIsRunning = 0;
        }

        @Override
        public void run() {
            int addLen = 80;
            mAudioCount = 0;
            // The player exists only for the life of this loop, which is why setAudio has no
            // effect at other times.
            mAudioPlayer = AudioManagerFactory.createAudioPlayer();

            while (1 == mIsRunning) {
                int ret = AVAPIs.avCheckAudioBuf(mAVIndex);
                // A negative queue check ends the thread; fewer than 3 queued frames makes it wait
                // 120 ms instead of receiving.
                if (ret < 0) {
                    break;
                }
                if (ret < 3) {
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }
                ret = AVAPIs.avRecvAudioData(mAVIndex, mAudioBuf, AUDIO_BUF_SIZE, mFrmInfo,
                        FRAME_INFO_SIZE, mFrmNumber);

                if (AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE == ret) {
                    LogUtil.i(TAG, "AudioRecvThread--AV_ER_SESSION_CLOSE_BY_REMOTE");
                    break;
                } else if (AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT == ret) {
                    LogUtil.i(TAG, "AudioRecvThread--AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                    break;
                } else if (AVAPIs.AV_ER_INVALID_SID == ret) {
                    LogUtil.i(TAG, "AudioRecvThread--AV_ER_INVALID_SID");
                    break;
                } else if (AVAPIs.AV_ER_LOSED_THIS_FRAME == ret) {
                    LogUtil.i(TAG, "AudioRecvThread--AV_ER_LOSED_THIS_FRAME");
                    continue;
                }

                // Every packet plays the fixed 80-byte slice starting at offset 19, whatever its
                // actual length, while the byte count still grows by the full ret.
                if (ret > 0) {
                    mAudioCount += ret;
                    mAudioPlayer.playAudio(mAudioBuf, 19, addLen);
                }
            }
            // Clearing the field makes later setAudio calls no-ops until a new thread runs.
            mAudioPlayer.destroyPlayer();
            mAudioPlayer = null;
            mThread = null;
        }

    }

    /**
     * Talkback: opens a server channel on a free channel of the current session, then reads
     * recorder frames, reports their volume, wraps them as RTP and sends them until stop() clears
     * the flag.
     */
    private class AudioSendThread implements Runnable {
        private byte[] mBuffer;
        private byte[] pFrmInfo = new byte[1];
        private Thread mThread;
        private volatile int mIsRunning = 0;

        public void start() {
            if ((mThread == null) || (!mThread.isAlive())) {
                mIsRunning = 1;
                mThread = new Thread(this);
                mThread.start();
            }
        }

        public void stop() {
            mIsRunning = 0;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "AudioSendThread start");
            int freeChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSessionId);
            int avIndex2 = AVAPIs.avServStart(mSessionId, null, null, 50, 0, freeChannel);
            mAVIndex2 = avIndex2;
            LogUtil.e(TAG, "AudioSendThread mAVIndex2 = " + avIndex2);
            // When the channel fails, the thread returns before creating a recorder, so nothing
            // needs cleaning up.
            if (avIndex2 < 0) {
                LogUtil.i(TAG, "AVAPIs.avServStart2 failed");
                return;
            }

            IAudioRecorder recorder = AudioManagerFactory.createAudioRecorder();
            mAudioRecorder = recorder;
            mBuffer = new byte[Utils.getAudioFrameLen()];
            TranscodeUtils.initPCM2RTP();
            // audio_codec_type is read from preferences on every frame (default 2), so a change
            // applies mid-talk.
            while (1 == mIsRunning) {
                LogUtil.d("statrt_Time=" + System.currentTimeMillis());
                int ret = recorder.getAudioData(mBuffer, 0, mBuffer.length);
                LogUtil.d("middle_Time=" + System.currentTimeMillis());
                // A -2 read result skips the frame entirely, including the volume report.
                if (-2 != ret) {
                    // Each recorded frame queues a volume message delayed by 500 ms.
                    getRecordVolume(recorder.getAudioDataPcm());
                    int sendLength;
                    int audioCodecType = MySharedPreference.getInstance().getIntValue(
                            "audio_codec_type", 2);
                    // Only type 2 sends the number of bytes actually read, and it skips empty or
                    // failed reads; types 0 and 1 always send 339 and 99 bytes of the buffer, and
                    // any other type sends 0 bytes.
                    if (2 == audioCodecType && ret <= 0) {
                        continue;
                    }

                    switch (audioCodecType) {
                        case 0:
                            sendLength = 339;
                            break;
                        case 1:
                            sendLength = 99;
                            break;
                        case 2:
                            sendLength = ret;
                            break;
                        default:
                            sendLength = 0;
                            break;
                    }
                    byte[] mRTPPackage = TranscodeUtils.audioToRTP(mBuffer,sendLength);
                    int sendAudioRet = AVAPIs.avSendAudioData(avIndex2, mRTPPackage, mRTPPackage.length, pFrmInfo, pFrmInfo.length);
                    LogUtil.d("endend_Time=" + System.currentTimeMillis());
                    LogUtil.i(TAG, "AudioSendThread--sendAudioRet = " + sendAudioRet);
                }
            }
            // Reached once stop() clears the flag: the recorder is released before the server
            // channel is stopped.
            recorder.destroyRecorder();
            AVAPIs.avServStop(avIndex2);
            mThread = null;
        }
    }
}
