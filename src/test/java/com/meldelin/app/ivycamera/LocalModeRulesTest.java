package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelin.app.ivycamera.entity.localmode.GetConfMsgResult;
import com.meldelin.app.ivycamera.entity.localmode.LocalModeMsgParser;
import com.meldelin.app.ivycamera.entity.localmode.StartSpeakerMsgResult;
import com.meldelin.app.ivycamera.socket.TCPClient;
import com.meldelin.app.ivycamera.util.TranscodeUtils2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules local mode rests on: reply framing and parsing, and the video packet layout. */
@RunWith(RobolectricTestRunner.class)
public class LocalModeRulesTest {

	@Test
	public void repliesAreFramedByBracesAndOnlyThoseWithABodyReachTheParser() throws Exception {
		List<Integer> whats = new ArrayList<Integer>();
		List<Object> results = new ArrayList<Object>();
		Handler[] h = new Handler[1];
		LocalModeMsgParser parser = new LocalModeMsgParser(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				h[0].handleMessage(m);
			}
		});
		h[0] = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				whats.add(m.what);
				if (m.what == 4001) {
					parser.parseLocalMsg((JSONObject) m.obj);
				} else {
					results.add(m.obj);
				}
			}
		};
		try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new TCPClient(h[0], "127.0.0.1", camera.getLocalPort()).connect();
			try (Socket s = camera.accept()) {
				OutputStream out = s.getOutputStream();
				out.write(("\r\n{\"header\":{\"module\":\"\"},\"body\":{\"cmd\":\"get_conf\",\"type\":\"response\","
						+ "\"result_code\":\"0\",\"resolution\":2,\"model\":3,\"rotate\":1}}"
						+ "{\"header\":{\"send_to\":\"x\"}}{\"body\":{\"cmd\":\"start_spea").getBytes());
				out.flush();
				Thread.sleep(100);
				out.write(("ker\",\"result_code\":\"0\",\"ip\":\"127.0.0.1\",\"port\":4000}}"
						+ "{\"body\":{\"cmd\":\"start_audio\",\"result_code\":\"0\"}}"
						+ "{\"body\":{\"cmd\":\"reboot\"}}").getBytes());
				out.flush();
				for (int i = 0; i < 50 && whats.size() < 8; i++) {
					Thread.sleep(100);
					AppHost.idle(10);
				}
			}
		}
		// the reply without a body is dropped; an unknown command comes out as 0 with no result
		assertEquals(4, whats.stream().filter(w -> w == 4001).count());
		whats.removeIf(w -> w == 4001);
		assertEquals(Arrays.asList(4004, 4007, 4003, 0), whats);
		GetConfMsgResult conf = (GetConfMsgResult) results.get(0);
		assertEquals("0", conf.getResultCode());
		assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(conf.getResolution(), conf.getModel(), conf.getRotate()));
		StartSpeakerMsgResult speaker = (StartSpeakerMsgResult) results.get(1);
		assertEquals("127.0.0.1:4000", speaker.getIP() + ":" + speaker.getPort());
		assertNull(results.get(3));
	}

	/** A packet: 2 bytes, sequence, timestamp, frame sequence, audio offset, then the payload. */
	private static byte[] packet(long seq, int frame, int audioOffset, int... payload) {
		ByteBuffer b = ByteBuffer.allocate(23 + payload.length);
		b.put(new byte[2]).putLong(seq).putLong(seq * 1000).put((byte) frame).putInt(audioOffset);
		for (int p : payload) {
			b.put((byte) p);
		}
		return b.array();
	}

	private static byte[] unit(int len, byte[] nalu) {
		return Arrays.copyOf(nalu, len);
	}

	@Test
	public void videoPacketsAreJoinedIntoOneUnitPerFrameAndBrokenFramesRefused() {
		byte[] nalu = new byte[4096];
		int[] info = new int[3];
		long[] seq = new long[1];
		// an I-frame as one FU-A unit of type 7 (start, middle, end), the audio after 9 bytes
		assertEquals(-1, TranscodeUtils2.RTP2H264Pack(packet(1, 0, 9, 0x7c, 0x87, 0x42, 0x00), 27, nalu, info, seq));
		assertEquals(-1, TranscodeUtils2.RTP2H264Pack(packet(2, 0, 0, 0x7c, 0x07, 0x1e), 26, nalu, info, seq));
		int len = TranscodeUtils2.RTP2H264Pack(packet(3, 0, 0, 0x7c, 0x47, 0xff, 0xf1), 27, nalu, info, seq);
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1e, (byte) 0xff, (byte) 0xf1}, unit(len, nalu));
		assertArrayEquals(new int[] {0, 0, 9}, info);
		assertEquals(1, seq[0]);
		// a frame whose middle packet was lost counts as lost (0)
		TranscodeUtils2.RTP2H264Pack(packet(4, 1, 0, 0x5c, 0x81, 0x11), 26, nalu, info, seq);
		assertEquals(0, TranscodeUtils2.RTP2H264Pack(packet(6, 1, 0, 0x5c, 0x41, 0x22), 26, nalu, info, seq));
		// a single NAL unit needs no fragments
		len = TranscodeUtils2.RTP2H264Pack(packet(7, 2, 0, 0x41, 0x9a, 0x02), 26, nalu, info, seq);
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02}, unit(len, nalu));
		assertEquals(2, info[1]);
		// a bare header and a packet over 1024 bytes are refused
		assertEquals(-1, TranscodeUtils2.RTP2H264Pack(packet(8, 3, 0), 23, nalu, info, seq));
		assertEquals(-1, TranscodeUtils2.RTP2H264Pack(Arrays.copyOf(packet(9, 3, 0, 0x41), 1025), 1025, nalu, info, seq));
	}
}
