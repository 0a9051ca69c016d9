package standin;

import com.meldelin.app.lib.ffmpeg.impl.FfmpegManager;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Loopback;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the cameras' P2P side, what the TUTK SDK reaches on the device: one endpoint on
 * 127.0.0.1 (set as the TUTK stand-in's setting, see Loopback) for every camera of the cloud
 * stand-in, found by UID. It answers the IOCTRL messages (start, quality,
 * day/night mode, mirror, talk, call, record playback control 794/795), receives talk audio and
 * sends H.264 video with AAC audio that it encodes itself (jcodec for video, the AAC encoder of the
 * app's own libavcodec replacement) in the camera's packet layout: live, and for the recordings on
 * its card (the cloud's files, MP4 files as {@link #recording} makes them).
 */
public final class CameraP2P implements Closeable {

	/** Frame sizes of the resolutions 1 (high), 2 (middle), 3 (low). */
	private static final int[][] SIZES = { {}, { 640, 352 }, { 320, 176 }, { 160, 96 } };
	private static final int AAC_RATE = 16000;
	private static final int AAC_SAMPLES = 1024;
	private static final int MAX_PACKET = 1024;
	private static final int HEADER = 23;
	/** Seconds a call rings on the camera before it reports nobody answered (791, 0). */
	private static final long RING_MS = 30000;

	private static final Map<Integer, byte[][]> gops = new HashMap<Integer, byte[][]>();
	private static byte[][] aac;
	private static final Map<String, List<byte[][]>> clips = new ConcurrentHashMap<String, List<byte[][]>>();

	private final Cloud cloud;
	private final ServerSocket server;
	private final Set<String> offline = ConcurrentHashMap.newKeySet();
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final Map<String, State> states = new ConcurrentHashMap<String, State>();

	/** A camera's settings and what it received, for tests. */
	public static final class State {
		public volatile int resolution = 2;
		public volatile int previous = 2;
		public volatile int mode = 3;
		public volatile int mirror = 0;
		/** IOCTRL types received, in order. */
		public final List<Integer> received = new CopyOnWriteArrayList<Integer>();
		/** Talk packets received while the talk line was open. */
		public final List<byte[]> talk = new CopyOnWriteArrayList<byte[]>();
		/** Paths of the recordings played. */
		public final List<String> played = new CopyOnWriteArrayList<String>();
		/** Positions (percent) the playback was moved to. */
		public final List<Integer> seeks = new CopyOnWriteArrayList<Integer>();
		/** Sessions opened. */
		public volatile int sessions;
		volatile Link talker;
		volatile Link caller;
	}

	private CameraP2P(Cloud cloud) throws IOException {
		this.cloud = cloud;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "camera-p2p");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the endpoint and points the TUTK stand-in at it. */
	public static CameraP2P start(Cloud cloud) throws IOException {
		CameraP2P p = new CameraP2P(cloud);
		System.setProperty(Loopback.SETTING, "127.0.0.1:" + p.server.getLocalPort());
		return p;
	}

	public State state(String devId) {
		return states.computeIfAbsent(devId, k -> new State());
	}

	/** The camera drops off the network: its sessions end and it cannot be reached until restore. */
	public void drop(String devId) {
		offline.add(devId);
		for (Link l : links) {
			if (l.cam != null && l.cam.id.equals(devId)) {
				l.close();
			}
		}
	}

	public void restore(String devId) {
		offline.remove(devId);
	}

	/** Someone answers the ringing camera (reply 791 with 1). */
	public void answerCall(String devId) throws IOException {
		Link l = state(devId).caller;
		if (l != null) {
			state(devId).caller = null;
			l.reply(791, 4, 1);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Link l : links) {
			l.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Link l = new Link(server.accept());
				links.add(l);
				Thread t = new Thread(l, "camera-p2p-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private DeviceState.Camera camera(String uid) {
		synchronized (cloud.state) {
			for (DeviceState.Camera c : cloud.state.devices.cameras.values()) {
				if (uid.equals(c.uid)) {
					return c;
				}
			}
		}
		return null;
	}

	/** One session: the app's connection to a camera. */
	private final class Link implements Runnable {
		private final Socket socket;
		private final DataOutputStream out;
		private final DataInputStream in;
		volatile DeviceState.Camera cam;
		private State st;
		private int channel = -1;
		private volatile boolean closed;
		private boolean live;
		private boolean audio;
		private int frame;
		private int audioFrame;
		private List<byte[][]> clip;
		private String clipPath;
		private int pos;
		private boolean paused;
		private long ringUntil;
		private long packetSeq;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			out = Loopback.output(socket);
			in = Loopback.input(socket);
		}

		@Override
		public void run() {
			try {
				Loopback.Msg hello = Loopback.read(in);
				String uid = new String(hello.data, "UTF-8");
				cam = camera(uid);
				int code = cam == null ? IOTCAPIs.IOTC_ER_UNLICENSE
						: !cam.online || offline.contains(cam.id) ? IOTCAPIs.IOTC_ER_DEVICE_NOT_LISTENING : 0;
				send(Loopback.CONNECT_REPLY, 0, code, new byte[0]);
				if (code != 0) {
					return;
				}
				st = state(cam.id);
				st.sessions++;
				Thread pump = new Thread(this::pump, "camera-p2p-stream");
				pump.setDaemon(true);
				pump.start();
				while (!closed) {
					Loopback.Msg m = Loopback.read(in);
					if (m.kind == Loopback.CLIENT_START) {
						channel = m.channel;
						send(Loopback.CLIENT_REPLY, m.channel, 0, new byte[0]);
					} else if (m.kind == Loopback.SERV_START) {
						send(Loopback.SERV_REPLY, m.channel, 0, new byte[0]);
					} else if (m.kind == Loopback.STOP && m.channel == channel) {
						stopStreams();
					} else if (m.kind == Loopback.IOCTRL) {
						st.received.add(m.type);
						ioctrl(m.type, m.data);
					} else if (m.kind == Loopback.AUDIO && st.talker == this) {
						st.talk.add(m.data);
					}
				}
			} catch (IOException e) {
				// session ended
			} finally {
				close();
			}
		}

		void close() {
			closed = true;
			links.remove(this);
			if (st != null) {
				if (st.talker == this) {
					st.talker = null;
				}
				if (st.caller == this) {
					st.caller = null;
				}
			}
			synchronized (this) {
				stopStreams();
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		private void send(int kind, int ch, int type, byte[] data) throws IOException {
			Loopback.write(out, kind, ch, type, data, data.length);
		}

		/** An 8-byte IOCTRL reply with one value at a byte. */
		void reply(int type, int at, int value) throws IOException {
			byte[] b = new byte[8];
			b[at] = (byte) value;
			send(Loopback.IOCTRL, channel, type, b);
		}

		/** 795: command and result as little-endian ints, then the play state. */
		private void reply795(int cmd, int result, int state) throws IOException {
			ByteBuffer b = ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			b.putInt(cmd).putInt(result).put((byte) state);
			send(Loopback.IOCTRL, channel, 795, b.array());
		}

		private void ioctrl(int type, byte[] d) throws IOException {
			int v = d.length >= 8 ? d[7] : 0;
			switch (type) {
				case 511:
					synchronized (this) {
						live = true;
						frame = 0;
					}
					break;
				case 767:
					synchronized (this) {
						live = false;
					}
					break;
				case 768:
				case 769:
					synchronized (this) {
						audio = type == 768;
					}
					break;
				case 781: {
					byte[] b = new byte[8];
					b[4] = (byte) st.resolution;
					b[5] = (byte) st.mode;
					b[6] = (byte) st.previous;
					b[7] = (byte) st.mirror;
					send(Loopback.IOCTRL, channel, 782, b);
					break;
				}
				case 777: {
					// 1..3 a resolution; 4 auto, with the level the app's auto check chose in byte 4
					int r = v == 4 ? d[4] : v;
					if (r >= 1 && r <= 3 && r != st.resolution) {
						synchronized (this) {
							st.previous = st.resolution;
							st.resolution = r;
							frame = 0;
						}
					}
					reply(783, 0, v >= 1 && v <= 4 ? 1 : 0);
					break;
				}
				case 778:
					st.mode = v;
					reply(784, 0, v);
					break;
				case 785:
					st.mirror = v;
					reply(786, 0, v);
					break;
				case 788:
					st.caller = this;
					ringUntil = System.currentTimeMillis() + RING_MS;
					send(Loopback.IOCTRL, channel, 789, new byte[] { 1, 0, 0, 0, (byte) cam.bell, 0, 0, 0 });
					break;
				case 790:
					if (st.caller == this) {
						st.caller = null;
					}
					break;
				case 848: {
					boolean busy = st.talker != null && st.talker != this;
					if (!busy) {
						st.talker = this;
					}
					send(Loopback.IOCTRL, channel, 773, new byte[] { (byte) (busy ? 1 : 0), 0, 0, 0, 0, 0, 0, 0 });
					break;
				}
				case 849:
					if (st.talker == this) {
						st.talker = null;
					}
					break;
				case 794:
					playControl(d);
					break;
				default:
					// 255 hello, 771 the phone's MAC, 787 the loss rate: nothing to answer
					break;
			}
		}

		private void playControl(byte[] d) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(d);
			int cmd = b.getInt(4);
			int param = b.getInt(8);
			int end = 20;
			while (end < d.length && d[end] != 0) {
				end++;
			}
			String path = new String(d, 20, end - 20, "UTF-8");
			synchronized (this) {
				if (cmd == 16) {
					DeviceState.CamFile f = null;
					synchronized (cloud.state) {
						for (DeviceState.CamFile c : cam.files) {
							if (c.path.equals(path)) {
								f = c;
							}
						}
					}
					if (f == null) {
						reply795(16, -1, 0);
						return;
					}
					stopStreams();
					clip = clip(f);
					clipPath = path;
					pos = 0;
					paused = false;
					st.played.add(path);
					synchronized (cloud.state) {
						cam.busy.add(path);
					}
					reply795(16, 0, 1);
				} else if (clip == null) {
					reply795(cmd, -1, 0);
				} else if (cmd == 0) {
					paused = !paused;
					reply795(0, 0, paused ? 2 : 1);
				} else if (cmd == 1) {
					stopStreams();
					reply795(1, 0, 0);
				} else if (cmd == 6) {
					int fr = cam.frameRate;
					pos = Math.min(param, 99) * clip.size() / 100 / fr * fr;
					st.seeks.add(param);
					reply795(6, 0, 0);
				}
			}
		}

		/** Ends a playback (the card file is free again). */
		private void stopStreams() {
			if (clipPath != null) {
				synchronized (cloud.state) {
					cam.busy.remove(clipPath);
				}
			}
			clip = null;
			clipPath = null;
		}

		/** Sends the live or played stream at the camera's frame rate until the session ends. */
		private void pump() {
			long next = System.nanoTime();
			try {
				while (!closed) {
					int fr = cam.frameRate;
					byte[] video = null;
					byte[] sound = null;
					int seq = 0;
					synchronized (this) {
						if (clip != null) {
							if (!paused && pos < clip.size()) {
								video = clip.get(pos)[0];
								sound = clip.get(pos)[1];
								seq = pos++ % fr;
							} else if (!paused) {
								stopStreams();
								reply795(7, 0, 0);
							}
						} else if (live) {
							video = gop(st.resolution, fr)[frame % fr];
							seq = frame % fr;
							if (audio && (long) audioFrame * AAC_SAMPLES * fr <= (long) frame * AAC_RATE) {
								sound = aac()[audioFrame++ % aac().length];
							}
							frame++;
						}
					}
					if (st.caller == this && System.currentTimeMillis() > ringUntil) {
						st.caller = null;
						reply(791, 4, 0);
					}
					if (video != null) {
						for (byte[] p : packets(video, sound, seq, packetSeq, System.nanoTime() / 1000)) {
							send(Loopback.FRAME, channel, (int) packetSeq++, p);
						}
					}
					next += 1000000000L / fr;
					long wait = next - System.nanoTime();
					if (wait < -1000000000L) {
						next = System.nanoTime();
					} else if (wait > 0) {
						Thread.sleep(wait / 1000000, (int) (wait % 1000000));
					}
				}
			} catch (IOException | InterruptedException e) {
				close();
			}
		}
	}

	// ---- the camera's media -------------------------------------------------------------------

	/**
	 * Cuts one access unit (Annex B, with its AAC frame appended when given) into the camera's
	 * packets: a 23-byte header (2 bytes, sequence, timestamp in µs, frame sequence,
	 * audio offset in the reassembled unit), then a single NAL unit or FU-A fragments of at most
	 * 1024 bytes a packet.
	 */
	public static List<byte[]> packets(byte[] annexB, byte[] aacFrame, int frameSeq, long firstSeq, long timestampUs) {
		int sc = annexB[2] == 1 ? 3 : 4;
		int videoLen = annexB.length - sc;
		int audioLen = aacFrame == null ? 0 : aacFrame.length;
		byte[] unit = new byte[videoLen + audioLen];
		System.arraycopy(annexB, sc, unit, 0, videoLen);
		if (aacFrame != null) {
			System.arraycopy(aacFrame, 0, unit, videoLen, audioLen);
		}
		int audioOffset = aacFrame == null ? 0 : 4 + videoLen;
		List<byte[]> out = new ArrayList<byte[]>();
		if (unit.length <= MAX_PACKET - HEADER) {
			out.add(packet(firstSeq, timestampUs, frameSeq, audioOffset, unit, 0, unit.length, null));
			return out;
		}
		byte nal = unit[0];
		int chunk = MAX_PACKET - HEADER - 2;
		for (int at = 1; at < unit.length; at += chunk) {
			int len = Math.min(chunk, unit.length - at);
			int fu = (nal & 0x1f) | (at == 1 ? 0x80 : 0) | (at + len == unit.length ? 0x40 : 0);
			byte[] fuHead = { (byte) ((nal & 0xe0) | 28), (byte) fu };
			out.add(packet(firstSeq + out.size(), timestampUs, frameSeq, audioOffset, unit, at, len, fuHead));
		}
		return out;
	}

	private static byte[] packet(long seq, long ts, int frameSeq, int audioOffset, byte[] unit, int at, int len, byte[] fu) {
		int head = HEADER + (fu == null ? 0 : 2);
		ByteBuffer b = ByteBuffer.allocate(head + len);
		b.put((byte) 0x80).put((byte) 0x60).putLong(seq).putLong(ts).put((byte) (frameSeq & 0x3f)).putInt(audioOffset);
		if (fu != null) {
			b.put(fu);
		}
		b.put(unit, at, len);
		return b.array();
	}

	/** One group of pictures (an I-frame and P-frames, one second) at a resolution, encoded once. */
	private static synchronized byte[][] gop(int resolution, int frameRate) {
		int key = resolution * 1000 + frameRate;
		byte[][] g = gops.get(key);
		if (g == null) {
			g = encode(SIZES[resolution][0], SIZES[resolution][1], frameRate, frameRate);
			gops.put(key, g);
		}
		return g;
	}

	/** Frames of a moving colour gradient; an IDR frame (SPS, PPS, slice) every keyInterval frames. */
	private static byte[][] encode(int w, int h, int count, int keyInterval) {
		H264Encoder enc = H264Encoder.createH264Encoder();
		enc.setKeyInterval(keyInterval);
		byte[][] frames = new byte[count][];
		for (int i = 0; i < count; i++) {
			Picture p = Picture.create(w, h, ColorSpace.YUV420J);
			byte[] y = p.getPlaneData(0);
			for (int r = 0; r < h; r++) {
				for (int c = 0; c < w; c++) {
					y[r * w + c] = (byte) (((c + r + 8 * i) & 255) - 128);
				}
			}
			Arrays.fill(p.getPlaneData(1), (byte) -40);
			Arrays.fill(p.getPlaneData(2), (byte) 60);
			ByteBuffer d = enc.encodeFrame(p, ByteBuffer.allocate(w * h * 3)).getData();
			frames[i] = new byte[d.remaining()];
			d.get(frames[i]);
		}
		return frames;
	}

	/** One second of a 440 Hz tone as AAC-LC frames with ADTS headers (16 kHz mono), encoded once. */
	private static synchronized byte[][] aac() {
		if (aac == null) {
			FfmpegManager ff = FfmpegManager.getInstance();
			ff.createEncoder(86018, 64000, AAC_RATE, 1);
			List<byte[]> frames = new ArrayList<byte[]>();
			byte[] pcm = new byte[AAC_SAMPLES * 2];
			byte[] raw = new byte[2048];
			for (int n = 0; frames.size() < AAC_RATE / AAC_SAMPLES; n++) {
				for (int i = 0; i < AAC_SAMPLES; i++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * AAC_SAMPLES + i) / AAC_RATE));
					pcm[2 * i] = (byte) s;
					pcm[2 * i + 1] = (byte) (s >> 8);
				}
				int len = ff.encodeAudio(pcm, raw);
				if (len > 0) {
					frames.add(adts(raw, len));
				}
			}
			ff.releaseEncoder();
			aac = frames.toArray(new byte[0][]);
		}
		return aac;
	}

	private static byte[] adts(byte[] raw, int len) {
		int total = len + 7;
		byte[] f = new byte[total];
		f[0] = (byte) 0xff;
		f[1] = (byte) 0xf1;
		f[2] = (byte) 0x60; // AAC LC, 16 kHz
		f[3] = (byte) (0x40 | (total >> 11)); // mono
		f[4] = (byte) (total >> 3);
		f[5] = (byte) (((total & 7) << 5) | 0x1f);
		f[6] = (byte) 0xfc;
		System.arraycopy(raw, 0, f, 7, len);
		return f;
	}

	/** A recording as the camera stores it on its card: an MP4 file of H.264 (middle resolution) and AAC. */
	public static byte[] recording(int seconds, int frameRate) throws IOException {
		byte[][] g = gop(2, frameRate);
		ByteBufferSeekableByteChannel ch = ByteBufferSeekableByteChannel.writeToByteBuffer(ByteBuffer.allocate(8 << 20));
		MP4Muxer mux = MP4Muxer.createMP4MuxerToChannel(ch);
		MuxerTrack v = mux.addVideoTrack(Codec.H264,
				VideoCodecMeta.createSimpleVideoCodecMeta(new Size(SIZES[2][0], SIZES[2][1]), ColorSpace.YUV420J));
		MuxerTrack a = mux.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(new AudioFormat(AAC_RATE, 16, 1, true, false)));
		for (int i = 0; i < seconds * frameRate; i++) {
			v.addFrame(Packet.createPacket(ByteBuffer.wrap(g[i % frameRate]), i, frameRate, 1, i,
					i % frameRate == 0 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		}
		byte[][] sound = aac();
		for (int i = 0; i < seconds * AAC_RATE / AAC_SAMPLES; i++) {
			byte[] f = sound[i % sound.length];
			a.addFrame(Packet.createPacket(ByteBuffer.wrap(f, 7, f.length - 7), (long) i * AAC_SAMPLES, AAC_RATE,
					AAC_SAMPLES, i, Packet.FrameType.KEY, null));
		}
		mux.finish();
		ByteBuffer c = ch.getContents();
		byte[] mp4 = new byte[c.remaining()];
		c.get(mp4);
		return mp4;
	}

	/** The units a recording plays as: {Annex B access unit, ADTS frame or null}, read once per file. */
	private static List<byte[][]> clip(DeviceState.CamFile f) throws IOException {
		List<byte[][]> units = clips.get(f.path);
		if (units != null) {
			return units;
		}
		units = new ArrayList<byte[][]>();
		MP4Demuxer dm = MP4Demuxer.createMP4Demuxer(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(f.data)));
		DemuxerTrack v = dm.getVideoTrack();
		ByteBuffer ps = v.getMeta().getCodecPrivate();
		Packet p;
		while ((p = v.nextFrame()) != null) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ByteBuffer d = p.getData();
			int first = d.remaining() > 4 ? d.get(d.position() + (d.get(d.position() + 2) == 1 ? 3 : 4)) & 0x1f : 0;
			if (p.isKeyFrame() && first != 7 && ps != null) {
				o.write(ps.array(), ps.arrayOffset() + ps.position(), ps.remaining());
			}
			o.write(d.array(), d.arrayOffset() + d.position(), d.remaining());
			units.add(new byte[][] { o.toByteArray(), null });
		}
		if (!dm.getAudioTracks().isEmpty()) {
			DemuxerTrack a = dm.getAudioTracks().get(0);
			double fps = units.size() / v.getMeta().getTotalDuration();
			while ((p = a.nextFrame()) != null) {
				int at = (int) (p.getPtsD() * fps);
				while (at < units.size() && units.get(at)[1] != null) {
					at++;
				}
				if (at < units.size()) {
					ByteBuffer d = p.getData();
					byte[] raw = new byte[d.remaining()];
					d.get(raw);
					units.get(at)[1] = adts(raw, raw.length);
				}
			}
		}
		clips.put(f.path, units);
		return units;
	}
}
