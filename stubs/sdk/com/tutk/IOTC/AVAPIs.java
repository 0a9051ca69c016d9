package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TUTK P2P SDK's AVAPIs: AV channels over an IOTCAPIs session (see Loopback).
 * A client channel (avClientStart) receives the device's IOCTRL replies and video frame packets
 * and sends IOCTRL messages; a server channel (avServStart) sends audio (talk) to the device.
 * Codes are the SDK's.
 */
public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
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

    /** Longest wait for the device's answer to a channel start, whatever timeout the caller gives. */
    private static final long START_WAIT_MS = 5000;

    private static int maxChannels = -1;
    private static int nextIndex;
    private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();

    private static final class Channel {
        final Loopback.Session session;
        final int channel;

        Channel(Loopback.Session session, int channel) {
            this.session = session;
            this.channel = channel;
        }
    }

    public static synchronized int avInitialize(int maxChannelNum) {
        if (maxChannels >= 0) {
            return AV_ER_ALREADY_INITIALIZED;
        }
        maxChannels = maxChannelNum;
        return maxChannelNum;
    }

    public static synchronized void avDeInitialize() {
        maxChannels = -1;
        channels.clear();
    }

    public static int avClientStart(int sid, String account, String password, long timeoutSec, int[] servType, int channel) {
        String auth = account + "\n" + password;
        int index = start(sid, Loopback.CLIENT_START, Loopback.CLIENT_REPLY, channel, auth.getBytes(), timeoutSec);
        if (index >= 0 && servType != null && servType.length > 0) {
            servType[0] = 0;
        }
        return index;
    }

    public static void avClientStop(int avIndex) {
        stop(avIndex);
    }

    public static int avServStart(int sid, byte[] account, byte[] password, long timeoutSec, int servType, int channel) {
        return start(sid, Loopback.SERV_START, Loopback.SERV_REPLY, channel, new byte[0], timeoutSec);
    }

    public static void avServStop(int avIndex) {
        stop(avIndex);
    }

    private static int start(int sid, int kind, int replyKind, int channel, byte[] data, long timeoutSec) {
        synchronized (AVAPIs.class) {
            if (maxChannels < 0) {
                return AV_ER_NOT_INITIALIZED;
            }
        }
        Loopback.Session s = IOTCAPIs.session(sid);
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        if (s.closed || !s.send(kind, channel, 0, data, data.length)) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        Loopback.Msg reply = s.reply(replyKind, Math.min(timeoutSec * 1000, START_WAIT_MS));
        if (reply == null) {
            return s.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        }
        if (reply.type != 0) {
            return reply.type;
        }
        synchronized (AVAPIs.class) {
            s.channels.put(channel, Boolean.TRUE);
            channels.put(nextIndex, new Channel(s, channel));
            return nextIndex++;
        }
    }

    private static void stop(int avIndex) {
        Channel c;
        synchronized (AVAPIs.class) {
            c = channels.remove(avIndex);
        }
        if (c != null) {
            c.session.channels.remove(c.channel);
            c.session.send(Loopback.STOP, c.channel, 0, new byte[0], 0);
        }
    }

    private static synchronized Channel channel(int avIndex) {
        return channels.get(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int len) {
        return send(avIndex, Loopback.IOCTRL, type, data, len);
    }

    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] frmInfo, int frmInfoLen) {
        return send(avIndex, Loopback.AUDIO, 0, data, len);
    }

    private static int send(int avIndex, int kind, int type, byte[] data, int len) {
        Channel c = channel(avIndex);
        if (c == null) {
            return AV_ER_INVALID_SID;
        }
        if (c.session.closed || !c.session.send(kind, c.channel, type, data, len)) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        return AV_ER_NoERROR;
    }

    /** Waits up to timeoutMs for the device's next IOCTRL message; returns its length. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxLen, int timeoutMs) {
        Channel c = channel(avIndex);
        if (c == null) {
            return AV_ER_INVALID_SID;
        }
        Loopback.Msg m;
        try {
            m = c.session.ioctrl(c.channel, timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (m == null) {
            return c.session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        }
        if (m.data.length > maxLen) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        type[0] = m.type;
        System.arraycopy(m.data, 0, buf, 0, m.data.length);
        return m.data.length;
    }

    /** The next frame packet already received, without waiting; returns its length. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
            byte[] frmInfo, int frmInfoSize, int[] outFrmInfoSize, int[] frmNo) {
        Channel c = channel(avIndex);
        if (c == null) {
            return AV_ER_INVALID_SID;
        }
        Loopback.Msg m = c.session.frame(c.channel);
        if (m == null) {
            return c.session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        }
        outFrmSize[0] = m.data.length;
        outFrmInfoSize[0] = 0;
        frmNo[0] = m.type;
        if (m.data.length > bufSize) {
            outBufSize[0] = bufSize;
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        outBufSize[0] = m.data.length;
        System.arraycopy(m.data, 0, buf, 0, m.data.length);
        return m.data.length;
    }

    /** Audio comes inside the video frame packets of this device, so no separate audio frame is buffered. */
    public static int avCheckAudioBuf(int avIndex) {
        return channel(avIndex) == null ? AV_ER_INVALID_SID : 0;
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frmInfo, int frmInfoSize, int[] frmNo) {
        return channel(avIndex) == null ? AV_ER_INVALID_SID : AV_ER_DATA_NOREADY;
    }
}
