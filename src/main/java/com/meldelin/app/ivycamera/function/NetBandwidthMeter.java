/*
 * Runs a bundled iperf binary in server mode and turns its throughput reports into
 * bytes-per-second values for a Handler. startMeter copies the binary out of the assets into app
 * storage on first use, marks it executable, then starts a background thread. That thread launches
 * the process and reads its merged output. Each chunk containing "Interval" is parsed for the rate
 * after its last "Bytes" and sent as a message whose what is the caller's msgType and whose arg1
 * is the rate. stopMeter kills the process that the thread stored in mProcess and waits for it to
 * exit.
 */
package com.meldelin.app.ivycamera.function;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.meldelin.creative.library.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * class desc: 为了测试当前网速，在代码中运行Iperf，开一个新线程监听Iperf的输出（标准输出与错误合并），
 * 一有数据即捕捉到，在监听到数据时，传递数据给相应的Handler处理。
 */
public class NetBandwidthMeter {
    private static final String TAG = "NetBandwidthMeter";

    private String mAssetsFile = "iperf";
    private String mExeFilePath = "/data/data/com.meldelin.app.ivycamera/iperf";
    private static final String COMMAND = "-s";
    /**
     * The chmod target repeats mExeFilePath as a literal, so the two must change together; mode
     * 744 gives the owner execute rights.
     */
    private static final String EXECUTABLE_PERMISSION = "/system/bin/chmod 744 "
            + "/data/data/com.meldelin.app.ivycamera/iperf";

    private Context mContext;
    private Handler mHandler;
    private int mMsgType;
    private Thread mIperfTask = null;
    private Process mProcess = null;

    public NetBandwidthMeter(Context context, Handler handler, int msgType) {
        mContext = context;
        mHandler = handler;
        mMsgType = msgType;
    }

    public void startMeter() {
        LogUtil.i(TAG, "NetBandwidthMeter-startMeter");
        initIperf();
    }

    /**
     * Does nothing until the task thread has started the process and set mProcess; after that it
     * kills the process and blocks until it has exited.
     */
    public void stopMeter() {
        if (mProcess != null) {
            mProcess.destroy();
            try {
                mProcess.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initIperf() {
        InputStream in = null;
        try {
            in = mContext.getResources().getAssets().open(mAssetsFile);
        } catch (IOException e) {
            LogUtil.e(TAG, "open iperf failed");
            e.printStackTrace();
        }
        // Opening the target path only tests whether it exists: when the binary is already there,
        // the copy and chmod are skipped and the task starts straight away.
        try {
            new FileInputStream(mExeFilePath);
        } catch (FileNotFoundException e) {
            // 如果没有这个文件
            try {
                OutputStream out = new FileOutputStream(mExeFilePath, false);
                byte[] buffer = new byte[1024];

                int len = 0;

                // Copies the asset in 1024-byte blocks until read reports end of stream.
                while (true) {
                    len = in.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }

                in.close();
                out.close();

                // Waiting here keeps the task from being started before chmod has finished, so the
                // exec in the thread finds an executable file.
                Process p = Runtime.getRuntime().exec(EXECUTABLE_PERMISSION);
                p.waitFor();
            } catch (FileNotFoundException e1) {
                LogUtil.e(TAG, "initIperf don't find the file");
                e1.printStackTrace();
            } catch (IOException e1) {
                LogUtil.e(TAG, "initIperf-IOException");
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                LogUtil.e(TAG, "initIperf-InterruptedException");
                e1.printStackTrace();
            }
        }
        mIperfTask = new IperfTask();
        mIperfTask.start();
    }

    private class IperfTask extends Thread {
        @Override
        public void run() {
            try {
                LogUtil.i(TAG, "NetBandwidthMeter-IperfTask");
                String[] mCommandArray = COMMAND.split(" ");
                List<String> mCommandList = new ArrayList<String>(
                        Arrays.asList(mCommandArray));
                // The command becomes [mExeFilePath, "-s"]: the binary path goes first, followed
                // by the split arguments.
                mCommandList.add(0, mExeFilePath);
                for (int i = 0; i < mCommandList.size(); i++) {
                    LogUtil.i(TAG,
                            "mComandList = " + mCommandList.get(i));
                }
                // Merging stderr into stdout lets one reader see everything iperf prints,
                // including error text.
                mProcess = new ProcessBuilder().command(mCommandList)
                        .redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mProcess.getInputStream()));
                char[] buffer = new char[4096];
                StringBuffer stringBuf = new StringBuffer();
                while (true) {
                    int read = reader.read(buffer);
                    // Ends at end of stream, when read returns -1.
                    if (read <= 0) {
                        break;
                    }
                    stringBuf.append(buffer, 0, read);
                    String retString = stringBuf.toString();
                    LogUtil.i(TAG, "result = " + retString);
                    if (retString.contains("Interval")) {
                        // Takes the text after the last "Bytes" in the chunk; for a report like
                        // "0.0-10.0 sec  1.25 MBytes  1.05 Mbits/sec" the trimmed rest splits on
                        // single spaces into ["1.05", "Mbits/sec"].
                        int bytesIndex = retString.lastIndexOf("Bytes");
                        if (bytesIndex >= 0) {
                            String subString = retString
                                    .substring(bytesIndex + 5);
                            String[] subStrArray = subString.trim().split(" ");
                            float velocity = Float
                                    .parseFloat(subStrArray[0]);
                            int retVelocity = 0;
                            // Converts bits to bytes per second with 1024-based multiples: 2.5
                            // Mbits/sec gives 2.5 * 1048576 / 8 = 327680. Any other unit leaves 0.
                            if (subStrArray[1].equals("bits/sec")) {
                                retVelocity = (int) (velocity / (float) 8);
                            } else if (subStrArray[1].equals("Kbits/sec")) {
                                retVelocity = (int) (velocity * 1024 / (float) 8);
                            } else if (subStrArray[1].equals("Mbits/sec")) {
                                retVelocity = (int) (velocity * 1024 * 1024 / (float) 8);
                            }
                            LogUtil.i(TAG, "retVelocity = "
                                    + retVelocity);
                            // The message is handled on the handler's own thread, not on this
                            // reader thread.
                            Message msg = mHandler.obtainMessage();
                            msg.what = mMsgType;
                            msg.arg1 = retVelocity;
                            mHandler.sendMessage(msg);
                        }
                    }
                    // Removes exactly the chars appended in this round, so the buffer is empty
                    // again and each chunk is parsed on its own.
                    stringBuf.delete(0, read);
                }
                reader.close();
                mProcess.destroy();
                LogUtil.i(TAG, "IperfTask stop");
            } catch (IOException e) {
                LogUtil.e(TAG, "IperfTask-IOException");
                e.printStackTrace();
            }
        }
    }
}
