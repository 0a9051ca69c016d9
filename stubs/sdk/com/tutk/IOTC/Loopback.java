package com.tutk.IOTC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the TUTK P2P SDK stand-in: the loopback transport that carries a session to the camera
 * stand-in. The device endpoint is the setting {@link #SETTING} ("host:port", a system property,
 * 127.0.0.1 in tests and runs); the master-server names the app passes to IOTC_Initialize are
 * ignored. One TCP connection is one session; each message is
 * [int kind][int channel][int type][int length][bytes]. The device side (the camera stand-in)
 * speaks the same messages.
 */
public final class Loopback {

    public static final String SETTING = "iotc.standin";

    /** app -> device: the UID to reach; reply CONNECT_REPLY with type 0 or an IOTC_ER_ code. */
    public static final int CONNECT = 1;
    public static final int CONNECT_REPLY = 2;
    /** app -> device: avClientStart on a channel (data "account\npassword"); reply type 0 or an AV_ER_ code. */
    public static final int CLIENT_START = 3;
    public static final int CLIENT_REPLY = 4;
    /** app -> device: avServStart, the app serves a channel (talk audio); reply type 0 or an AV_ER_ code. */
    public static final int SERV_START = 5;
    public static final int SERV_REPLY = 6;
    /** app -> device: a channel is stopped. */
    public static final int STOP = 7;
    /** both ways: an IOCTRL message (type = IOCTRL type). */
    public static final int IOCTRL = 8;
    /** device -> app: one video frame packet of a channel. */
    public static final int FRAME = 9;
    /** app -> device: one audio packet (avSendAudioData). */
    public static final int AUDIO = 10;

    /** Frame packets kept for a channel nobody reads, as the SDK's own buffer would. */
    private static final int MAX_FRAMES = 2000;

    private Loopback() {
    }

    public static final class Msg {
        public int kind;
        public int channel;
        public int type;
        public byte[] data;
    }

    public static void write(DataOutputStream out, int kind, int channel, int type, byte[] data, int len)
            throws IOException {
        synchronized (out) {
            out.writeInt(kind);
            out.writeInt(channel);
            out.writeInt(type);
            out.writeInt(len);
            out.write(data, 0, len);
            out.flush();
        }
    }

    public static Msg read(DataInputStream in) throws IOException {
        Msg m = new Msg();
        m.kind = in.readInt();
        m.channel = in.readInt();
        m.type = in.readInt();
        m.data = new byte[in.readInt()];
        in.readFully(m.data);
        return m;
    }

    public static DataOutputStream output(Socket s) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    }

    public static DataInputStream input(Socket s) throws IOException {
        return new DataInputStream(new BufferedInputStream(s.getInputStream()));
    }

    /** The app's side of one session: the connection and what arrived on it, by channel. */
    static final class Session implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        private final DataInputStream in;
        volatile boolean closed;
        private final Map<Integer, BlockingQueue<Msg>> ioctrl = new ConcurrentHashMap<Integer, BlockingQueue<Msg>>();
        private final Map<Integer, BlockingQueue<Msg>> frames = new ConcurrentHashMap<Integer, BlockingQueue<Msg>>();
        private final BlockingQueue<Msg> replies = new LinkedBlockingQueue<Msg>();
        final Map<Integer, Boolean> channels = new ConcurrentHashMap<Integer, Boolean>();

        private Session(Socket socket) throws IOException {
            this.socket = socket;
            out = output(socket);
            in = input(socket);
        }

        /** Connects to the device endpoint and asks for the UID; returns the session or throws with the IOTC code. */
        static Session open(String endpoint, String uid) throws SessionException {
            Socket s = new Socket();
            try {
                int colon = endpoint.lastIndexOf(':');
                s.connect(new InetSocketAddress(endpoint.substring(0, colon),
                        Integer.parseInt(endpoint.substring(colon + 1))), 3000);
                Session session = new Session(s);
                write(session.out, CONNECT, 0, 0, uid.getBytes("UTF-8"), uid.getBytes("UTF-8").length);
                Thread t = new Thread(session, "IOTC-session");
                t.setDaemon(true);
                t.start();
                Msg reply = session.reply(CONNECT_REPLY, 5000);
                if (reply == null || reply.type != 0) {
                    session.close();
                    throw new SessionException(reply == null ? IOTCAPIs.IOTC_ER_TIMEOUT : reply.type);
                }
                return session;
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                throw new SessionException(IOTCAPIs.IOTC_ER_TIMEOUT);
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Msg m = read(in);
                    if (m.kind == IOCTRL) {
                        queue(ioctrl, m.channel).add(m);
                    } else if (m.kind == FRAME) {
                        BlockingQueue<Msg> q = queue(frames, m.channel);
                        if (q.size() >= MAX_FRAMES) {
                            q.poll();
                        }
                        q.add(m);
                    } else {
                        replies.add(m);
                    }
                }
            } catch (IOException e) {
                closed = true;
            }
        }

        private static BlockingQueue<Msg> queue(Map<Integer, BlockingQueue<Msg>> map, int channel) {
            BlockingQueue<Msg> q = map.get(channel);
            if (q == null) {
                q = new LinkedBlockingQueue<Msg>();
                map.put(channel, q);
            }
            return q;
        }

        /** The next reply of a kind within the time, or null (replies of other kinds are dropped). */
        Msg reply(int kind, long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    Msg m = replies.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
                    if (m != null && m.kind == kind) {
                        return m;
                    }
                    if (m == null && closed) {
                        return null;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        Msg ioctrl(int channel, long timeoutMs) throws InterruptedException {
            return queue(ioctrl, channel).poll(timeoutMs, TimeUnit.MILLISECONDS);
        }

        Msg frame(int channel) {
            return queue(frames, channel).poll();
        }

        boolean send(int kind, int channel, int type, byte[] data, int len) {
            try {
                write(out, kind, channel, type, data, len);
                return true;
            } catch (IOException e) {
                closed = true;
                return false;
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final class SessionException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        SessionException(int code) {
            this.code = code;
        }
    }
}
