/*
 * Builds the binary command frames of a fingerprint module, exchanges them through one Comm
 * transport and turns each reply into an int result. Each command method fills a frame header,
 * appends its payload, adds a 16-bit byte-sum checksum, then calls commSendReceice with a response
 * buffer sized for the reply it expects. A nonzero transport result is returned unchanged.
 * Otherwise the status read at index 4 is mapped: 0 stays 0 and other statuses become negative
 * codes, and reply data is copied into the caller's arrays or objects only when the status is 0.
 * OpenDevice and CloseDevice open and close the connection that the commands use, and getInstance
 * hands out one lazily created shared CommApp. Some command codes, such as 32, 37 and 38, are sent
 * by two methods with different payload lengths.
 */
package com.android.fpcomm;

import android.content.Context;

import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.fingersdk.process.FPSessionInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Command layer for the fingerprint module. Every frame starts with the bytes
 * 122, 116, carries the command code at index 3 and the data length from index 8,
 * and ends with a two byte sum of the bytes from index 2 up to the checksum.
 * The status of a response is read from index 4, its data starts at index 12.
 */
public class CommApp {
	/**
	 * Tag passed to every FPLogUtil call in this class.
	 */
	private static final String TAG = CommApp.class.getSimpleName();
	/**
	 * Instance returned by getInstance; created on the first call and never reset in this class.
	 */
	private static CommApp mCommApp = null;
	
	/**
	 * Stored from the constructor; in this class it is only used to obtain mComm.
	 */
	private Context context = null;
	/**
	 * Transport that sends each frame and fills the response buffer; its int result is returned as
	 * is whenever it is nonzero.
	 */
	private Comm mComm = null;
	
	/**
	 * Public, so callers can also build instances apart from the one getInstance keeps.
	 */
	public CommApp(Context context){
		this.context = context;
		mComm = Comm.getInstance(context);
	}
	
	/**
	 * Lazily creates the shared instance. Only the context of the first call is used; later calls
	 * return the same object and ignore their argument.
	 */
	public static CommApp getInstance(Context context){
        if(mCommApp == null){
        	mCommApp = new CommApp(context);
        }
		return mCommApp;
	}
	
    /**
     * Passes the connection type and parameter string straight to Comm and returns its result
     * unchanged; the commands below go through the connection opened here.
     */
    public int OpenDevice(int mCommType, String mCommpm){ 	
    	return mComm.commOpenConnect(mCommType, mCommpm);
    }

    /**
     * Closes the Comm connection and returns Comm's result unchanged.
     */
    public int CloseDevice(){
    	return mComm.commCloseConnect();
    }

    /**
     * Reports Comm's own connection state without sending a frame.
     */
    public boolean IsConnect(){
    	return mComm.commIsConnect();
    }
    
