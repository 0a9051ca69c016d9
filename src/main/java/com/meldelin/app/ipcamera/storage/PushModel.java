/*
 * Serializable bean for one alarm notification entry: title, image and video links, source device,
 * read and upload flags, alarm type, alarm id, creation time and record id. DaoSession registers
 * it with PushModelDao, and it holds data only.
 */
package com.meldelin.app.ipcamera.storage;

import java.io.Serializable;

/**
 * 描述：报警推送列表item
 */
public class PushModel implements Serializable {

    private String title;
    private String image_url;
    private String video_url;
    private String dev_id;
    /**
     * read and upload_status are boxed Booleans: null when unset, and unboxing null throws
     * NullPointerException.
     */
    private Boolean read;
    private Integer alarm_type;
    private Boolean upload_status;
    /**
     * Boxed Long, so an unset id is null. The single-argument constructor sets only this field.
     */
    private Long alarm_id;
    /**
     * Kept as a Long with no unit enforced here.
     */
    private Long create_time;
    private String record_id;

    public PushModel() {
    }

    /**
     * Leaves the other nine fields null.
     */
    public PushModel(Long alarm_id) {
        this.alarm_id = alarm_id;
    }

    /**
     * Argument order puts title first and alarm_id eighth, unlike the one-argument constructor.
     * The first four arguments are all String, so swapping any of them still compiles.
     */
    public PushModel(String title, String image_url, String video_url, String dev_id, Boolean read, Integer alarm_type, Boolean upload_status, Long alarm_id, Long create_time, String record_id) {
        this.title = title;
        this.image_url = image_url;
        this.video_url = video_url;
        this.dev_id = dev_id;
        this.read = read;
        this.alarm_type = alarm_type;
        this.upload_status = upload_status;
        this.alarm_id = alarm_id;
        this.create_time = create_time;
        this.record_id = record_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Integer getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(Integer alarm_type) {
        this.alarm_type = alarm_type;
    }

    public Boolean getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(Boolean upload_status) {
        this.upload_status = upload_status;
    }

    public Long getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(Long alarm_id) {
        this.alarm_id = alarm_id;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }
}
