package com.tutk.IOTC;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the TUTK P2P SDK's IOTCAPIs (sessions). It keeps the initialized state and the
 * session ids handed out. No device is reachable yet, so a connect fails with the SDK's timeout
 * code and every call on a session reports it invalid. Codes are the SDK's.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;

    private static boolean initialized;
    private static int nextSid;
    private static final Set<Integer> reserved = new HashSet<Integer>();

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
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        reserved.add(sid);
        return sid;
    }

    public static synchronized int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        if (!reserved.remove(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        return IOTC_ER_TIMEOUT;
    }

    public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
        return initialized ? IOTC_ER_INVALID_SID : IOTC_ER_NOT_INITIALIZED;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        reserved.remove(sid);
    }

    public static synchronized int IOTC_Session_Get_Free_Channel(int sid) {
        return initialized ? IOTC_ER_INVALID_SID : IOTC_ER_NOT_INITIALIZED;
    }
}