    /**
     * Sends command 1 with no payload and, on status 0, copies MODULE_DEVINFO_LEN bytes of the
     * reply into DeviceInfo, which must be at least that long. The status is mapped: -1 to -1034,
     * -2 to -1032, -3 to -1070, -4 to -1064, and anything else to -1001.
     */
    public int GetInfo(byte[] DeviceInfo) {
        int result = 0;
        int ret = 0;
        // commands without data carry their precomputed checksum at index 12
        byte[] CmdBuf = new byte[14];
        // Bytes 122 and 116 open every frame; index 2 and the status and length fields stay zero
        // in a request without data.
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 1;
        // The checksum is 1 because the sum runs over indexes 2 to 11, and the only nonzero byte
        // there is the code 1 at index 3. Index 13, the high byte, stays 0.
        CmdBuf[12] = 1;
        // A reply is 12 header bytes, then the data, then 2 checksum bytes, so 14 is added to the
        // expected data length.
        byte[] RspBuf = new byte[14 + FPHWInfoData.MODULE_DEVINFO_LEN];
        
        // Transport failures return before the status is read, so DeviceInfo is left untouched.
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        
        // Status word of the reply; 0 means success and small negative values name the module's
        // error.
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        // Data is copied only on success, so on failure the caller's array keeps its old contents.
        if (ret == 0) {
            FPutil.memcpy(DeviceInfo, 0, RspBuf, 12, FPHWInfoData.MODULE_DEVINFO_LEN);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1070;
        }
        else if (ret == -4) {
            result = -1064;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetInfo end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Sends command 2 and, on status 0, copies MODULE_SN_LEN bytes of serial number from reply
     * index 12 into DeviceSN. Its status mapping is the same as GetInfo's.
     */
    public int GetSN(byte[] DeviceSN) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;

        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 2;
        // The checksum equals the code 2, which is the only nonzero byte in the summed range 2 to
        // 11.
        CmdBuf[12] = 2;
        byte[] RspBuf = new byte[14 + FPHWInfoData.MODULE_SN_LEN];
       
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            FPutil.memcpy(DeviceSN, 0, RspBuf, 12, FPHWInfoData.MODULE_SN_LEN);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1070;
        }
        else if (ret == -4) {
            result = -1064;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetSN end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Writes a serial number of MODULE_SN_LEN bytes to the module with command 3. This is the
     * first command shown that carries a payload, so the frame length and checksum are computed
     * rather than written by hand. Its status mapping matches GetInfo's.
     */
    public int SetSN(byte[] DeviceSN) {
        // Frame size is 12 header bytes, the serial number, and 2 checksum bytes.
        byte[] CmdBuf = new byte[14+FPHWInfoData.MODULE_SN_LEN];
        
        // The header is built in its own 12-byte array and then copied over the start of CmdBuf.
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 3;
        // Data length field; a single byte here, so the length is read from index 8 upwards with
        // the low byte first.
        Cmd[8] = FPHWInfoData.MODULE_SN_LEN;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        // Copies CmdBuf.length-14, which is MODULE_SN_LEN bytes, from DeviceSN into the data area
        // at index 12; DeviceSN must hold at least that many.
        FPutil.memcpy(CmdBuf, 12, DeviceSN, 0, CmdBuf.length-14);

        // The checksum is a plain byte sum held in a short, so it wraps modulo 65536; only its two
        // bytes are sent.
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	// The sum skips the two opening bytes 122 and 116 and stops before the two checksum slots
    	// at the end.
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			// Java bytes are signed, so negative values are lifted by 0x100 to count as unsigned.
			// For example, the byte -5 adds 251.
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        // The two bytes are placed in the order used by the hand-written checksums of the
        // data-less frames, whose low byte sits at cmd_len-2.
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        // The reply is a bare 14-byte frame with no data, so only the status matters here.
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            FPutil.memcpy(DeviceSN, 0, RspBuf, 12, RspBuf.length-14);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1070;
        }
        else if (ret == -4) {
            result = -1064;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "SetSN end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Reads the module's session settings with command 4 into pSession. Statuses other than 0, -1
     * and -2 all become -1001.
     */
    public int GetSession(FPSessionInfo pSession) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        int TempIndex = 0;
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 4;
        CmdBuf[12] = 4;
        // The reply data is 9 bytes: a 4-byte baud rate followed by five single-byte settings.
        byte[] RspBuf = new byte[14 + 9];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

       
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            // Layout on success: baud rate at 12 to 15, then the security level at 16, auto learn
            // at 17, duplicate check at 18, and the two image thresholds at 19 and 20.
            TempIndex = 12;
            // The same 4-byte reader used for status decodes the baud rate, matching the byte
            // order SetSession writes.
            pSession.BaudRate = FPutil.unsigned4BytesToInt(RspBuf, TempIndex);
            TempIndex = TempIndex + 4;
            pSession.SecurityLevel = RspBuf[TempIndex];
            TempIndex++;
            pSession.AutoLearn = RspBuf[TempIndex];
            TempIndex++;
            pSession.DupCheck = RspBuf[TempIndex];
            TempIndex++;
            pSession.FingerImg_Var_Thr = RspBuf[TempIndex];
            TempIndex++;
            pSession.FingerImg_Percent_Thr = RspBuf[TempIndex];
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetSession end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Sends the five session settings and the baud rate with command 5; the same 9-byte layout
     * that GetSession reads. Statuses -3 to -6 map to -1071 to -1074 in order.
     */
    public int SetSession(FPSessionInfo Session) {
        byte[] CmdBuf = new byte[14+9];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 5;
        Cmd[8] = 9;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        // The baud rate is narrowed to int before encoding; the log line prints both values so a
        // loss in the cast can be seen.
        int BaudRate  = (int)Session.BaudRate;
               
        FPLogUtil.d(TAG, "Session.BaudRate:"+Session.BaudRate+" BaudRate:"+BaudRate);
        byte[] br = FPutil.intToByteArray(BaudRate);   
        
        // The bytes from intToByteArray are written in reverse order, the same layout every
        // integer field in these frames uses.
        CmdBuf[12] = br[3];
        CmdBuf[13] = br[2];
        CmdBuf[14] = br[1];
        CmdBuf[15] = br[0];
      
        // Each setting is sent as one raw byte, in the order GetSession reads them back from index
        // 16.
        CmdBuf[16] = Session.SecurityLevel;
        CmdBuf[17] = Session.AutoLearn;
        CmdBuf[18] = Session.DupCheck;
        CmdBuf[19] = Session.FingerImg_Var_Thr;
        CmdBuf[20] = Session.FingerImg_Percent_Thr;
        
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            // Only session writes report these four statuses; WriteProductSession uses the same
            // table.
            result = -1071;
        }
        else if (ret == -4) {
            result = -1072;
        }
        else if (ret == -5) {
            result = -1073;
        }
        else if (ret == -6) {
            result = -1074;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "SetSession end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Sends sensor register values with command 7 and a payload of MODULE_SENSOR_REG_LEN bytes.
     * Only -1 and -2 get specific codes; every other nonzero status becomes -1001.
     */
    public int ConfigSensor(byte[] reg) {
        byte[] CmdBuf = new byte[14+FPHWInfoData.MODULE_SENSOR_REG_LEN];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 7;
        Cmd[8] = FPHWInfoData.MODULE_SENSOR_REG_LEN;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        // The copy length is reg.length, not the payload length. A shorter reg leaves the rest of
        // the data area zero, and a longer one would have to fit in front of the checksum slots.
        FPutil.memcpy(CmdBuf, 12, reg, 0, reg.length);
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "ConfigSensor end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Reads sensor information with command 6 and, on status 0, copies the reply data into
     * pSensorInfo. Here the fallback for an unknown status is -1, not -1001.
     */
    public int GetSensorInfo(byte[] pSensorInfo) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 6;
        CmdBuf[12] = 6;
        // 14 frame bytes plus 34 data bytes, so 34 bytes are copied from index 12 and pSensorInfo
        // must hold at least 34.
        byte[] RspBuf = new byte[14 + 32 +2];
  
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            FPutil.memcpy(pSensorInfo, 0, RspBuf, 12, RspBuf.length-14);
            pSensorInfo[0] = RspBuf[12];
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            // This fallback code -1 differs from the -1001 most commands use.
            result = -1;
        }
        
        FPLogUtil.d(TAG, "GetSensorInfo end resultresult="+result+" ret:"+ret);
        return result;
    }
    
    /**
     * Sends the same command 6 as GetSensorInfo but keeps only the first data byte as the sensor
     * type.
     */
    public int GetSensorType(int[] SensorType) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 6;
        CmdBuf[12] = 6;
        byte[] RspBuf = new byte[14 + 32 +2];
  
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            // The byte is sign-extended when stored in the int array, so a type byte above 127
            // comes out negative.
            SensorType[0] = RspBuf[12];
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1;
        }
        
        FPLogUtil.d(TAG, "GetSensorType end result="+result+" ret:"+ret);
        return result;
    }

    /**
     * Asks the module to capture an image with command 8 and maps the status. Both -3 and -256
     * become -1050; other unknown statuses become -1001.
     */
    public int GrabCheck() {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 8;
        CmdBuf[12] = 8;
        byte[] RspBuf = new byte[14];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            FPLogUtil.d(TAG, "GrabCheck  failed resultresult=" + result);
            return result;
    	}
        // Logs the whole 14-byte reply in hex before the status is decoded, which helps when the
        // status is not one of the mapped values.
        FPLogUtil.d(TAG, "GrabCheck  success resultresult="+result + " data:" + FPutil.byte2HexString(RspBuf, 0, 14));

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        
        FPLogUtil.d(TAG, "GrabCheck RspBuf ret="+ret);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3 || ret == -256) {
            result = -1050;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GrabCheck end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Capture command 9. Unlike GrabCheck, it maps only -1 and -2, and every other nonzero status
     * becomes -1.
     */
    public int GrabNoCheck() {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 9;
        CmdBuf[12] = 9;
        byte[] RspBuf = new byte[14];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1;
        }
        
        FPLogUtil.d(TAG, "GrabNoCheck end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Reads part of an image with command 16. The 8-byte payload gives offset and length, and on
     * status 0 the reply's length data bytes are copied into ImgBuf. For example, offset 0 and
     * length 1024 ask for a 1038-byte reply.
     */
    public int Up360x256Img(int offset, int length, byte[] ImgBuf) {
		FPLogUtil.d(TAG, "Up360x256Img offset="+offset + " length=" + length);

        byte[] CmdBuf = new byte[14+8];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        // UpImg sends the same code 16 without a payload; this variant adds offset and length.
        Cmd[3] = 16;
        Cmd[8] = 8;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        // Sized from the caller's length, so ImgBuf must hold at least length bytes; the copy
        // below moves RspBuf.length-14, which equals length.
        byte[] RspBuf = new byte[14+length];
        int result = 0;
        int ret = 0;

        byte[] offsetby = new byte[4];
        offsetby = FPutil.intToByteArray(offset);
        // The offset occupies data bytes 12 to 15, in the reversed intToByteArray order used for
        // every integer field.
        CmdBuf[12] = offsetby[3];
        CmdBuf[13] = offsetby[2];
        CmdBuf[14] = offsetby[1];
        CmdBuf[15] = offsetby[0];
        
        byte[] lengthby = new byte[4];
        lengthby = FPutil.intToByteArray(length);
        // The length follows at 16 to 19, in the same order.
        CmdBuf[16] = lengthby[3];
        CmdBuf[17] = lengthby[2];
        CmdBuf[18] = lengthby[1];
        CmdBuf[19] = lengthby[0];
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
        	FPutil.memcpy(ImgBuf, 0, RspBuf, 12, RspBuf.length-14);
        	FPLogUtil.d(TAG, " memcpy 2 result= " + result);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            // A status of -3 here, and in the other image uploads, maps to -1049.
            result = -1049;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "Up360x256Img end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 32 with no payload. InitKey sends the same code with a 61-byte payload.
     */
    public int CalibrateGrab() {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 32;
        // The precomputed checksum is the code itself, 32, since no other byte in the summed range
        // is set.
        CmdBuf[12] = 32;
        byte[] RspBuf = new byte[14];
   
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1049;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "CalibrateGrab end result="+result+" ret:"+ret);
        return result;
    }

    /**
     * Fetches a calibration image with command 33, whose data is one sixteenth of EX_YW_WITCH
     * times EX_YW_HEIGHT bytes. It is copied into ImgBuf on status 0. GetKeySN sends the same
     * 14-byte frame with code 33.
     */
    public int CalibrateUpImg(byte[] ImgBuf) {
        byte[] CmdBuf = new byte[14];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 33;
        CmdBuf[12] = 33;
        // The buffer has a fixed capacity of 64386 bytes, while the receive length passed below is
        // the computed RspBugSize, so only that many bytes are expected.
        byte[] RspBuf = new byte[64386];
     
        int result = 0;
        int ret = 0;
        
        // Integer division truncates. For example, a width times height of 25600 gives 1600 data
        // bytes and a 1614-byte reply.
        int Calibrate_IMG_Size = FPHWInfoData.EX_YW_WITCH * FPHWInfoData.EX_YW_HEIGHT /16;
       
        int RspBugSize = Calibrate_IMG_Size + 14;
     
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBugSize);
        if (result != 0) {
            return result;
    	}
       
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
        	// Copies RspBugSize-14 bytes, the computed image size, so ImgBuf must hold at least
        	// that many.
        	FPutil.memcpy(ImgBuf, 0, RspBuf, 12, RspBugSize-14);
        	FPLogUtil.d(TAG, " memcpy 2 result= " + result);
        }

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1049;
        }
        else {
            result = -1001;
        }

