/*
 * A generic UDP receiver. run binds a DatagramSocket to any free local port on its own thread and
 * calls recv in a loop. recv fills mRecvPacket and does nothing else with it. The fields and recv
 * are protected, so a subclass can override recv to use each datagram. stop only clears
 * mIsRunning, so the loop ends after the next receive returns.
 */
package com.meldelin.app.ivycamera.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPServer implements Runnable {
    protected DatagramSocket mSocket;
    protected boolean mIsRunning;
    protected Thread mThread;
    protected DatagramPacket mRecvPacket;
    protected int mBufLen;

    public UDPServer(int bufLen) {
        mBufLen = bufLen;
        byte[] dataBuf = new byte[bufLen];
        mRecvPacket = new DatagramPacket(dataBuf, bufLen);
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

    public int getPort() {
        if(mSocket != null && !mSocket.isClosed()) {
            return mSocket.getLocalPort();
        } else {
            return -1;
        }
    }

    /**
     * The no-argument DatagramSocket constructor binds to the wildcard address, so this returns
     * that address rather than a specific interface.
     */
    public String getIpAddr() {
        if(mSocket != null && !mSocket.isClosed()) {
            return mSocket.getLocalAddress().getHostAddress();
        } else {
            return null;
        }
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
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        while (mIsRunning) {
            recv();
        }
        mSocket.close();
    }

}
