package com.meldelin.app.ivycamera.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.p2p.DecodeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Which frames VideoJitterBuffer.addEntity hands to decoding (frame sequences wrap at the frame rate, 20). */
@RunWith(RobolectricTestRunner.class)
public class JitterBufferTest {

	private final List<Integer> decoded = new ArrayList<Integer>();
	private final List<Integer> messages = new ArrayList<Integer>();
	private long packetSeq;

	@Test
	public void decodingStartsAtAnIFrameAndAfterALossAtTheNextFrameThatDoesNotNeedTheLostOne() throws Exception {
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		VideoJitterBuffer buffer = new VideoJitterBuffer(100, new SurfaceView(AppHost.app()).getHolder(), h);
		Field task = VideoJitterBuffer.class.getDeclaredField("task");
		task.setAccessible(true);
		task.set(buffer, new DecodeTask(null) {
			@Override
			public void notifyWork(byte[] unit, boolean isSync) {
				decoded.add(unit[5] & 0xff);
			}
		});

		frame(buffer, 3);           // before any I-frame: waits
		frame(buffer, 0);           // the I-frame (sequence 0) starts decoding, once reported as message 8
		frame(buffer, 1);
		frame(buffer, 1);           // a repeat is dropped
		frame(buffer, 3);           // 2 was lost: 3 needs it
		frame(buffer, 4);           // 4 does not
		frame(buffer, 5);
		frame(buffer, 2);           // 6 .. 19 and the I-frame 0 lost (wrapped): waits for the next I-frame
		frame(buffer, 3);
		frame(buffer, 0);
		AppHost.idle(2000);
		assertEquals(List.of(0, 1, 4, 5, 0), decoded);
		assertEquals(List.of(8, 99), messages);
	}

	/** One frame as a single-NAL packet: an SPS-led unit for sequence 0, a P slice otherwise; byte 5 carries the sequence. */
	private void frame(VideoJitterBuffer buffer, int frameSeq) {
		int nal = frameSeq == 0 ? 0x67 : 0x41;
		ByteBuffer b = ByteBuffer.allocate(23 + 8);
		b.put((byte) 0x80).put((byte) 0x60).putLong(packetSeq++).putLong(0).put((byte) frameSeq).putInt(0);
		b.put((byte) nal).put((byte) frameSeq).put(new byte[6]);
		buffer.addEntity(b.array(), b.capacity());
	}
}
