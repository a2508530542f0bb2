/*
 * Checks NativeAgent's two recording paths, H.264 and MJPEG. Each test starts recording into an
 * empty temporary folder, writes two frames and stops. The stream file must then hold exactly the
 * frames' bytes in order, and a write after stopping must return false.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeAgentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] frame1 = { 0, 0, 0, 1, 0x67, 0x42 };
	private final byte[] frame2 = { 0, 0, 0, 1, 0x65, (byte) 0x88, 0x7f };
	/**
	 * frame1 followed by frame2, 6 plus 7 = 13 bytes, so the file must hold the two payloads
	 * joined with nothing between them.
	 */
	private final byte[] both = { 0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x65, (byte) 0x88, 0x7f };

	@Test
	public void recordsH264FramesIntoFolder() throws Exception {
		// TemporaryFolder deletes the folder after the test, so each test starts with no stream
		// file.
		File dir = tmp.newFolder();
		NativeAgent.NativeStartStreamingMedia(dir.getPath());
		assertTrue(NativeAgent.NativeRecordMedia(frame1, frame1.length, 0, 0, 78, 640, 480));
		assertTrue(NativeAgent.NativeRecordMedia(frame2, frame2.length, 40, 1, 78, 640, 480));
		NativeAgent.NativeStopStreamingMedia();
		assertArrayEquals(both, Files.readAllBytes(new File(dir, "stream.h264").toPath()));
		// nothing open any more
		assertFalse(NativeAgent.NativeRecordMedia(frame1, frame1.length, 80, 2, 78, 640, 480));
	}

	@Test
	public void recordsMjpegFramesIntoFolder() throws Exception {
		File dir = tmp.newFolder();
		// Uses the same frames as the H.264 test; only the calls and the file name stream.mjpg
		// differ.
		NativeAgent.NativeStartStreamingMediaMJ(dir.getPath());
		assertTrue(NativeAgent.NativeRecordMediaMJ(frame1, frame1.length, 0, 0, 79, 640, 480));
		assertTrue(NativeAgent.NativeRecordMediaMJ(frame2, frame2.length, 40, 1, 79, 640, 480));
		NativeAgent.NativeStopStreamingMediaMJ();
		assertArrayEquals(both, Files.readAllBytes(new File(dir, "stream.mjpg").toPath()));
		assertFalse(NativeAgent.NativeRecordMediaMJ(frame1, frame1.length, 80, 2, 79, 640, 480));
	}
}
