/*
 * Keeps one TCP connection to a fixed host and port, reading a stream of JSON objects from it and
 * writing text back. connect starts a thread whose run opens the socket and then stays in read. It
 * leaves read when the stream ends, an I/O error occurs, or close has cleared mIsRunning. For each
 * complete object found in the stream, its "body" object is posted to the Handler as
 * HANDLER_RECV_TCP_MSG. sendData writes from ThreadUtil's executor and first waits for the
 * connection, so it can be called right after connect.
 */
package com.meldelin.app.ivycamera.socket;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.manager.ILocalModeManager;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPClient implements Runnable {
    private static final int BUFFER_SIZE = 1024;
    private static final String TAG = TCPClient.class.getSimpleName();
    private volatile Socket mSocket;
    private Thread mThread;
    private InputStreamReader mReader;
    private OutputStreamWriter mWriter;
    private Handler mHandler;
    private volatile boolean mIsRunning;
    private String mIpAddr;
    private int mPort;

    public TCPClient(Handler handler, String ipAddr, int port) {
        mHandler = handler;
        mIpAddr = ipAddr;
        mPort = port;
    }

    public void connect() {
        mIsRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    public void sendData(final String data) {
        if(!TextUtils.isEmpty(data)) {
            ThreadUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(checkSocketStatus()) {
                            LogUtil.i(TAG, "sendData data = " + data);
                            mWriter.write(data);
                            mWriter.flush();
                        } else {
                            LogUtil.i(TAG, "sendData data error = " + data);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void close() {
        // Only clears the flag: the read loop sees it after the next character arrives, and then
        // closes the streams and the socket.
        mIsRunning = false;
    }

    public boolean isConnectedNow() {
        boolean ret = false;
        if (mSocket != null) {
            ret = mSocket.isConnected();
        }
        return ret;
    }

    /**
     * Polls every 200 ms. A socket that connects within ten polls gives true. Otherwise the loop
     * stops at the eleventh poll, after about 2.2 s of sleeping, and gives false.
     */
    private final boolean checkSocketStatus() {
        int checkCount = 0;
        while (!isConnectedNow()) {
            checkCount++;
            SystemClock.sleep(200);
            if (checkCount > 10) {
                break;
            }
        }
        LogUtil.i(TAG, "checkSocketStatus() checkCount = " + checkCount);
        return checkCount <= 10;
    }

    @Override
    public void run() {
        try {
            Socket socket = new Socket(InetAddress.getByName(mIpAddr), mPort);
            mReader = new InputStreamReader(socket.getInputStream());
            mWriter = new OutputStreamWriter(socket.getOutputStream());
            // mSocket is assigned only after both streams exist. Because it is volatile, a thread
            // that sees it connected in checkSocketStatus also sees mWriter set.
            mSocket = socket;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the connection failed, mReader is still null, so read skips its loop and the close
        // steps find nothing to close.
        read();
    }

    /**
     * Returns null when the text is not JSON or has no "body" object; handleJson drops such text.
     */
    private JSONObject getBodyJSON(String data) {
        JSONObject dataObj = null;
        try {
            JSONObject obj = new JSONObject(data);
            dataObj = obj.getJSONObject("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj;
    }

    private void handleJson(String json) {
        JSONObject body = getBodyJSON(json);
        if (body == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = ILocalModeManager.HANDLER_RECV_TCP_MSG;
        msg.obj = body;
        mHandler.sendMessage(msg);
    }

    private void read() {
        try {
            LogUtil.d(TAG, "reading....");
            int c;
            int counter = 0;
            char[] b = null;
            StringBuilder sb = new StringBuilder();
            boolean isItemStart = false;
            int index = 0;

            // Characters are scanned one at a time, with brace depth kept in counter, and text
            // outside any top-level object is dropped. Example: x{"a":{}}y passes {"a":{}} to
            // handleJson as depth goes 1, 2, 1, 0.
            while (mIsRunning && mReader != null) {
                c = mReader.read();
                if (c == -1) {// end
                    break;
                }
                char temp = (char) c;
                if (temp == '{') {
                    counter++;
                    if (counter == 1) {
                        isItemStart = true;
                        b = new char[BUFFER_SIZE];
                        index = 0;
                    }
                }
                // A closing brace at depth 0 is ignored, so depth never goes negative.
                if (temp == '}' && counter > 0) {
                    counter--;
                }
                if (isItemStart) {
                    // When index reaches length - 1, the array grows by BUFFER_SIZE and the
                    // characters so far are copied over, so an object of any length fits.
                    if (index >= (b.length - 1)) {
                        LogUtil.d(TAG, "扩充buffer index == " + index);
                        char[] c2 = new char[b.length + BUFFER_SIZE];
                        System.arraycopy(b, 0, c2, 0, index);
                        b = c2;
                    }
                    b[index++] = temp;

                    // Depth back at 0 ends the object: its characters become one string, and a
                    // fresh builder is used for the next object.
                    if (counter == 0) {
                        sb.append(b, 0, index);

                        isItemStart = false;

                        String json = sb.toString();
                        sb = new StringBuilder();

                        handleJson(json);
                    }
                }
            }
            if (mWriter != null) {
                mWriter.flush();
            }

        } catch (IOException e) {
            LogUtil.e(TAG, "read() has error");
        }

        // The writer, reader and socket are closed in turn, each in its own try, so one failure
        // does not skip the rest.
        try {
            if (mWriter != null) {
                mWriter.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "mWriter close error");
        }
        try {
            if (mReader != null) {
                mReader.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "mReader close error");
        }
        try {
            if(mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "mSocket close error");
        }
    }
}
