/*
 * Carries the header fields of a message as strings: ids, target, module, action, body length and
 * address. It also defines constant sets for the action, type and module values. The five-argument
 * constructor leaves dev_id and ip_addr null, so callers that need them call their setters
 * afterwards.
 */
package com.meldelin.app.ivycamera.entity;

import java.io.Serializable;

public class Header implements Serializable {

    /**
     * Set to 1L; any change makes previously serialized Header instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String msg_id;
    private String send_to;
    private String dev_id;
    private String module;
    /**
     * Body length is held as text, so a caller that needs a number must parse it.
     */
    private String bodyLen;
    private String action;
    private String ip_addr;


    public Header() {
        super();
    }

    public Header(String msg_id, String send_to, String module, String bodyLen,
                  String action) {
        this.msg_id = msg_id;
        this.send_to = send_to;
        this.module = module;
        this.bodyLen = bodyLen;
        this.action = action;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getSend_to() {
        return send_to;
    }

    public void setSend_to(String send_to) {
        this.send_to = send_to;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getBodyLen() {
        return bodyLen;
    }

    public void setBodyLen(String bodyLen) {
        this.bodyLen = bodyLen;
    }

    public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public void setIp_addr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    @Override
    public String toString() {
        return "Header [msg_id=" + msg_id + ", send_to=" + send_to + ", dev_id=" + dev_id + ", module=" + module + ", bodyLen=" + bodyLen + ", action=" + action + ", ip_addr=" + ip_addr + "]";
    }

    /**
     * GET and SET are upper case but RESP is lower case. String equality is case-sensitive, so
     * compare against these constants rather than retyped literals.
     */
    public static class Action {
        public static final String GET = "GET";
        public static final String SET = "SET";
        public static final String RESP = "resp";
    }

    /**
     * Type and Module share the values "bind" and "profile", so a value alone does not tell which
     * set it came from.
     */
    public static class Type {
        public static final String BIND = "bind";
        public static final String PROFILE = "profile";
        public static final String WPA = "wpa";
    }

    public static class Module {
        public static final String BIND = "bind";
        public static final String PROFILE = "profile";
        public static final String FIND = "find";
        public static final String WATT = "watt";
        public static final String TIMEZONE = "timezone";
        public static final String SWITCH = "switch";
        public static final String ACK = "ack";
    }
}
