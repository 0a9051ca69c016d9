package com.meldelin.app.ivycamera.entity;

// Received pack buffer and its data length
public class ReceiverPackEntity {

    public byte[] mVideoBuf = new byte[2500];
    /**
     * -1 means no data has been received into the 2500-byte buffer yet.
     */
    public int len = -1;
}
