package com.tutk.IOTC;

/**
 * Stand-in for the TUTK P2P SDK's AVAPIs (AV channels over a session). It keeps the initialized
 * state. No session can be connected yet (see IOTCAPIs), so starting a channel and every call on
 * a channel report the SDK's invalid-session code. Codes are the SDK's.
 */
public class AVAPIs {

    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;
    public static final int AV_ER_ALREADY_INITIALIZED = -20031;

    private static int maxChannels = -1;

    public static synchronized int avInitialize(int maxChannelNum) {
        if (maxChannels >= 0) {
            return AV_ER_ALREADY_INITIALIZED;
        }
        maxChannels = maxChannelNum;
        return maxChannelNum;
    }

    public static synchronized void avDeInitialize() {
        maxChannels = -1;
    }

    private static synchronized int noChannel() {
        return maxChannels < 0 ? AV_ER_NOT_INITIALIZED : AV_ER_INVALID_SID;
    }

    public static int avClientStart(int sid, String account, String password, long timeoutSec, int[] servType, int channel) {
        return noChannel();
    }

    public static void avClientStop(int avIndex) {
    }

    public static int avServStart(int sid, byte[] account, byte[] password, long timeoutSec, int servType, int channel) {
        return noChannel();
    }

    public static void avServStop(int avIndex) {
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int len) {
        return noChannel();
    }

    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxLen, int timeoutMs) {
        return noChannel();
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
            byte[] frmInfo, int frmInfoSize, int[] outFrmInfoSize, int[] frmNo) {
        return noChannel();
    }

    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] frmInfo, int frmInfoLen) {
        return noChannel();
    }

    public static int avCheckAudioBuf(int avIndex) {
        return noChannel();
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frmInfo, int frmInfoSize, int[] frmNo) {
        return noChannel();
    }
}
