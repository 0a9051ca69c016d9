/*
 * The same circular-queue logic as RingBuffer, but over short samples, so every length, offset,
 * position and return value counts shorts rather than bytes. It does no locking, so a caller that
 * shares it between threads must guard each call. mWrapFlag tells an empty queue from a full one
 * when the read and write positions are equal. Each write and read moves exactly dataLen values or
 * nothing, returning RESULT_INSUFFICIENT (0) when the queue lacks data or room and RESULT_ERROR
 * (-1) for bad arguments.
 */
package com.meldelin.app.lib.audioengine.impl;

public class RingBufferInShort {
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_INSUFFICIENT = 0;
	private static final int WRAP_FLAG_SAME = 0;
	private static final int WRAP_FLAG_DIFF = 1;

	/**
	 * Default capacity in shorts, kept when the constructor is given a non-positive length.
	 */
	private int mBufLen = 1024;
	private short[] mDataArray;

	private int mReadPos;
	private int mWritePos;
	private int mWrapFlag;

	public RingBufferInShort(int bufferLen) {
		if (bufferLen > 0) {
			mBufLen = bufferLen;
		}
		mDataArray = new short[mBufLen];
		mReadPos = 0;
		mWritePos = 0;
		mWrapFlag = WRAP_FLAG_SAME;
	}

	public int writeData(short[] inData, int offset, int dataLen) {
		if (inData == null || offset < 0 || dataLen <= 0 || inData.length < (offset + dataLen)) {
			return RESULT_ERROR;
		}

		int available = getAvailableWrite();
		if (available < dataLen) {
			return RESULT_INSUFFICIENT;
		}

		// Example with mBufLen 8, mReadPos 2, mWritePos 7 and 3 shorts to write: margin is 1, so
		// slot 7 takes one short and slots 0 and 1 take the other two. mWritePos becomes 2 under
		// DIFF, so 2 + 8 - 2 = 8 shorts are queued and the buffer is full.
		int margin = mBufLen - mWritePos;
		if (margin > dataLen) {
			System.arraycopy(inData, offset, mDataArray, mWritePos, dataLen);
			mWritePos += dataLen;
		} else {
			System.arraycopy(inData, offset, mDataArray, mWritePos, margin);
			mWritePos = 0;
			int remainLen = dataLen - margin;
			System.arraycopy(inData, (offset + margin), mDataArray, mWritePos, remainLen);
			mWritePos = remainLen;
			mWrapFlag = WRAP_FLAG_DIFF;
		}
		return dataLen;
	}

	public int readData(short[] outData, int offset, int dataLen) {
		if (outData == null || offset < 0 || dataLen <= 0 || outData.length < (offset + dataLen)) {
			return RESULT_ERROR;
		}

		int available = getAvailableRead();
		if (available < dataLen) {
			return RESULT_INSUFFICIENT;
		}

		// Example continuing from that full buffer with 7 shorts to read: margin is 6, so slots 2
		// to 7 are read, then slot 0. mReadPos becomes 1 and the flag SAME, leaving 2 - 1 = 1
		// short queued.
		int margin = mBufLen - mReadPos;
		if (margin > dataLen) {
			System.arraycopy(mDataArray, mReadPos, outData, offset, dataLen);
			mReadPos += dataLen;
		} else {
			System.arraycopy(mDataArray, mReadPos, outData, offset, margin);
			mReadPos = 0;
			int remainLen = dataLen - margin;
			System.arraycopy(mDataArray, mReadPos, outData, (offset + margin), remainLen);
			mReadPos = remainLen;
			mWrapFlag = WRAP_FLAG_SAME;
		}
		return dataLen;
	}

	public void reset() {
		mReadPos = 0;
		mWritePos = 0;
		mWrapFlag = WRAP_FLAG_SAME;
	}

	private int getAvailableWrite() {
		// Free room equals capacity minus queued shorts; when full, this is 0 and any write
		// returns RESULT_INSUFFICIENT.
		return mBufLen - getAvailableRead();
	}

	private int getAvailableRead() {
		if (mWrapFlag == WRAP_FLAG_SAME) {
			return (mWritePos - mReadPos);
		} else {
			return mWritePos + mBufLen - mReadPos;
		}
	}

}
