package com.android.fpcomm.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PtData {
	
	public short  Length;
	public byte[] Data;

	/**
	 * Length must equal Data.length. Extra data overflows the buffer and throws, while fewer bytes
	 * leave trailing zeros.
	 */
	public  byte[] getPtData(){
		
		int totalLength = Length;
		// 2字节长度头 + 数据
		ByteBuffer byteBuffer = ByteBuffer.allocate(2 + totalLength);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putShort(Length);
		byteBuffer.put(Data);
		
		return byteBuffer.array();
	}
	
	/**
	 * Reads from offset to the end of the array.
	 */
	public  void  setPtData(byte[] pbValue, int offset){
		
		ByteBuffer byteBuffer = ByteBuffer.wrap(pbValue, offset, pbValue.length-offset);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		Length = byteBuffer.getShort();
		Data = new byte[Length];
		byteBuffer.get(Data,0,Length);
	}
	
	/**
	 * end is an index, not a count. For example, offset 4 with end 10 gives a 6-byte window.
	 */
	public  void  setPtData(byte[] pbValue, int offset, int end){
		ByteBuffer byteBuffer = ByteBuffer.wrap(pbValue, offset, end-offset);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		Length = byteBuffer.getShort();
		Data = new byte[Length];
		byteBuffer.get(Data,0,Length);
	}
}
