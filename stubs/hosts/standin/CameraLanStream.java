package standin;

import com.meldelin.app.lib.ffmpeg.impl.FfmpegManager;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera's media side in local mode (CameraLan starts it): while the app has
 * asked for them (start_video / start_audio), it streams to 127.0.0.1 at the asked port
 * - video: H.264 it encodes (jcodec), 20 frames a second in groups of 20 starting with an IDR
 *   frame, each frame one FU-A unit (the I-frame's of type 7: SPS, PPS, IDR) cut into UDP packets
 *   of at most 1024 bytes: [2 bytes, sequence u64, timestamp u64 (us), frame number 0..19,
 *   audio offset u32 (0: no audio in the unit), FU indicator, FU header, data];
 * - audio: AAC frames with ADTS headers (16 kHz mono, a tone encoded once with the native ffmpeg
 *   replacement's encoder), one a UDP packet after a 19-byte header [2 bytes, sequence u64,
 *   timestamp u64, counter].
 * The picture follows the camera's settings: its size the resolution (1: 640x480, 2: 480x360,
 * 3: 320x240), a red corner the mirror (0 top left, 1 top right, 2 bottom left, 3 bottom right),
 * gray (no color) in night mode (2). A changed size starts a new group.
 */
final class CameraLanStream implements Runnable {

	static final int FPS = 20;

	private final CameraLan cam;
	private final DatagramSocket out;
	private H264Encoder encoder;
	private int width;
	private int frame;
	private long seq;
	private List<byte[]> aac;
	private int audioCount;

	private CameraLanStream(CameraLan cam) throws IOException {
		this.cam = cam;
		out = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	static void start(CameraLan cam) throws IOException {
		Thread t = new Thread(new CameraLanStream(cam), "camera-stream");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		try {
			while (cam.udpPort() != -1) { // -1: the camera stopped
				InetSocketAddress video = cam.videoTarget;
				InetSocketAddress audio = cam.audioTarget;
				if (video != null) {
					sendFrame(video.getPort());
				}
				if (audio != null) {
					sendAudio(audio.getPort());
				}
				Thread.sleep(1000 / FPS);
			}
		} catch (IOException | InterruptedException e) {
			// the camera stopped
		} finally {
			out.close();
		}
	}

	private void sendFrame(int port) throws IOException {
		int w = cam.resolution == 3 ? 320 : cam.resolution == 2 ? 480 : 640;
		if (w != width || encoder == null) {
			width = w;
			encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(FPS);
			frame = 0;
		}
		ByteBuffer au = encoder.encodeFrame(picture(w, w * 3 / 4), ByteBuffer.allocate(w * w * 2)).getData();
		au.position(au.position() + 4); // the leading start code: the unit's own comes from the app
		int nal = au.get() & 0xff;
		int n = au.remaining();
		int chunk = Math.min(1024 - 25, (n + 1) / 2); // a start and an end packet at least
		for (int off = 0; off < n; off += chunk) {
			int len = Math.min(chunk, n - off);
			ByteBuffer p = header(25 + len, frame % FPS);
			p.putInt(0);
			p.put((byte) (nal & 0xe0 | 28));
			p.put((byte) ((off == 0 ? 0x80 : 0) | (off + len == n ? 0x40 : 0) | nal & 0x1f));
			byte[] data = new byte[len];
			au.get(data);
			p.put(data);
			send(p, port);
		}
		frame++;
	}

	private Picture picture(int w, int h) {
		Picture p = Picture.create(w, h, ColorSpace.YUV420J);
		byte[] y = p.getPlaneData(0), u = p.getPlaneData(1), v = p.getPlaneData(2);
		boolean right = (cam.rotate & 1) != 0, bottom = (cam.rotate & 2) != 0, color = cam.model != 2;
		int bar = frame * 8 % w;
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				boolean corner = c < w / 2 != right && r < h / 2 != bottom;
				y[r * w + c] = (byte) ((corner ? 81 : c / 8 == bar / 8 ? 235 : 128) - 128);
				if (r % 2 == 0 && c % 2 == 0) {
					int k = r / 2 * (w / 2) + c / 2;
					u[k] = (byte) (corner && color ? 90 - 128 : 0);
					v[k] = (byte) (corner && color ? 240 - 128 : 0);
				}
			}
		}
		return p;
	}

	private void sendAudio(int port) throws IOException {
		if (aac == null) {
			aac = tone();
		}
		byte[] f = aac.get(audioCount % aac.size());
		ByteBuffer p = header(19 + f.length, audioCount++);
		p.put(f);
		send(p, port);
	}

	/** One second of a 440 Hz tone as AAC frames with ADTS headers. */
	private static List<byte[]> tone() {
		FfmpegManager ff = FfmpegManager.getInstance();
		ff.createEncoder(86018, 64000, 16000, 1);
		List<byte[]> frames = new ArrayList<byte[]>();
		byte[] pcm = new byte[2048];
		byte[] raw = new byte[2048];
		for (int i = 0; i < 16; i++) {
			for (int s = 0; s < 1024; s++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i * 1024 + s) / 16000.0));
				pcm[2 * s] = (byte) v;
				pcm[2 * s + 1] = (byte) (v >> 8);
			}
			int n = ff.encodeAudio(pcm, raw);
			if (n > 0) {
				int len = n + 7;
				ByteBuffer f = ByteBuffer.allocate(len).put(new byte[] {(byte) 0xff, (byte) 0xf1, 0x60,
						(byte) (0x40 | len >> 11), (byte) (len >> 3), (byte) ((len & 7) << 5 | 0x1f), (byte) 0xfc});
				frames.add(f.put(raw, 0, n).array());
			}
		}
		ff.releaseEncoder();
		return frames;
	}

	private ByteBuffer header(int size, int counter) {
		ByteBuffer p = ByteBuffer.allocate(size);
		p.put((byte) 0x80).put((byte) 0x60).putLong(seq++).putLong(System.nanoTime() / 1000).put((byte) counter);
		return p;
	}

	private void send(ByteBuffer p, int port) throws IOException {
		out.send(new DatagramPacket(p.array(), p.position(), new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
	}
}
