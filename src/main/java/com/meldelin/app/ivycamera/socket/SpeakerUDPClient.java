/*
 * Captures audio on a worker thread and sends each frame as a UDP datagram to a fixed host and
 * port. Each pass of the loop in run does five steps. It pulls one frame from the IAudioRecorder,
 * chooses the frame length from the stored codec type, posts a volume reading to the main Handler,
 * wraps the frame with TranscodeUtils.audioToRTP and sends it. setMainHandler must be called
 * before start, because the volume step uses the handler on every frame. stop only clears the
 * flag, so the loop ends after the current frame; then the socket is closed and the recorder
 * destroyed.
 */
package com.meldelin.app.ivycamera.socket;

import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.manager.ILocalModeManager;
import com.meldelin.app.ivycamera.player.audio.AudioManagerFactory;
import com.meldelin.app.ivycamera.player.audio.IAudioRecorder;
import com.meldelin.app.ivycamera.util.TranscodeUtils;
import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 将录音机录下的数据发送出去
 */
public class SpeakerUDPClient implements Runnable {
    private static final String TAG = SpeakerUDPClient.class.getSimpleName();

    private DatagramSocket mSocket;
    private String mIpAddr;
    private int mPort;
    private volatile boolean mIsRunning;
    private Thread mThread;
    private IAudioRecorder mAudioRecorder = AudioManagerFactory.createAudioRecorder();
    private byte[] mAudioData;
    private Handler mMainHandler;

    public SpeakerUDPClient(String ipAddr, int port) {
        mIpAddr = ipAddr;
        mPort = port;
        mAudioData = new byte[Utils.getAudioFrameLen()];
        // The PCM-to-RTP transcoder is set up here, before any frame reaches audioToRTP in
        // packageAudioPacket.
        TranscodeUtils.initPCM2RTP();
    }

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    public void start() {
        if (mThread == null || !mThread.isAlive()) {
            mIsRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

    }

    public void stop() {
        mIsRunning = false;
    }

    public void sendData(final DatagramPacket pkg) {
        if(mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.send(pkg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void packageAudioPacket() {
        int ret = mAudioRecorder.getAudioData(mAudioData, 0, mAudioData.length);
        // A recorder result of -2 skips the whole pass: no volume message and no packet.
        if (-2 != ret) {
            // The codec type is read from preferences for every frame, defaulting to 2. Types 0
            // and 1 use fixed lengths, type 2 uses the count the recorder returned, and any other
            // value leaves frameLen at 0.
            int codecType = MySharedPreference.getInstance().getIntValue("audio_codec_type", 2);
            int frameLen = 0;
            switch (codecType) {
                case 0:
                    frameLen = 339;
                    break;
                case 1:
                    frameLen = 99;
                    break;
                case 2:
                    frameLen = ret;
                    break;
            }
            getRecordVolume(mAudioRecorder.getAudioDataPcm());
            byte[] data = TranscodeUtils.audioToRTP(mAudioData, frameLen);
            DatagramPacket pkg;
            try {
                pkg = new DatagramPacket(data, data.length,
                        InetAddress.getByName(mIpAddr), mPort);
                sendData(pkg);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    private void getRecordVolume(byte[] mBuffer) {
        if (mBuffer != null && mBuffer.length >= 0) {
            long v = 0;

            // 将 buffer 内容取出，进行平方和运算

            for (int i = 0; i < mBuffer.length; i++) {

                // Bytes are signed, so each square lies between 0 and 16384, and the long sum
                // cannot overflow for any array length.
                v += mBuffer[i] * mBuffer[i];

            }

            // 平方和除以数据总长度，得到音量大小。

            double mean = v / (double) mBuffer.length;

            // Example: samples {10, -10} give v = 200, mean = 100 and volume = 20 dB. An all-zero
            // buffer gives -Infinity and an empty one gives NaN.
            double volume = 10 * Math.log10(mean);

            LogUtil.d(TAG, "分贝值:" + volume);
            sendMessage(ILocalModeManager.HANDLER_IPCAM_RECORD_VOLUME, volume, 500);
        } else {
            LogUtil.d(TAG, "mBuffer == null");
        }
    }

    private void sendMessage(int what, Object obj, long delayMillis) {
        Message msg = mMainHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mMainHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void run() {
        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        while (mIsRunning) {
            packageAudioPacket();
        }
        mSocket.close();
        mAudioRecorder.destroyRecorder();
    }

}
