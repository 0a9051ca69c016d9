package mediatek.android.IoTManager;

/**
 * Stand-in for MediaTek's IoTManagerNative (smart connection, Wi-Fi setup of MediaTek camera
 * chips). It keeps the settings and the started state; it sends nothing over the radio.
 */
public class IoTManagerNative {

    private boolean initialized;
    private boolean started;
    private String ssid;
    private String password;
    private char[] target;
    private String custom;
    private byte authMode;

    public void InitSmartConnection() {
        initialized = true;
    }

    public void StartSmartConnection(String ssid, String password, char[] target, String custom, byte authMode) {
        this.ssid = ssid;
        this.password = password;
        this.target = target;
        this.custom = custom;
        this.authMode = authMode;
        started = true;
    }

    public void StopSmartConnection() {
        started = false;
    }
}
