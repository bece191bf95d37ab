/*
 * Checks the pure helpers without a module: FPRunTime's timing texts, FPHWInfoData's sensor
 * dimensions per type, and the byte layouts that PtData and PTFingerListItem write and read.
 */
package com.android.fpcomm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;

import org.junit.Test;

/**
 * The helpers a caller uses.
 */
public class HelpersTest {

	@Test
	public void runTimeMessages() {
		assertEquals("Template matching time  12 ms", FPRunTime.getTimemsg(FPRunTime.PT_TEMPLATE_MATCH_TIME, 12));
		assertEquals(" get  image time  7 ms", FPRunTime.getTimemsg(FPRunTime.PT_GET_IMG_TIME, 7));
		// A code with no message gives null, not an empty text.
		assertNull(FPRunTime.getTimemsg(59, 7));
	}

	@Test
	public void sensorSizes() {
		assertEquals(180 * 256, FPHWInfoData.getSensorImgSize(FPHWInfoData.SENSOR_TYPE_NB));
		assertEquals(208, FPHWInfoData.getSensorImgWidth(FPHWInfoData.SENSOR_TYPE_YW208));
		assertEquals(360, FPHWInfoData.getSensorImgHeight(FPHWInfoData.SENSOR_TYPE_YW360));
		// An unknown type (8) and SENSOR_TYPE_NONE both give 0, not an error.
		assertEquals(0, FPHWInfoData.getSensorImgSize(8));
		assertEquals(0, FPHWInfoData.getSensorImgWidth(FPHWInfoData.SENSOR_TYPE_NONE));
	}

	@Test
	public void recordFormats() {
		PtData data = new PtData();
		data.Data = new byte[] {1, 2, 3};
		data.Length = 3;
		byte[] raw = data.getPtData();
		// The layout is a 2-byte length, low byte first (3 0), followed by the data.
		assertArrayEquals(new byte[] {3, 0, 1, 2, 3}, raw);
		PtData read = new PtData();
		read.setPtData(raw, 0);
		assertArrayEquals(data.Data, read.Data);
		// Reading starts at offset 2, which skips the two leading 9s; the length stored there is
		// 2, so only 7 and 8 are taken and the final 9 is left.
		read.setPtData(new byte[] {9, 9, 2, 0, 7, 8, 9}, 2, 6);
		assertArrayEquals(new byte[] {7, 8}, read.Data);

		// the stored length counts a terminator, which reading drops
		PTFingerListItem item = new PTFingerListItem();
		item.FPID = 258;
		item.Fingerdata = new byte[] {'a', 'b', 0};
		item.FingerDataLength = 3;
		byte[] record = item.getPtFingerItemFormat();
		// FPID 258 is written as 4 bytes, low byte first (2 1 0 0), then length 3 as 2 bytes (3
		// 0), then the data with its terminator.
		assertArrayEquals(new byte[] {2, 1, 0, 0, 3, 0, 'a', 'b', 0, 0, 0}, record);
		PTFingerListItem parsed = new PTFingerListItem();
		parsed.setPtFingerItemFormat(record, 0);
		assertEquals(258, parsed.FPID);
		assertEquals(2, parsed.FingerDataLength);
		assertArrayEquals(new byte[] {'a', 'b'}, parsed.Fingerdata);
	}
}
