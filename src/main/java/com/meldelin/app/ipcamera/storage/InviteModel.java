package com.meldelin.app.ipcamera.storage;

import java.io.Serializable;

/**
 * 描述：设备分享邀请 (an invite to share a device, as the server lists it; create_time in ms)
 */
public class InviteModel implements Serializable {

    private String dev_id;
    private Long invite_id;
    private Long create_time;
    private String status;
    private String guest_head;
    private String guest_name;
    private String guest_mobile;
    private String host_head;
    private String host_name;
    private String host_mobile;
    private String mobile;
    private String email;

    public InviteModel() {
    }

    public InviteModel(String dev_id) {
        this.dev_id = dev_id;
    }

    /**
     * Parameters follow the column order of InviteModelDao, which builds entities by position.
     */
    public InviteModel(String dev_id, Long invite_id, Long create_time, String status, String guest_head, String guest_name, String guest_mobile, String host_head, String host_name, String host_mobile, String mobile, String email) {
        this.dev_id = dev_id;
        this.invite_id = invite_id;
        this.create_time = create_time;
        this.status = status;
        this.guest_head = guest_head;
        this.guest_name = guest_name;
        this.guest_mobile = guest_mobile;
        this.host_head = host_head;
        this.host_name = host_name;
        this.host_mobile = host_mobile;
        this.mobile = mobile;
        this.email = email;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public Long getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(Long invite_id) {
        this.invite_id = invite_id;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGuest_head() {
        return guest_head;
    }

    public void setGuest_head(String guest_head) {
        this.guest_head = guest_head;
    }

    public String getGuest_name() {
        return guest_name;
    }

    public void setGuest_name(String guest_name) {
        this.guest_name = guest_name;
    }

    public String getGuest_mobile() {
        return guest_mobile;
    }

    public void setGuest_mobile(String guest_mobile) {
        this.guest_mobile = guest_mobile;
    }

    public String getHost_head() {
        return host_head;
    }

    public void setHost_head(String host_head) {
        this.host_head = host_head;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getHost_mobile() {
        return host_mobile;
    }

    public void setHost_mobile(String host_mobile) {
        this.host_mobile = host_mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
