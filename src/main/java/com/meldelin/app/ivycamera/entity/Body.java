package com.meldelin.app.ivycamera.entity;

import java.io.Serializable;

/**
 * Body of a LAN message to or from the camera (beside Header). Gson writes and reads the field
 * names as they are: the soft-AP profile sends ssid, type, key, server and ip_addr, and a find
 * reply carries the camera's address in ip_addr.
 */
public class Body implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ssid;
	private String type;
	private String key;
	private String server;
	private String ip_addr;

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getIp_addr() {
		return ip_addr;
	}

	public void setIp_addr(String ip_addr) {
		this.ip_addr = ip_addr;
	}

}
