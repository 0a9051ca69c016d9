/*
 * A fixed-capacity circular byte queue with no locking of its own; AECAudioRecord and
 * AECAudioTrack call it only while holding their monitor. mWrapFlag records whether the write
 * position has wrapped once more than the read position, so equal positions mean empty under SAME
 * and full under DIFF. Writes and reads are all-or-nothing: they move exactly dataLen bytes and
 * return that count. Otherwise they return RESULT_INSUFFICIENT (0) or RESULT_ERROR (-1) and change
 * no state.
 */
package com.meldelin.app.lib.audioengine.impl;

public class RingBuffer {
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_INSUFFICIENT = 0;
	private static final int WRAP_FLAG_SAME = 0;
	private static final int WRAP_FLAG_DIFF = 1;

	/**
	 * Capacity used when the constructor is given zero or a negative length.
	 */
	private int mBufLen = 1024;
	private byte[] mDataArray;

	private int mReadPos;
	private int mWritePos;
	private int mWrapFlag;

	public RingBuffer(int bufferLen) {
		if (bufferLen > 0) {
			mBufLen = bufferLen;
		}
		mDataArray = new byte[mBufLen];
		mReadPos = 0;
		mWritePos = 0;
		mWrapFlag = WRAP_FLAG_SAME;
	}

	public int writeData(byte[] inData, int offset, int dataLen) {
		if (inData == null || offset < 0 || dataLen <= 0 || inData.length < (offset + dataLen)) {
			return RESULT_ERROR;
		}

		int available = getAvailableWrite();
		if (available < dataLen) {
			return RESULT_INSUFFICIENT;
		}

		// Example with mBufLen 10, mReadPos 4, mWritePos 6 and 6 bytes to write: margin is 4, so
		// slots 6 to 9 are filled and the last 2 bytes go to slots 0 and 1. mWritePos becomes 2
		// and the flag DIFF, so getAvailableRead gives 2 + 10 - 4 = 8.
		int margin = mBufLen - mWritePos;
		// A margin exactly equal to dataLen takes the wrap branch with remainLen 0, so mWritePos
		// returns to 0 instead of ever reaching mBufLen.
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

	public int readData(byte[] outData, int offset, int dataLen) {
		if (outData == null || dataLen <= 0 || outData.length < dataLen || outData.length < (offset + dataLen)) {
			return RESULT_ERROR;
		}

		int available = getAvailableRead();
		if (available < dataLen) {
			return RESULT_INSUFFICIENT;
		}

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
			// Wrapping the reader brings it back into the same lap as the writer.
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
		// Free space is capacity minus what is queued, so a write can fill every slot; the DIFF
		// flag then marks equal positions as full.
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
