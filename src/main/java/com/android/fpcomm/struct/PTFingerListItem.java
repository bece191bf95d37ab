/*
 * Converts one finger record to and from a little-endian byte layout: a 4-byte FPID, a 2-byte
 * length, then the finger bytes. getPtFingerItemFormat writes the fields as they stand, and
 * setPtFingerItemFormat fills them from a buffer.
 */
package com.android.fpcomm.struct;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PTFingerListItem implements Serializable{

	public int FPID;
	public short FingerDataLength;

	public byte[] Fingerdata;
	
	private static final long serialVersionUID = 1L;
	public PTFingerListItem(){

	}
	
	public    byte[] getPtFingerItemFormat(){
		// Eight header bytes are allotted but only six (the int and the short) are written, so a
		// 10-byte Fingerdata gives an 18-byte array whose last two bytes stay zero;
		// FingerDataLength is written as set, not taken from the array.
		int totalLength=8+Fingerdata.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(FPID);
		byteBuffer.putShort(FingerDataLength);
		byteBuffer.put(Fingerdata);
		return byteBuffer.array();
	}

	/**
	 * Reads from offset to the end of pbValue. A header length above 32767 reads as negative, and
	 * the array allocation then throws.
	 */
	public    void  setPtFingerItemFormat(byte[] pbValue, int offset){
		ByteBuffer byteBuffer = ByteBuffer.wrap(pbValue, offset, pbValue.length-offset);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		FPID = byteBuffer.getInt();
		FingerDataLength = byteBuffer.getShort();
		if (FingerDataLength != 0) {// 非零长度减1
			FingerDataLength--;
		}
		Fingerdata = new byte[FingerDataLength];
		byteBuffer.get(Fingerdata, 0,FingerDataLength);
	}
}
