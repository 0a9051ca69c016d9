/*
 * Sends one UDP message and waits for a single reply, for one use per instance. sendMessage hands
 * the text to a worker thread that resends it every EACH_TIME_OUT ms. After the first send
 * succeeds, a second worker blocks on the same socket for one reply. Both threads and stopSend end
 * through endCommuncation, whose atomic flag lets only the first outcome close the socket and
 * reach the listener, and stops the send loop. The socket is opened in the constructor and closed
 * at the end, so an instance cannot be reused.
 */
package com.meldelin.creative.library.util;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于一次UDP通信的类,一个实例只能使用一次
 */
public class UdpToolsForOnce {
    /**
     * 每次发送的超时时间:1000ms
     */
    public static final int EACH_TIME_OUT = 1000;
    /**
     * 最大尝试次数
     */
    public static final int MAX_TRY_COUNT = 5;
    /**
     * 从发送到结束的总的超时时间
     */
    public static final int TOTAL_TIME_OUT = 10000;
    /**
     * 状态 "-1",表示超时
     */
    public static final int STATE_TIME_OUT = -1;
    /**
     * 状态 "-2",表示异常中止
     */
    public static final int STATE_ERROR = -2;
    /**
     * 状态 "0",表示成功
     */
    public static final int STATE_SUCCESS = 0;

    private static final String TAG = UdpToolsForOnce.class.getSimpleName();
    /**
     * Shared between the caller, the sender and the receiver threads; once set true it never
     * resets, which makes the listener fire at most once and ends the send loop.
     */
    private final AtomicBoolean communicationFinished = new AtomicBoolean(
            false);
    /**
     * Written by the sender thread before the first send and read by the receiver to judge the
     * total timeout.
     */
    private long startTime;
    private int tryCount = 0;
    private DatagramSocket udpSocket;
    private DatagramPacket packet;
    private Listener listener;

    /**
     * The socket binds to a port chosen by the system; if opening fails udpSocket stays null and
     * sendMessage reports STATE_ERROR.
     */
    public UdpToolsForOnce() {
        try {
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息,只能执行一次,默认重复发送，直到得到回应或超时
     *
     * @param msg      要发送的消息
     */
    public void sendMessage(final String msg, final SocketAddress serverAddress,
                            Listener listener) {
        // The listener is stored before the input checks because the early error path already
        // reports through it.
        this.listener = listener;
        // A null or empty message, or a socket that could not be opened, ends at once with
        // STATE_ERROR, on the caller's thread.
        if (msg == null || "".equals(msg) || udpSocket == null) {
            // 通信结束
            endCommuncation(STATE_ERROR, null);
            return;
        }

        sendData(msg, serverAddress);
    }

    /**
     * The loop stops when the flag is set, after MAX_TRY_COUNT sends, or after TOTAL_TIME_OUT ms;
     * with 1000 ms sleeps the fifth try ends the loop about 5 s in, before the 10 s total limit.
     */
    private void sendData(final String msg, final SocketAddress serverAddress) {

        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startTime = System.currentTimeMillis();

                byte[] datas=msg.getBytes();
                while (!communicationFinished.get()) {
                    tryCount++;
                    try {
                        packet = new DatagramPacket(datas, datas.length, serverAddress);
                        udpSocket.send(packet);
                        LogUtil.i(TAG, "to:" + serverAddress + "--->msg:"
                                + msg+"-->tryCount:"+tryCount);

                        // The receiver starts once, only after the first send succeeds, so it
                        // listens on the same socket and port the reply is addressed to.
                        if (tryCount == 1) {
                            // 开始监听消息
                            startReciveData();
                        }
                        SystemClock.sleep(EACH_TIME_OUT);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        // After an error the loop still runs the timeout check below; any second
                        // endCommuncation call is ignored by the flag, and the while test then
                        // exits.
                        endCommuncation(STATE_ERROR, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        endCommuncation(STATE_ERROR, null);
                    }

                    // 总的超时时间判断
                    boolean timeOut = (System.currentTimeMillis() - startTime) > TOTAL_TIME_OUT
                            || tryCount == MAX_TRY_COUNT;// 尝试5次,说明超时了
                    if (timeOut) {
                        endCommuncation(STATE_TIME_OUT, null);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Reads exactly one datagram into a 1024-byte buffer, so longer replies are cut off; receive
     * blocks until a packet arrives or the socket is closed, and closing it makes receive throw,
     * which ends in an ignored STATE_ERROR call.
     */
    private void startReciveData() {
        ThreadUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] datas = new byte[1024];
                DatagramPacket datagramPacket = new DatagramPacket(datas, datas.length);
                if (udpSocket == null) {
                    return;
                }
                try {
                    udpSocket.receive(datagramPacket);
                    // 超时,中断通信,不执行接收指令

                    boolean timeOut = System.currentTimeMillis() - startTime > TOTAL_TIME_OUT;
                    if (timeOut) {
                        endCommuncation(STATE_TIME_OUT, null);
                        return;
                    }

                    // The whole buffer is decoded, and trim removes the unused trailing zero bytes
                    // along with whitespace; every backslash is then stripped from the text.
                    String recived = new String(datagramPacket.getData(), "utf8").trim().replace("\\", "");

                    LogUtil.i(TAG, "recived:" + recived);
                    // 成功接收到数据,通信结束
                    endCommuncation(STATE_SUCCESS, recived);
                } catch (IOException e) {
                    e.printStackTrace();
                    endCommuncation(STATE_ERROR, null);
                }

            }
        });
    }

    /**
     * Whichever thread wins the compare-and-set closes the socket and calls the listener on its
     * own thread, so listeners must not assume the UI thread.
     */
    private void endCommuncation(int state, String result) {
        if (communicationFinished.compareAndSet(false, true)) {
            if (udpSocket != null) {
                udpSocket.close();
            }
            LogUtil.i(TAG, "communication finished:" + state + ",result:" + result);
            listener.onResult(state, result);
        }
    }

    /**
     * 强制停止发送消息
     */
    public void stopSend() {
        // Reports STATE_ERROR with an empty string, while the other error paths pass null, which
        // lets a listener tell a manual stop apart.
        endCommuncation(STATE_ERROR, "");
    }

    /**
     * 接收数据的回调接口
     */
    public interface Listener {
        public void onResult(int state, String reciveData);
    }
}
