/*
 * Carries a wireless link status on top of the fields inherited from ResponseResult: network SSID,
 * bit rate kept as text, signal strength as an int and the device MAC, all read and written
 * through plain getters and setters.
 */
package com.meldelin.app.ivycamera.entity;

public class WirelessStatusResult extends ResponseResult {
	private static final long serialVersionUID = -8326155921561871274L;
	private String ssid;
	private String bit_rate;
	private int wifi_rssi;
	private String dev_mac;
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getBit_rate() {
		return bit_rate;
	}
	public void setBit_rate(String bit_rate) {
		this.bit_rate = bit_rate;
	}
	public int getWifi_rssi() {
		return wifi_rssi;
	}
	public void setWifi_rssi(int wifi_rssi) {
		this.wifi_rssi = wifi_rssi;
	}
	public String getDev_mac() {
		return dev_mac;
	}
	public void setDev_mac(String dev_mac) {
		this.dev_mac = dev_mac;
	}
}
