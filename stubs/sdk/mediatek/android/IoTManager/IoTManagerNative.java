package mediatek.android.IoTManager;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for MediaTek's IoTManagerNative (smart connection, Wi-Fi setup of MediaTek camera
 * chips). It keeps the settings and the started state; in place of the radio it sends them once,
 * as one JSON datagram, to the cameras' port 3301 at the LAN broadcast address (setting
 * lan_broadcast_ip).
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
        try (DatagramSocket s = new DatagramSocket()) {
            JSONObject h = new JSONObject().put("module", "wifi").put("send_to", new String(target));
            JSONObject b = new JSONObject().put("ssid", ssid).put("pwd", password).put("custom", custom).put("auth_mode", authMode);
            byte[] m = new JSONObject().put("header", h).put("body", b).toString().getBytes("UTF-8");
            s.send(new DatagramPacket(m, m.length, InetAddress.getByName(ConfigDeviceManager.address(ConfigDeviceManager.KEY_BROADCAST_IP, "255.255.255.255")), 3301));
        } catch (Exception e) {
            // Not sent: the camera stays unconfigured, as out of the radio's reach.
        }
    }

    public void StopSmartConnection() {
        started = false;
    }
}
