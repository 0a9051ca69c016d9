package com.meldelin.app.ivycamera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meldelin.app.ivycamera.entity.device.RecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** The camera packet layout as RTPUtils and TranscodeUtils2 read it, and the recording names RecordInfo parses. */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {

	private final byte[] nalu = new byte[300000];
	private final int[] info = new int[3];
	private final long[] seq = new long[1];

	/** A packet: 23-byte header, then the payload (a NAL unit, or FU indicator + FU header + data). */
	private static byte[] packet(long sequence, int frameSeq, int audioOffset, int... payload) {
		ByteBuffer b = ByteBuffer.allocate(23 + payload.length);
		b.put((byte) 0x80).put((byte) 0x60).putLong(sequence).putLong(12345L).put((byte) frameSeq).putInt(audioOffset);
		for (int v : payload) {
			b.put((byte) v);
		}
		return b.array();
	}

	private int add(byte[] p) {
		return TranscodeUtils2.RTP2H264Pack(p, p.length, nalu, info, seq);
	}

	@Test
	public void headerFieldsAreBigEndianAndTheFrameSequenceIsSixBits() {
		byte[] p = packet(0x8000000000000102L, 0xC5, 0, 0x7C, 0x85, 1, 2);
		assertEquals(0x8000000000000102L, RTPUtils.getSequence(p));
		assertEquals(12345L, RTPUtils.getTimestamp(p));
		assertEquals(5, RTPUtils.getNaluSeq(p));
		assertEquals(28, RTPUtils.getSliceType(p));
		assertEquals(5, RTPUtils.getNalUnitType(p));
		assertEquals(1, RTPUtils.getStartFlag(p));
		assertEquals(0, RTPUtils.getEndFlag(p));
		assertEquals((byte) 0x65, RTPUtils.jointNaluHeader(p));
		RTPUtils.setStartFlag(p, false);
		RTPUtils.setEndFlag(p, true);
		assertEquals(0x45, p[24]);
		assertEquals(-1, RTPUtils.getSequence(new byte[22]));
	}

	@Test
	public void fragmentsAreJoinedBehindAStartCodeWithTheAudioOffsetOfTheFirstPacket() {
		assertEquals(-1, add(packet(10, 1, 9, 0x7C, 0x87, 1, 2, 3)));
		assertEquals(-1, add(packet(11, 1, 9, 0x7C, 0x07, 4, 5)));
		assertEquals(12, add(packet(12, 1, 9, 0x7C, 0x47, 6, 7)));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6, 7 }, Arrays.copyOf(nalu, 12));
		assertEquals(1, info[1]);
		assertEquals(9, info[2]);
		assertEquals(10, seq[0]);

		// a single NAL unit packet is a unit of its own
		assertEquals(7, add(packet(13, 2, 0, 0x41, 8, 9)));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x41, 8, 9 }, Arrays.copyOf(nalu, 7));
	}

	@Test
	public void aLostFragmentOrABadPacketGivesNoUnit() {
		// the middle packet 21 never came: the unit is incomplete (0)
		add(packet(20, 3, 0, 0x7C, 0x81, 1));
		assertEquals(0, add(packet(22, 3, 0, 0x7C, 0x41, 3)));
		// an end without its start is incomplete too
		assertEquals(0, add(packet(30, 4, 0, 0x7C, 0x41, 3)));
		// start and end flags together are not a fragment; header-only and oversized packets are dropped
		assertEquals(-1, add(packet(40, 5, 0, 0x7C, 0xC1, 1)));
		assertEquals(-1, add(packet(41, 6, 0)));
		assertEquals(-1, add(packet(42, 7, 0, new int[1002])));
	}

	@Test
	public void recordingNamesGiveTheTimeOfDayAndTheLength() {
		RecordInfo r = new RecordInfo();
		r.setPath("/ipc-video/2015-03-08-14-25-30-60.mp4");
		assertEquals("14:25:30", r.getName());
		assertEquals(60, r.getTime());
		assertEquals("2015-03-08-14-25-30-60.mp4", r.getFileName());
		// the slots split the whole path, whose folder holds one dash
		assertEquals("14:25", r.showFileName());
	}
}
