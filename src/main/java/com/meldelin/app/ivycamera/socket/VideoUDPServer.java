/*
 * Receives video datagrams on a worker thread, feeds each one into a VideoJitterBuffer and reports
 * the receive rate to a Handler. run binds a DatagramSocket to any free local port, starts two
 * timers and calls recv in a loop. mTotalCount, the total bytes received, is written by the
 * receive thread and read by the counting timer. stop clears the flag, posts message 900 and
 * closes the socket so that a blocked receive ends. On exit the timers are cancelled, then the
 * socket and the jitter buffer are closed.
 */
package com.meldelin.app.ivycamera.socket;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.function.NetSpeedCounter;
import com.meldelin.app.ivycamera.util.VideoJitterBuffer;
import com.meldelin.app.ivycamera.util.debug.RTPPackageStatics;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoUDPServer implements Runnable{
    private static final String TAG = VideoUDPServer.class.getSimpleName();
    private DatagramSocket mSocket;
    private Handler mHandler;
    private boolean mIsRunning;
    private Thread mThread;
    private Timer mCountTimer;
    private Timer mSpeedTimer;
    private long mTotalCount;
    private int mBufLen;
    private DatagramPacket mRecvPacket;
    private VideoJitterBuffer mJitterBuffer;
    private NetSpeedCounter mSpeedCounter;

    public VideoUDPServer(int bufLen, Handler handler, SurfaceHolder surfaceHolder) {
        mBufLen = bufLen;
        byte[] dataBuf = new byte[bufLen];
        mRecvPacket = new DatagramPacket(dataBuf, bufLen);
        mHandler = handler;
        mJitterBuffer = new VideoJitterBuffer(0, surfaceHolder, handler);
        mTotalCount = 0;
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
        mHandler.sendEmptyMessage(900);
        // Copied to a local so that the null check and the close act on the same reference, since
        // run assigns mSocket on the worker thread.
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    public int getPort() {
        if(mSocket != null && !mSocket.isClosed()) {
            return mSocket.getLocalPort();
        } else {
            return -1;
        }
    }

    public VideoJitterBuffer getJitterBuffer() {
        return mJitterBuffer;
    }

    public void send(final DatagramPacket pkg) {
        if(mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.send(pkg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void recv() {
        try {
            mSocket.receive(mRecvPacket);
            // Only getLength bytes of the shared buffer belong to this datagram, so the length is
            // passed alongside the array.
            mJitterBuffer.addEntity(mRecvPacket.getData(), mRecvPacket.getLength());
            if(IPCApplication.getInstance().isDebugSignature()) {
                RTPPackageStatics.getInstance().receiverPakcage(mRecvPacket.getData());
            }
            // The byte total counts up from construction and is never reset, so the speed counter
            // is given the running total, not per-second amounts.
            mTotalCount += mRecvPacket.getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startSpeedCounter() {
        mSpeedCounter = new NetSpeedCounter(60);
        mCountTimer = new Timer();
        mSpeedTimer = new Timer();
        TimerTask countTask = new TimerTask() {
            @Override
            public void run() {
                mSpeedCounter.addCount(mTotalCount);
            }
        };
        TimerTask speedTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = 9;
                msg.obj = mSpeedCounter.getSpeed(5);
                mHandler.sendMessage(msg);
            }
        };
        // The count task first runs after 1 s and the report task after 5 s, and both then run
        // every second. Each report posts message 9 with getSpeed(5).
        mCountTimer.scheduleAtFixedRate(countTask, 1000, 1000);
        mSpeedTimer.scheduleAtFixedRate(speedTask, 5000, 1000);
    }

    private void stopSpeedCounter() {
        if(mCountTimer != null) {
            // Timers are cancelled and set to null so a later run can create fresh ones.
            mCountTimer.cancel();
            mCountTimer = null;
        }
        if(mSpeedTimer != null) {
            mSpeedTimer.cancel();
            mSpeedTimer = null;
        }
    }

    @Override
    public void run() {
        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        startSpeedCounter();
        while (mIsRunning) {
            recv();
        }
        stopSpeedCounter();
        mSocket.close();
        mJitterBuffer.closeJitterBuffer();
    }

}
