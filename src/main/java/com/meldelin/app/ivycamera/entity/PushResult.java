/*
 * Carries a push reply: it inherits the result code and message from ResponseResult and adds a
 * success flag, device ID, business type and version, each with a plain getter and setter.
 */
package com.meldelin.app.ivycamera.entity;

/**
 * <p>Description: The push result entity. </p>
 */
public class PushResult extends ResponseResult {
    private static final long serialVersionUID = 5637937031254200435L;

    /**
     * Whether succeeded
     */
    private boolean status;

    /**
     * Device ID
     */
    private String dev_id;
    /**
     * Business type
     */
    private String buss_type;

    /**
     * Version
     */
    private String version;

    /**
     * The flag is stored on its own, so it can disagree with the inherited isOK(), which only
     * checks the result code.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getBuss_type() {
        return buss_type;
    }

    public void setBuss_type(String buss_type) {
        this.buss_type = buss_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
