/*
 * Receives audio datagrams on a worker thread and hands each one to an IAudioPlayer from
 * AudioManagerFactory. start spawns the thread. Its run binds a DatagramSocket to any free local
 * port and calls recvData in a loop while mIsRunning holds. stop ends that loop by clearing the
 * flag and closing the socket. Once the loop exits, the worker thread closes the socket and
 * destroys the player. getPort gives the bound port, or -1 before run has created the socket and
 * after it is closed.
 */
package com.meldelin.app.ivycamera.socket;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.player.audio.AudioManagerFactory;
import com.meldelin.app.ivycamera.player.audio.IAudioPlayer;
import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class AudioUDPServer implements Runnable{
    private static final String TAG = AudioUDPServer.class.getSimpleName();
    private DatagramSocket mSocket;
    private volatile boolean mIsRunning;
    private Thread mThread;
    private DatagramPacket mRecvPacket;
    private IAudioPlayer mAudioPlayer = AudioManagerFactory.createAudioPlayer();

    public AudioUDPServer() {
        // One receive buffer sized by Utils.getAudioPacketLen is reused for every datagram, so
        // each receive overwrites the previous contents.
        byte[] dataBuf = new byte[Utils.getAudioPacketLen()];
        mRecvPacket = new DatagramPacket(dataBuf, dataBuf.length);
    }

    public void start() {
        // A second start while the worker is alive does nothing; once the worker has ended, a new
        // thread is made.
        if (mThread == null || !mThread.isAlive()) {
            mIsRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

    }

    /**
     * Clears the flag and closes the socket, so that a blocking receive returns and the loop ends.
     */
    public void stop() {
        mIsRunning = false;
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

    public void sendData(final DatagramPacket pkg) {
        if(mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.send(pkg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void recvData() {
        try {
            mSocket.receive(mRecvPacket);
            LogUtil.i(TAG, "" + mRecvPacket.getLength());
            mAudioPlayer.playAudio(mRecvPacket.getData(), 19, Utils.getAudioFrameLen());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openSound() {
        mAudioPlayer.openSound();
    }

    public void closeSound() {
        mAudioPlayer.closeSound();
    }

    @Override
    public void run() {
        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        while (mIsRunning) {
            recvData();
        }
        mSocket.close();
        mAudioPlayer.destroyPlayer();
    }

}
