/*
 * Holds the last arrayLen running byte totals in a ring buffer and derives an average per-slot
 * rate; both methods are synchronized, so they can be called from different threads.
 */
package com.meldelin.app.ivycamera.function;

public class NetSpeedCounter {

    private int mIndex = 0;
    private int mArrayLen;
    private long[] mDataArray;

    public NetSpeedCounter(int arrayLen) {
        mArrayLen = arrayLen;
        mDataArray = new long[mArrayLen];
    }

    public synchronized void addCount(long count) {
        mDataArray[mIndex] = count;
        mIndex = (mIndex + 1) % mArrayLen;
    }

    /**
     * 获取num秒的网速
     */
    public synchronized int getSpeed(int num) {
        // The newest slot is mIndex-1 and the older one num slots before it. With arrayLen 10,
        // mIndex 3 and num 2 this gives (data[2] - data[0]) / 2. num must be 1 to arrayLen-1.
        int mLastIndex = (mIndex + mArrayLen - 1) % mArrayLen;
        int mFirstIndex = (mIndex + mArrayLen - num - 1) % mArrayLen;
        int mCurrentSpeed = (int) (mDataArray[mLastIndex] - mDataArray[mFirstIndex])
                / num;

        return mCurrentSpeed;
    }

}
