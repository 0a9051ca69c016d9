/*
 * Serializable bundle of what a file download needs: remote and local paths, start offset, total
 * size, an open flag, and the device and P2P identifiers. Values pass through unchanged, with no
 * check that offset stays within fileSize or that paths are set.
 */
package com.meldelin.app.ivycamera.entity.device;

import java.io.Serializable;

public class DownloadFileParameter implements Serializable {

    private static final long serialVersionUID = -4356446648511189353L;

    private boolean isForOpen;
    /**
     * Start position, kept as a long like fileSize so values beyond the int range fit.
     */
    private long offset;
    private long fileSize;

    private String downloadFilePath;
    private String localFilePath;
    private String deviceId;
    private String p2pUid;

    public DownloadFileParameter() {
        super();
    }

    /**
     * The remote path argument is stored as downloadFilePath; deviceId and p2pUid stay null here
     * and must be set through their setters when needed.
     */
    public DownloadFileParameter(String remoteFilePath, String localFilePath, long offset, long fileSize, boolean isForOpen) {
        super();
        this.downloadFilePath = remoteFilePath;
        this.localFilePath = localFilePath;
        this.offset = offset;
        this.fileSize = fileSize;
        this.isForOpen = isForOpen;
    }

    /**
     * Same as the five-argument constructor but also fills p2pUid; deviceId still stays null until
     * setDeviceId is called.
     */
    public DownloadFileParameter(String remoteFilePath, String localFilePath, long offset, long fileSize, boolean isForOpen, String p2pUid) {
        super();
        this.downloadFilePath = remoteFilePath;
        this.localFilePath = localFilePath;
        this.offset = offset;
        this.fileSize = fileSize;
        this.isForOpen = isForOpen;
        this.p2pUid = p2pUid;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isForOpen() {
        return isForOpen;
    }

    public void setForOpen(boolean isForOpen) {
        this.isForOpen = isForOpen;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getP2pUid() {
        return p2pUid;
    }

    public void setP2pUid(String p2pUid) {
        this.p2pUid = p2pUid;
    }
}
