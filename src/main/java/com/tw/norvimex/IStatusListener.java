package com.tw.norvimex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Callbacks of one P2PClientApis transfer, plus its stop flag. The transfer hands over its socket
 * (setInOut), so stop() can close it and end a read that is blocked waiting for the device.
 */
public abstract class IStatusListener {

	private volatile boolean isStop = false;
	private volatile Socket socket;

	public abstract void onStart(long total);

	/** bytes: the bytes moved since the previous call. */
	public abstract void onProgress(long position, int bytes);

	public abstract void onFinish(long position);

	public abstract void onFailure(long position, int errorCode, String msg);

	public abstract void onStop(long position);

	public boolean isStop() {
		return isStop;
	}

	public void stop() {
		isStop = true;
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Clears the stop flag, so the listener can serve the next transfer. */
	public void resume() {
		isStop = false;
		socket = null;
	}

	public void setInOut(DataInputStream in, DataOutputStream out, Socket socket, RandomAccessFile raf) {
		this.socket = socket;
	}
}