        FPLogUtil.d(TAG, "CalibrateUpImg end result="+result+" ret:"+ret);
        return result;
    }

    /**
     * Uploads a full image of EX_YW_WITCH times EX_YW_HEIGHT bytes with command 16 and no payload,
     * copying it into ImgBuf on status 0.
     */
    public int UpImg(byte[] ImgBuf) {
        byte[] CmdBuf = new byte[14];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 16;
        CmdBuf[12] = 16;
        // Fixed capacity of 64386 bytes, so the image size plus 14 must not exceed it; the image
        // itself is at most 64372 bytes.
        byte[] RspBuf = new byte[64386];
        int result = 0;
        int ret = 0;
        
        int RspBugSize = FPHWInfoData.EX_YW_WITCH * FPHWInfoData.EX_YW_HEIGHT + 14;
      
        // The computed size, not the array length, is passed as the expected reply length.
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBugSize);
        if (result != 0) {
            return result;
    	}
       
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
        	FPutil.memcpy(ImgBuf, 0, RspBuf, 12, RspBugSize-14);
        	FPLogUtil.d(TAG, " memcpy 2 result= " + result);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1049;
        }
        else {
            result = -1001;
        }

        FPLogUtil.d(TAG, "UpImg end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Sends command 11 with the single byte CharNbr as payload. Statuses -3 and -4 map to -1056
     * and -1049.
     */
    public int GenerateChar(byte CharNbr) {
        byte[] CmdBuf = new byte[14+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 11;
        Cmd[8] = 1;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        byte[] ch = new byte[1];
        ch[0] = CharNbr;
        
        // Copies CmdBuf.length-14, exactly 1 byte, from the one-element array into index 12.
        FPutil.memcpy(CmdBuf, 12, ch, 0, CmdBuf.length-14);

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1049;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GenerateChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 12 with a 2-byte payload of CharNbr and Count. Statuses -3, -4 and -5 map to -1056,
     * -1055 and -1052.
     */
    public int MergeChar(byte CharNbr, byte Count) {
        byte[] CmdBuf = new byte[14+2];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 12;
        Cmd[8] = 2;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        // Both arguments are sent as raw single bytes at 12 and 13, right before the checksum
        // slots at 14 and 15.
        CmdBuf[12] = CharNbr;
        CmdBuf[13] = Count;
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1055;
        }
        else if (ret == -5) {
            result = -1052;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "MergeChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 13 with a 5-byte payload: CharNbr, then a 4-byte slot number. It has the longest
     * status table here, with -3 to -8 each mapped to its own code.
     */
    public int StoreChar(byte CharNbr, int SlotNbr) {
        byte[] CmdBuf = new byte[14+5];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 13;
        Cmd[8] = 5;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        byte[] Slot = new byte[4];
        
        // CharNbr goes first at index 12, so the slot integer starts at the odd offset 13.
        CmdBuf[12] = CharNbr;      
        // The slot occupies 13 to 16 in the reversed intToByteArray order; the checksum then sits
        // at 17 and 18 of the 19-byte frame.
        Slot = FPutil.intToByteArray(SlotNbr);
        CmdBuf[13] = Slot[3];
        CmdBuf[14] = Slot[2];
        CmdBuf[15] = Slot[1];
        CmdBuf[16] = Slot[0];       
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1044;
        }
        else if (ret == -5) {
            result = -1057;
        }
        else if (ret == -6) {
            result = -1045;
        }
        else if (ret == -7) {
            result = -1054;
        }
        else if (ret == -8) {
            result = -1081;
        }

        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "StoreChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 21 with no payload. On status 0 it returns the count from reply index 12 in
     * pFingerNumber[0], and copies a fixed 400-byte array from index 16 into FingerArray, which
     * must hold at least 400 bytes.
     */
    public int ListFinger(int[] pFingerNumber, byte[] FingerArray) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
       
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 21;
        CmdBuf[12] = 21;
        // Reply data is a 4-byte count followed by 400 bytes.
        byte[] RspBuf = new byte[14+400 +4];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            // The count is read separately from the array, so only the first part of the 400 bytes
            // may be meaningful for a given count.
            pFingerNumber[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
            FPutil.memcpy(FingerArray, 0, RspBuf, 12+4, 400);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "ListFinger end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 22 with no payload. On status 0 it stores the 4-byte ID from reply index 12 in
     * pFingerID[0]. Status -3 maps to -1048.
     */
    public int GetNextEmptyID(int[] pFingerID) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 22;
        CmdBuf[12] = 22;

        byte[] RspBuf = new byte[14+4];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            pFingerID[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1048;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetNextEmptyID end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 14 with a 9-byte payload: CharNbr at 12, the start ID at 13 to 16, and the end ID at
     * 17 to 20. On status 0 the matched ID from reply index 12 is stored in pFingerID[0].
     */
    public int SearchChar(byte CharNbr, int StartID, int EndId, int[] pFingerID) {
        byte[] CmdBuf = new byte[14+9];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 14;
        Cmd[8] = 9;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14 + 4];
        int result = 0;
        int ret = 0;
        
        CmdBuf[12] = CharNbr;
        
        byte[] Start = new byte[4];
        // Both range bounds use the reversed intToByteArray order of the other integer fields.
        Start = FPutil.intToByteArray(StartID);
        CmdBuf[13] = Start[3];
        CmdBuf[14] = Start[2];
        CmdBuf[15] = Start[1];
        CmdBuf[16] = Start[0];
        
        byte[] End = new byte[4];
        End = FPutil.intToByteArray(EndId);
        CmdBuf[17] = End[3];
        CmdBuf[18] = End[2];
        CmdBuf[19] = End[1];
        CmdBuf[20] = End[0];
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        // Logged before the exchange, so a hang inside commSendReceice can be told apart from a
        // failed reply.
        FPLogUtil.d(TAG, "SearchChar ..mComm.commSendReceice\n");
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            // Only written on status 0; on a failed search the caller's value is left as it was.
            pFingerID[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
        }
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1047;
        }
        else if (ret == -5) {
            result = -1057;
        }
        else if (ret == -6) {
            result = -1046;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "SearchChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 23 with the 4-byte finger ID as payload; no reply data is read. Statuses -3, -4 and
     * -5 map to -1044, -1076 and -1058.
     */
    public int CheckID(int FingerID) {
        byte[] CmdBuf = new byte[14+4];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 23;
        Cmd[8] = 4;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        byte[] Finger = new byte[4];
        // The ID fills indexes 12 to 15 in reversed byte order; the checksum follows at 16 and 17
        // of the 18-byte frame.
        Finger = FPutil.intToByteArray(FingerID);
        CmdBuf[12] = Finger[3];
        CmdBuf[13] = Finger[2];
        CmdBuf[14] = Finger[1];
        CmdBuf[15] = Finger[0];
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1044;
        }
        else if (ret == -4) {
            result = -1076;
        }
        else if (ret == -5) {
            result = -1058;
        }
        else {
            result = -1001;
        }

        FPLogUtil.d(TAG, "CheckID end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 24 with the same 4-byte ID payload as CheckID. Only -3 gets a code of its own,
     * -1044, besides the common -1 and -2.
     */
    public int DeleteID(int FingerID) {
        byte[] CmdBuf = new byte[14+4];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 24;
        Cmd[8] = 4;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        byte[] Finger = new byte[4];
        Finger = FPutil.intToByteArray(FingerID);
        CmdBuf[12] = Finger[3];
        CmdBuf[13] = Finger[2];
        CmdBuf[14] = Finger[1];
        CmdBuf[15] = Finger[0];
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1044;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "DeleteID end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 25 with no payload. On status 0 it stores the 4-byte count from reply index 12 in
     * pRemoveNumber[0]. Statuses -3 and -4 map to -1059 and -1060.
     */
    public int RemoveAll(int[] pRemoveNumber) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 25;
        CmdBuf[12] = 25;


        byte[] RspBuf = new byte[14+4];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            pRemoveNumber[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
        }
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1059;
        }
        else if (ret == -4) {
            result = -1060;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "RemoveAll end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 18 with the same payload layout as StoreChar: CharNbr at 12 and the slot at 13 to
     * 16. Its own status table runs from -3 to -7.
     */
    public int LoadChar(byte CharNbr, int SlotNbr) {
        byte[] CmdBuf = new byte[14+5];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 18;
        Cmd[8] = 5;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[12] = CharNbr;
        
        byte[] Slot = new byte[4];

        Slot = FPutil.intToByteArray(SlotNbr);
        CmdBuf[13] = Slot[3];
        CmdBuf[14] = Slot[2];
        CmdBuf[15] = Slot[1];
        CmdBuf[16] = Slot[0];

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1044;
        }
        else if (ret == -5) {
            result = -1077;
        }
        else if (ret == -6) {
            result = -1043;
        }
        else if (ret == -7) {
            result = -1078;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "LoadChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 15 with two single-byte payload entries. Statuses -3 and -4 both map to -1056, and
     * -5 maps to -1046.
     */
    public int MatchChar(byte CharNbr1, byte CharNbr2) {
        byte[] CmdBuf = new byte[14+2];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 15;
        Cmd[8] = 2;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        CmdBuf[12] = CharNbr1;
        CmdBuf[13] = CharNbr2;

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            // Two raw statuses share this code, so a caller cannot tell them apart from the
            // result.
            result = -1056;
        }
        else if (ret == -4) {
            result = -1056;
        }
        else if (ret == -5) {
            result = -1046;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "MatchChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 19 with CharNbr as a 1-byte payload. On status 0 it copies TEMPLATESIZE bytes from
     * reply index 12 into pCharBuf, which must be at least that long.
     */
    public int UpChar(byte CharNbr, byte[] pCharBuf) {
        byte[] CmdBuf = new byte[14+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 19;
        Cmd[8] = 1;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        // The reply buffer is sized as the template plus the 14 frame bytes.
        byte[] RspBuf = new byte[14+FPHWInfoData.TEMPLATESIZE];
        int result = 0;
        int ret = 0;
       
        CmdBuf[12] = CharNbr;
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}


        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        
        if (ret == 0) {
            FPutil.memcpy(pCharBuf, 0, RspBuf, 12, FPHWInfoData.TEMPLATESIZE);
        }

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else if (ret == -4) {
            result = -1057;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "UpChar end resultresult="+result+" ret:"+ret);
        return result;
    }

    /**
     * Command 20 sends CharNbr followed by a TEMPLATESIZE-byte template from CharBuf. Only -3 has
     * its own code, -1056.
     */
    public int DownChar(byte CharNbr, byte[] CharBuf) {
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 20;
        // The length field is written as two bytes, low byte first: 55 plus 2 times 256 gives 567,
        // which is 581 minus the 14 frame bytes.
        Cmd[8] = 55;
        Cmd[9] = 2;
 
    	// The fixed frame size must agree with the hand-written length above and with 1 plus
    	// TEMPLATESIZE payload bytes.
    	byte[] CmdBuf = new byte[581];
    	
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
    
        CmdBuf[12] = CharNbr;
 
        // The template starts right after CharNbr at index 13 and must end before the checksum
        // slots at 579 and 580.
        FPutil.memcpy(CmdBuf, 12+1, CharBuf, 0, FPHWInfoData.TEMPLATESIZE);
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
      
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
 
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1056;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "DownChar end result="+result);
        return result;
    }

    /**
     * Sends a full image of EX_YW_WITCH times EX_YW_HEIGHT bytes to the module with command 17,
     * inside a frame whose length is computed at run time.
     */
    public int DownImg(byte[] img) {
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 17;
        // These preset length bytes read as 116 plus 251 times 256, or 64372, which is the data
        // capacity of the 64386-byte buffer. They are overwritten below by the computed image
        // size.
        Cmd[8] = 116;
        Cmd[9] = -5;

        // Only CmdBufSize bytes of this buffer are sent, so the image plus 14 must fit in 64386
        // bytes.
        byte[] CmdBuf = new byte[64386];

        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        
        short crc = 0;
        // The index is an int here because frame lengths can pass 32767, where a short counter
        // would overflow before reaching the end.
        int i;
        int CmdBufSize = FPHWInfoData.EX_YW_WITCH * FPHWInfoData.EX_YW_HEIGHT + 14;
        // Offset of the checksum; it sits right after the image, not at the end of the 64386-byte
        // array.
        int cmdlen = CmdBufSize-2;

        int IMGSize = CmdBufSize-14;
        byte[] sizeby = FPutil.intToByteArray(IMGSize);
        // Replaces the preset length with the actual image size, in reversed intToByteArray order.
        CmdBuf[8] = sizeby[3];
        CmdBuf[9] = sizeby[2];
        CmdBuf[10] = sizeby[1];
        CmdBuf[11] = sizeby[0];
       
        // img must hold at least IMGSize bytes.
        FPutil.memcpy(CmdBuf, 12, img, 0, IMGSize);
        
    	int tmp = 0;
    	for(i=2; i<cmdlen;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
    	byte[] crcby = FPutil.shortToByteArray(crc);
        // Same two-byte placement as the other frames, written relative to cmdlen because the
        // array is longer than the frame.
        CmdBuf[cmdlen+1] = crcby[0];
        CmdBuf[cmdlen] = crcby[1];
               
        // CmdBufSize, not CmdBuf.length, limits how many bytes are sent.
        result = mComm.commSendReceice(CmdBuf, CmdBufSize, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
     
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1001;
        }

        FPLogUtil.d(TAG, "DownImg end result="+result);
        return result;
    }
    
    
    /**
     * Sends the same 9-byte session payload and status table as SetSession, but with command 29.
     * Its closing log line uses the SetSession label.
     */
    public int WriteProductSession(FPSessionInfo Session) {
        byte[] CmdBuf = new byte[14+9];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 29;
        Cmd[8] = 9;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        int BaudRate  = (int)Session.BaudRate;
               
        FPLogUtil.d(TAG, "Session.BaudRate:"+Session.BaudRate+" BaudRate:"+BaudRate);
        byte[] br = FPutil.intToByteArray(BaudRate);   
        
        CmdBuf[12] = br[3];
        CmdBuf[13] = br[2];
        CmdBuf[14] = br[1];
        CmdBuf[15] = br[0];
      
        CmdBuf[16] = Session.SecurityLevel;
        CmdBuf[17] = Session.AutoLearn;
        CmdBuf[18] = Session.DupCheck;
        CmdBuf[19] = Session.FingerImg_Var_Thr;
        CmdBuf[20] = Session.FingerImg_Percent_Thr;
        
        
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else if (ret == -3) {
            result = -1071;
        }
        else if (ret == -4) {
            result = -1072;
        }
        else if (ret == -5) {
            result = -1073;
        }
        else if (ret == -6) {
            result = -1074;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "SetSession end resultresult="+result+" ret:"+ret);
        return result;
    }

    
    /**
     * Command 35 with no payload. Status -2 maps to -1, unlike the -1032 most commands return for
     * it.
     */
    public int FingerDetect() {
        byte[] CmdBuf = new byte[14];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 35;
        CmdBuf[12] = 35;
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "FingerDetect end result="+result+" ret=" + ret);
        return result;
    }

    /**
     * Command 36 with no payload; DeInitKey sends the same 14-byte frame. Only -1 and -2 have
     * specific codes.
     */
    public int FingerCalibrate() {
        byte[] CmdBuf = new byte[14];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 36;
        CmdBuf[12] = 36;
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        
        if (ret == 0) {
            result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1032;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "FingerCalibrate end result="+result + " ret=" + ret);
        return result;
    }

    
    
    /**
     * Command 37 sends a 4-byte finger ID and, on status 0, hands the reply, starting at index 12,
     * to mFingerData.setPtData. Its status table maps -2 to -1043, which differs from most other
     * commands.
     */
    public int GetFingerData(int mFPID, PtData mFingerData) {

        // 12 header bytes, 4 ID bytes, and 2 checksum bytes. Here the length field is written as a
        // full 4-byte integer instead of a single byte.
        byte[] CmdBuf = new byte[18];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 37;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
        // 114 bytes is a 100-byte data area plus the 14 frame bytes. Java already zero-fills new
        // arrays, so the loop below leaves the values unchanged.
        byte[] RspBuf = new byte[114];
        for (int i=0; i<RspBuf.length; i++){
        	RspBuf[i]=0;
        }
        int result = 0;
        int ret = 0;
       
       
        short crc = 0;
        short i;	
        int dataSize = 4;
	    byte[] by = FPutil.intToByteArray(dataSize);
	    CmdBuf[8] = by[3];
	    CmdBuf[9] = by[2];
	    CmdBuf[10] = by[1];
	    CmdBuf[11] = by[0];
        
        by = FPutil.intToByteArray(mFPID);
	    CmdBuf[12] = by[3];
	    CmdBuf[13] = by[2];
	    CmdBuf[14] = by[1];
	    CmdBuf[15] = by[0];
        
	    int cmdlen = CmdBuf.length;
        int tmp = 0;
    	// The loop runs up to cmdlen, which includes the two checksum slots, but those are still
    	// zero at this point, so the sum matches the usual range.
    	for(i=2; i<cmdlen;i++) 
		{
			tmp = CmdBuf[i];
			if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmdlen-1] = crcby[0];
        CmdBuf[cmdlen-2] = crcby[1];
	    
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}

        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {	
            // setPtData receives the whole buffer and the data offset, so PtData decides how many
            // of the 100 bytes it reads.
            mFingerData.setPtData(RspBuf, 12);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1043;
        }
        else if (ret == -3) {
            result = -1075;
        }
        else if (ret == -4) {
            result = -1077;
        }
        else if (ret == -5) {
            result = -1059;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetFingerData end result="+result + " ret=" + ret);
        return result;
    }

    
    /**
     * Command 38 writes the data of mFingerData for ID mFPID. The payload is 104 bytes: the ID, a
     * 2-byte length, then up to that many data bytes, with unused bytes left zero.
     */
    public int SetFingerData(int mFPID, PtData mFingerData) {

    	// 12 header bytes, 104 payload bytes, and 2 checksum bytes at 116 and 117.
    	byte[] CmdBuf = new byte[118];
        for (int i=0; i<CmdBuf.length; i++){
        	CmdBuf[i]=0;
        }
        
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 38;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }

        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;

        short crc = 0;
        short i;
        // Declared payload length of 104, the 4-byte ID plus a 100-byte data area, regardless of
        // mFingerData.Length.
        int dataSize = 100+4;
        byte[] by = FPutil.intToByteArray(dataSize);
	    CmdBuf[8] = by[3];
	    CmdBuf[9] = by[2];
	    CmdBuf[10] = by[1];
	    CmdBuf[11] = by[0];
        
        by = FPutil.intToByteArray(mFPID);
	    CmdBuf[12] = by[3];
	    CmdBuf[13] = by[2];
	    CmdBuf[14] = by[1];
	    CmdBuf[15] = by[0];
        
        // Length must not exceed 98 for the data to end before the checksum slots at index 116;
        // mFingerData.Data must hold at least Length bytes.
        short Datalength = mFingerData.Length;
        by = FPutil.shortToByteArray(Datalength);
        // The 2-byte length is stored in reversed shortToByteArray order, like the integer fields.
        CmdBuf[16] = by[1];
        CmdBuf[17] = by[0];
        for(i=0;i<Datalength; i++) {
        	CmdBuf[i+18] = mFingerData.Data[i];
        }
        int cmdlen = CmdBuf.length;
        int tmp = 0;
        // Sums up to cmdlen, including the checksum slots, which are normally still zero here and
        // so add nothing.
        for(i=2; i<cmdlen;i++) 
	    {
		   tmp = CmdBuf[i];
		   if(tmp < 0) {
			crc+=(0x100+tmp);
         }else {
           crc+=tmp;
         }
	    }
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmdlen-1] = crcby[0];
        CmdBuf[cmdlen-2] = crcby[1];
	    
        
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {	
            result = 0;
        }    
        else if(ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            result = -1043;
        }
        else if (ret == -3) {
            result = -1077;
        }
        else if (ret == -4) {
            result = -1060;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "SetFingerData end result="+result + " ret=" + ret);
        return result;

    }
    
    /**
     * Command 39 with no payload returns up to FingerNumber 104-byte records. Each record is
     * parsed into a new PTFingerListItem and appended to mFingerListItems, which is not cleared
     * first.
     */
    public int ListAllFingersEx(int FingerNumber, List<PTFingerListItem> mFingerListItems) {
        byte[] CmdBuf = new byte[14];
        int result = 0;
        int ret = 0;
       
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 39;
        CmdBuf[12] = 39;
        
        // each finger record takes 104 bytes
        int dataLen = FingerNumber * 104 + 4 + 14;
        // The buffer size bounds how many records can be parsed, whatever count the module
        // reports.
        byte[] RspBuf = new byte[dataLen];

        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        int i = 0;
        // Records start at 16, after the 4 bytes from index 12, which hold the reported count.
        int offset = 16;
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
        	// The length field is reused only for logging; the buffer size has already been fixed.
        	dataLen = FPutil.unsigned2BytesToShort(RspBuf, 8);
            int num = FPutil.unsigned2BytesToShort(RspBuf, 12);
            FPLogUtil.d(TAG, "num =" + num + " FingerNumber=" + FingerNumber + " dataLen=" + dataLen);
        	PTFingerListItem mFingerListItem = null;
        	// Stops at the reported count or at the first record that would run past the buffer.
        	// For example, with FingerNumber 3 the buffer holds 330 bytes, so records start at 16,
        	// 120 and 224, and a fourth at 328 would need 432 bytes.
        	for (i = 0; i < num && offset + 104 <= RspBuf.length; i++){
        		mFingerListItem = new PTFingerListItem();
        		mFingerListItem.setPtFingerItemFormat(RspBuf, offset);
        		
        		mFingerListItems.add(mFingerListItem);
        		
        		offset += 104;
        	}
        	result = 0;
        }
        else if (ret == -1) {
            result = -1034;
        }
        else if (ret == -2) {
            // In this command -2 and -3 map to -1077 and -1059, not the -1032 used by most
            // commands.
            result = -1077;
        }
        else if (ret == -3) {
            result = -1059;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "ListAllFingersEx end result="+result + " ret=" + ret);
        return result;
    }
    
    /**
     * Command 32 with a 61-byte payload of key serial, seed and step; no reply data is read. Only
     * -1 has its own code, which is passed through as -1.
     */
    public int  InitKey (byte[] strKeySN, byte[] strKeySeed, int KeyStep) {
    	// 75 bytes: 12 header, 61 data at indexes 12 to 72, and the checksum at 73 and 74.
    	byte[] CmdBuf = new byte[13+60+2];
    	byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 32;
        Cmd[8] = 61;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
        // strKeySN must hold at least 16 bytes; they fill 12 to 27.
        FPutil.memcpy(CmdBuf, 12, strKeySN, 0, 16);
        // strKeySeed must hold at least 41 bytes; they fill 28 to 68.
        FPutil.memcpy(CmdBuf, 28, strKeySeed, 0, 41);
        
        byte[] Step = FPutil.intToByteArray(KeyStep);
        // Unlike the other integer fields, the step is copied in intToByteArray's own order, not
        // reversed.
        FPutil.memcpy(CmdBuf, 69, Step, 0, 4);
    
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "InitKey end result=" + result);
        return result;
		
	} 
	
    /**
     * Command 33 in a 14-byte frame, the same bytes CalibrateUpImg sends. On status 0, 16 bytes
     * from reply index 12 go to strKeySN.
     */
    public int GetKeySN (byte[] strKeySN) {
        byte[] CmdBuf = new byte[13+1];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 33;
        CmdBuf[12] = 33;
        
        byte[] RspBuf = new byte[14+16];
        
        int result = 0;
        int ret = 0;	
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
        	FPutil.memcpy(strKeySN, 0, RspBuf, 12, 16);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        
        FPLogUtil.d(TAG, "GetKeySN end result=" + result);
        return result;
		
	}
	
    /**
     * Command 34 with the 1-byte selector 0x01 as payload. On status 0, 9 bytes from reply index
     * 12 go to Password1.
     */
    public int GetPasswordOne (byte[] Password1) {
    	byte[] CmdBuf = new byte[15];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 34;
        // The length byte at index 8 falls inside the summed range, so it counts toward the
        // checksum.
        CmdBuf[8] = 1;
        CmdBuf[12] = 0x01;
        // Precomputed checksum: the code 34, plus the length byte 1, plus the selector 1, gives
        // 36. Index 14 keeps the high byte 0.
        CmdBuf[13] = 36;
        
        byte[] RspBuf = new byte[14+9];
        int result = 0;	
        int ret = 0;
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
        	FPutil.memcpy(Password1, 0, RspBuf, 12, 9);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetPasswordOne end result=" + result);
        return result;
	}	
	
    /**
     * Same command 34 with selector 0x02. On status 0 it returns two 9-byte values, from reply
     * indexes 12 and 21.
     */
    public int GetPasswordTwo ( byte[] Password1, byte[] Password2) { 
    
        byte[] CmdBuf = new byte[15];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 34;
        CmdBuf[8] = 1;
        CmdBuf[12] = 0x02;
        // Checksum: 34 plus the length byte 1 plus the selector 2 gives 37.
        CmdBuf[13] = 37;
	    
        byte[] RspBuf = new byte[14+9+9];
        int result = 0;	
        int ret = 0;
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
    	    // Both arrays must hold at least 9 bytes; the second value starts at 12 plus 9.
    	    FPutil.memcpy(Password1, 0, RspBuf, 12, 9);
            FPutil.memcpy(Password2, 0, RspBuf, 12+9, 9);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetPasswordtwo end result=" + result);
        return result;
		
	}

    /**
     * Command 36 with no payload, the same frame FingerCalibrate sends; only -1 and other statuses
     * are told apart.
     */
    public int DeInitKey() {
    	           
	    byte[] CmdBuf = new byte[13+1];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 36;
        CmdBuf[12] = 36;
        
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;	    
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {
            return result;
    	}
	    ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "DeInitKey end result=" + result);
        return result;
	}
	
    /**
     * Command 37 sends a finger ID and a 62-byte user record. GetFingerData uses the same code
     * with only a 4-byte payload.
     */
    public int SetUsrName (int FingerID, byte[] Usrinfo) {
	    // 80 bytes: 12 header, 66 data (a 4-byte ID at 12 to 15 and 62 info bytes at 16 to 77),
	    // and the checksum at 78 and 79.
	    byte[] CmdBuf = new byte[14+4+62];
	    byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 37;
        Cmd[8] = 66;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
	    byte[] Finger = FPutil.intToByteArray(FingerID);
	    CmdBuf[12] = Finger[3];
	    CmdBuf[13] = Finger[2];
	    CmdBuf[14] = Finger[1];
	    CmdBuf[15] = Finger[0];
        
        // Copies exactly 62 bytes, so Usrinfo must be at least that long.
        FPutil.memcpy(CmdBuf, 16, Usrinfo, 0, 62);
    	
	    short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
			crc+=(0x100+tmp);
		}else {
			crc+=tmp;
		}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "SetUsrId end result=" + result);
        return result;
		
	}
	
    /**
     * Command 38 with the 4-byte ID as payload. On status 0, 62 bytes of user info from reply
     * index 12 go to Usrinfo.
     */
    public int GetUsrName (int FingerID, byte[] Usrinfo) {
	    // 18 bytes: 12 header, 4 ID, and 2 checksum, the same size as the GetFingerData request.
	    byte[] CmdBuf = new byte[13+4+1];
	    byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 38;
        Cmd[8] = 4;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
        byte[] Finger = FPutil.intToByteArray(FingerID);
	    CmdBuf[12] = Finger[3];
	    CmdBuf[13] = Finger[2];
	    CmdBuf[14] = Finger[1];
	    CmdBuf[15] = Finger[0];
    
	    short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14+62];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
        	FPutil.memcpy(Usrinfo, 0, RspBuf, 12, 62);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetUsrId end result=" + result);
        return result;
	}
	
    /**
     * Command 50 sends the current local date and time as 7 bytes. ModifyPWD uses code 50 with a
     * 6-byte payload.
     */
    public int SetTime() {
        // 21 bytes: 12 header, 7 data at 12 to 18, and the checksum at 19 and 20.
        byte[] CmdBuf = new byte[13+7+1];             
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 50;
        Cmd[8] = 7;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
        // Calendar.getInstance uses the default time zone and locale, so the module receives local
        // time.
        Calendar c= Calendar.getInstance();
        
	    int mYear = c.get(Calendar.YEAR);
	    byte[] buff = FPutil.intToByteArray(mYear);
        // Only the two low bytes of the year are sent, low byte first.
        CmdBuf[12] = buff[3];
        CmdBuf[13] = buff[2];
	
	    // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
	    int mMonth = c.get(Calendar.MONTH)+1;
	    buff = FPutil.intToByteArray(mMonth);
	    // The month, day, hour, minute and second each fit one byte, so only the low byte of each
	    // is kept.
	    CmdBuf[14] = buff[3];
	
	    int mDay = c.get(Calendar.DAY_OF_MONTH);
	    buff = FPutil.intToByteArray(mDay);
	    CmdBuf[15] = buff[3];
	
	    // HOUR_OF_DAY gives 0 to 23, not a 12-hour value.
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    buff = FPutil.intToByteArray(hour);
        CmdBuf[16] = buff[3];
	
	    int minute = c.get(Calendar.MINUTE);
	    buff = FPutil.intToByteArray(minute);
        CmdBuf[17] = buff[3];
	
	    int second = c.get(Calendar.SECOND);
	    buff = FPutil.intToByteArray(second);
        CmdBuf[18] = buff[3];

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetUsrId end result=" + result);
        return result;
		
	} 
	
    /**
     * Command 51 with no payload; ModifyCancel sends the same frame. On status 0 it fills tm with
     * year, month, day, hour, minute, second and weekday from the reply.
     */
    public int GetTime( TM tm) {
    	byte[] CmdBuf = new byte[13+1];
        // The header is built in a 14-byte array that already holds checksum 51 at index 12, then
        // copied over the whole frame.
        byte[] Cmd = new byte[14];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 51;
        Cmd[12] = 51;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
       
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	// Recomputes the checksum over indexes 2 to 11; the sum is again the code 51, written over
    	// the preset bytes.
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14+10];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) { 
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
	        // The year comes from the 2 bytes at 12; the single-byte fields follow from 15 to 20.
	        int year = tm.year = FPutil.unsigned2BytesToShort(RspBuf, 12);
	        // Single bytes are sign-extended into the int fields; the date and time values are
	        // small enough to stay positive.
	        int month = tm.month = RspBuf[12+3];
	        int day = tm.day = RspBuf[12+4];
	        int hour = tm.hour = RspBuf[12+5];
	        int minute = tm.minute = RspBuf[12+6];
	        int second = tm.second = RspBuf[12+7];
	        int week = tm.week = RspBuf[12+8];
	        FPLogUtil.d(TAG,  "year:"+year+" month:"+month+" day:"+day+" week:"+week+" hour:"+hour+" minute:"+minute+" second"+second );
	        
	        result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetUsrId end result=" + result);
        return result;
		
	}

    /**
     * Command 52 with no payload. On status 0 it stores the 4-byte log count from reply index 12
     * in pLogCnt[0]. As in GetTime, the checksum is recomputed and again equals the code.
     */
    public int GetLogCnt (int[] pLogCnt) {
        byte[] CmdBuf = new byte[13+1];
	    byte[] Cmd = new byte[14];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 52;
        Cmd[12] = 52;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        byte[] RspBuf = new byte[14+4];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) { 
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
	      pLogCnt[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
          result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetLogCnt end result=" + result);
        return result;
		
	}

    /**
     * Command 53 asks for LogNumber records starting at LogOffset. On status 0 it copies LogNumber
     * times 64 bytes into pLogBuf, which must be at least that long.
     */
    public int GetLog (byte[] pLogBuf, int LogOffset, int LogNumber) {	
	    // 22 bytes: 12 header, the offset at 12 to 15, the count at 16 to 19, and the checksum at
	    // 20 and 21.
	    byte[] CmdBuf = new byte[13+5+4];
	    byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 53;
        Cmd[8] = 8;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }

	    // Offset and count both use the reversed intToByteArray order.
	    byte[] Offset = FPutil.intToByteArray(LogOffset);
	    CmdBuf[12] = Offset[3];
	    CmdBuf[13] = Offset[2];
	    CmdBuf[14] = Offset[1];
	    CmdBuf[15] = Offset[0];
	
	    byte[] Number = FPutil.intToByteArray(LogNumber);
	    CmdBuf[16] = Number[3];
	    CmdBuf[17] = Number[2];
	    CmdBuf[18] = Number[1];
        CmdBuf[19] = Number[0];
		
	    short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
        // each log record takes 64 bytes
        byte[] RspBuf = new byte[14+LogNumber*64];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {  
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
             // For example, LogNumber 10 means a 654-byte reply and 640 copied bytes; LogNumber 0
             // expects a bare 14-byte frame and copies nothing.
             FPutil.memcpy(pLogBuf, 0, RspBuf, 12, LogNumber*64);
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "GetLog end result=" + result);
        return result;
	}
	
    /**
     * Package-private, unlike the other commands. It sends command 54 with no payload and maps
     * only -1 separately.
     */
    int ClearLog() {
	    byte[] CmdBuf = new byte[13+1];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 54;
        CmdBuf[12] = 54;
        
        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {  
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "ClearLog end result=" + result);
        return result;
		
	}

    /**
     * Command 30 with a 12-byte payload of old and new password; no reply data is read.
     */
    public int ChangePassword(byte[] OldPassword, byte[] NewPassword) {
    	
        // 26 bytes: 12 header, 12 data, and 2 checksum.
        byte[] CmdBuf = new byte[13+12+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 30;
        Cmd[8] = 12;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }

        // The old password is copied first at 12; its own length decides the count, so it is
        // expected to fill indexes 12 to 17.
        FPutil.memcpy(CmdBuf, 12, OldPassword, 0, OldPassword.length);
        // The new password is copied second at 18, so anything in the old one beyond 6 bytes is
        // overwritten, and the new one must end before the checksum at 24.
        FPutil.memcpy(CmdBuf, 18, NewPassword, 0, NewPassword.length);
	
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

        byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
        result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "ChangePassword end result=" + result);
        return result;
	}

    /**
     * Command 31 with a 6-byte password payload in a 20-byte frame. The copy length is
     * Password.length, so a shorter password leaves zero bytes up to index 17.
     */
    public int VerifyPassword(byte [] Password) {      
    	
	    byte[] CmdBuf = new byte[13+6+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 31;
        Cmd[8] = 6;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }

	    FPutil.memcpy(CmdBuf, 12, Password, 0, Password.length);	
	
        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];

	    byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
	    if (result != 0) {  
            return result;
    	}
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);

        if (ret == 0) {
            result = 0;
        }    
        else if(ret == -1) {
            result = -1;
        }
        else {
            result = -1001;
        }
        FPLogUtil.d(TAG, "VerifyPassword end result=" + result);
        return result;
		
	}

    /**
     * Command 39 with a 62-byte user name payload. On status 0 it stores the 4-byte finger ID from
     * reply index 12 in finger[0]. ListAllFingersEx sends code 39 with no payload.
     */
    public int  FindUsrFPID (byte[] UsrName, int[] finger) {   	
    	
        // 76 bytes: 12 header, 62 name bytes at 12 to 73, and the checksum at 74 and 75. UsrName
        // must not be longer than 62 bytes.
        byte[] CmdBuf = new byte[13+62+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 39;
        Cmd[8] = 62;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
        
        FPutil.memcpy(CmdBuf, 12, UsrName, 0, UsrName.length);		

        short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
	    byte[] RspBuf = new byte[14+4];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
	    
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
         finger[0] = FPutil.unsigned4BytesToInt(RspBuf, 12);
         result = 0;
        }    
        else if(ret == -1) {
         result = -1;
        }
        else {
         result = -1001;
        }
        FPLogUtil.d(TAG, "FindUsrFPID end result=" + result);
        return result;
	}
	 
	/**
	 * Command 51 with no payload, the same 14-byte frame GetTime sends, but no reply data is read.
	 */
	public int  ModifyCancel(){
		
		byte[] CmdBuf = new byte[13+1];
        CmdBuf[0] = 122;
        CmdBuf[1] = 116;
        CmdBuf[3] = 51;
        // The checksum at index 12 is the code 51, the only nonzero byte in the summed range.
        CmdBuf[12] = 51;
	    
	    byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
	    
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
         result = 0;
        }    
        else if(ret == -1) {
         result = -1;
        }
        else {
         result = -1001;
        }
        FPLogUtil.d(TAG, "ModifyCancel end result=" + result);
        return result;			

		
	}
	
	/**
	 * Command 50 with a 6-byte password payload in a 20-byte frame; pwd's own length sets the copy
	 * count.
	 */
	public int  ModifyPWD(byte[] pwd){
		
		byte[] CmdBuf = new byte[13+6+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 50;
        Cmd[8] = 6;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
		
		FPutil.memcpy(CmdBuf, 12, pwd, 0, pwd.length);
		
		
		short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
	    byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
	    
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
         result = 0;
        }    
        else if(ret == -1) {
         result = -1;
        }
        else {
         result = -1001;
        }
        FPLogUtil.d(TAG, "ModifyPWD end result=" + result);
        return result;			

		
	}	
	
	/**
	 * Command 48 with the same 6-byte password layout as ModifyPWD.
	 */
	public int  VerifyPWD(byte[] pwd){
		
		byte[] CmdBuf = new byte[13+6+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 48;
        Cmd[8] = 6;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
		
		FPutil.memcpy(CmdBuf, 12, pwd, 0, pwd.length);
		
		
		short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
	    byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
	    
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
         result = 0;
        }    
        else if(ret == -1) {
         result = -1;
        }
        else {
         result = -1001;
        }
        FPLogUtil.d(TAG, "VerifyPWD end result=" + result);
        return result;
			
	}

	/**
	 * Command 49 with the same 6-byte password layout. Like the other password commands, it maps
	 * only -1 separately and every other failure to -1001.
	 */
	public int  PWDUnLock (byte[] pwd){
		
		byte[] CmdBuf = new byte[13+6+1];
        byte[] Cmd = new byte[12];
        Cmd[0] = 122;
        Cmd[1] = 116;
        Cmd[3] = 49;
        Cmd[8] = 6;
        for (int i=0; i<Cmd.length; i++) {
        	CmdBuf[i] = Cmd[i];
        }
		
		FPutil.memcpy(CmdBuf, 12, pwd, 0, pwd.length);
		
		
		short crc = 0;
        short i;
        int cmd_len = CmdBuf.length;
        int tmp = 0;
    	for(i=2; i<cmd_len-2;i++) {
    		tmp = CmdBuf[i];
    		if(tmp < 0) {
				crc+=(0x100+tmp);
			}else {
				crc+=tmp;
			}
		}
        byte[] crcby = FPutil.shortToByteArray(crc);
        CmdBuf[cmd_len-1] = crcby[0];
        CmdBuf[cmd_len-2] = crcby[1];
	    
	    byte[] RspBuf = new byte[14];
        int result = 0;
        int ret = 0;
	    result = mComm.commSendReceice(CmdBuf, CmdBuf.length, RspBuf, RspBuf.length);
        if (result != 0) {  
            return result;
    	}
	    
        ret = FPutil.unsigned4BytesToInt(RspBuf, 4);
        if (ret == 0) {
         result = 0;
        }    
        else if(ret == -1) {
         result = -1;
        }
        else {
         result = -1001;
        }
        FPLogUtil.d(TAG, "PWDUnLock end result=" + result);
        return result;		
	
	}
	
}
