package com.tutk.IOTC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TUTK P2P SDK's IOTCAPIs (sessions). A session is a loopback TCP connection to
 * the device endpoint named by the setting {@link Loopback#SETTING} (the master servers passed to
 * IOTC_Initialize are ignored); the endpoint accepts the UIDs of the cameras it stands in for.
 * Without the setting no device is reachable and a connect times out. Codes are the SDK's.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    public static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
    public static final int IOTC_ER_DEVICE_NOT_LISTENING = -24;

    /** St_SInfo.Mode of a session: the stand-in's sessions are all on the LAN (loopback). */
    private static final byte MODE_LAN = 2;

    private static boolean initialized;
    private static int nextSid;
    private static final Set<Integer> reserved = new HashSet<Integer>();
    private static final Map<Integer, Loopback.Session> sessions = new HashMap<Integer, Loopback.Session>();

    public static synchronized int IOTC_Initialize(int udpPort, String m1, String m2, String m3, String m4) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized void IOTC_DeInitialize() {
        initialized = false;
        reserved.clear();
        for (Loopback.Session s : sessions.values()) {
            s.close();
        }
        sessions.clear();
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        reserved.add(sid);
        return sid;
    }

    /** Blocks while connecting (outside the lock); returns the session id or an error code. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                return IOTC_ER_NOT_INITIALIZED;
            }
            if (!reserved.remove(sid)) {
                return IOTC_ER_INVALID_SID;
            }
        }
        String endpoint = System.getProperty(Loopback.SETTING);
        if (endpoint == null || uid == null) {
            return IOTC_ER_TIMEOUT;
        }
        Loopback.Session s;
        try {
            s = Loopback.Session.open(endpoint, uid);
        } catch (Loopback.SessionException e) {
            return e.code;
        }
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                s.close();
                return IOTC_ER_NOT_INITIALIZED;
            }
            sessions.put(sid, s);
        }
        return sid;
    }

    public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        Loopback.Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (s.closed) {
            return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
        }
        info.Mode = MODE_LAN;
        return IOTC_ER_NoERROR;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        reserved.remove(sid);
        Loopback.Session s = sessions.remove(sid);
        if (s != null) {
            s.close();
        }
    }

    /** The lowest channel of the session that no AV channel uses. */
    public static synchronized int IOTC_Session_Get_Free_Channel(int sid) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        Loopback.Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        int ch = 0;
        while (s.channels.containsKey(ch)) {
            ch++;
        }
        return ch;
    }

    static synchronized Loopback.Session session(int sid) {
        return initialized ? sessions.get(sid) : null;
    }
}
