package com.realtek.simpleconfiglib;

/**
 * Stand-in for Realtek's Simple Config library (Wi-Fi setup of Realtek camera chips). It keeps the
 * settings and the started state; it sends nothing over the radio.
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
    }

    public void rtk_sc_stop() {
        started = false;
    }
}
