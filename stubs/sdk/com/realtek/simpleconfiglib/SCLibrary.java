package com.realtek.simpleconfiglib;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for Realtek's Simple Config library (Wi-Fi setup of Realtek camera chips). It keeps the
 * settings and the started state; in place of the radio, start sends them once, as one JSON
 * datagram, to the cameras' port 3301 at the LAN broadcast address (setting lan_broadcast_ip).
 */
public class SCLibrary {

    public static int TotalConfigTimeMs;
    public static int OldModeConfigTimeMs;
    public static int ProfileSendRounds;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;

    private String pin;
    private String ssid;
    private String password;
    private boolean started;

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void rtk_sc_reset() {
        pin = null;
        ssid = null;
        password = null;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_start() {
        started = true;
        try (DatagramSocket s = new DatagramSocket()) {
            JSONObject h = new JSONObject().put("module", "wifi").put("send_to", pin);
            JSONObject b = new JSONObject().put("ssid", ssid).put("pwd", password);
            byte[] m = new JSONObject().put("header", h).put("body", b).toString().getBytes("UTF-8");
            s.send(new DatagramPacket(m, m.length, InetAddress.getByName(ConfigDeviceManager.address(ConfigDeviceManager.KEY_BROADCAST_IP, "255.255.255.255")), 3301));
        } catch (Exception e) {
            // Not sent: the camera stays unconfigured, as out of the radio's reach.
        }
    }

    public void rtk_sc_stop() {
        started = false;
    }
}
