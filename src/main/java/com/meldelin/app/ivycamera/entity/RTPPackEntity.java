/*
 * Holds one received RTP packet with its sequence, timing and slice data, and sorts packets by
 * sequence number.
 */
package com.meldelin.app.ivycamera.entity;

/**
 * RTP pack entity, ordered by sequence
 */
public class RTPPackEntity implements Cloneable, Comparable {

    /**
     * The buffer has a fixed size of 30000 bytes, so only the first packLen bytes hold data.
     */
    public byte[] rtpPack = new byte[30000];
    public int packLen;
    public long sequence;
    public int naluSequence;
    public int sliceType;
    public long timestamp;
    public long recvTime;
    public volatile boolean isCanUse = true;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies the byte array so that the clone does not share its buffer with the original.
        RTPPackEntity cloneE = (RTPPackEntity) super.clone();
        if (null != rtpPack) {
            cloneE.rtpPack = rtpPack.clone();
        }
        return cloneE;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any other type. For example, sequence 5 against 7
        // gives -1.
        RTPPackEntity mAnother = (RTPPackEntity) another;
        if (this.sequence > mAnother.sequence) {
            return 1;
        } else if (this.sequence == mAnother.sequence) {
            return 0;
        } else {
            return -1;
        }
    }
}
