/*
 * Holds the fixed numbers the fingerprint layer shares: sensor type codes with each sensor's pixel
 * width and height, the communication type codes that Comm.commOpenConnect compares against,
 * buffer and record sizes, timeouts and USB endpoint direction bytes. The three sensor lookups
 * switch on the same type codes and fall back to 0 for any code they do not list. For every listed
 * type, the size lookup equals the product of the width and height lookups. The only state is the
 * non-final EX_* fields, which any caller can reassign at run time.
 */
package com.android.fpcomm;

/**
 * 软件常量
 * 
 */
public class FPHWInfoData {	
	
	public static final int DEVICE_FM_VERSION_SG = 1;
	public static final int DEVICE_FM_VERSION_LI = 2;

	public static final String DEVICE_YW_NAME = "YW_FPM_REAL_ASENSOR";
	public static final String DEVICE_NAME = "YW_FPM_YW606_YW0192";
	/**
	 * Not final, so the firmware version starts as DEVICE_FM_VERSION_SG (1) and any later
	 * assignment changes it for every reader; EX_YW_WITCH and EX_YW_HEIGHT are likewise mutable
	 * and start at the same 242 by 266 as WIDTH_BUFFER and HEIGHT_BUFFER.
	 */
	public static int EX_FM_VERSION = DEVICE_FM_VERSION_SG;
	public static int EX_YW_WITCH = 242;
	public static int EX_YW_HEIGHT = 266;

	public static final int PT_MAX_FINGER_DATA_LENGTH = 96;	
	/**
	 * MAX_RECORD_COUNT and MAXFPTATOL are separate constants that are both 1200, so changing one
	 * does not move the other.
	 */
	public static final int MAX_RECORD_COUNT = 1200;
	public static final int FPID_NOTE_SIZE = 100;	
	public static final int MODULE_SN_LEN = 16;
	public static final int MODULE_DEVINFO_LEN = 64;
	public static final int MODULE_SENSOR_REG_LEN = 32;
	
	public static final int FingerImg_Percent_Thr = 60;		// 取指阈值，大于取0的百分比
	public static final int MAXFPTATOL = 1200;				//Maximum number of the fp database.
	public static final int FPARRAY  = 400;					//Search range dimension.
	public static final int INITINDEX = 1;					//User ID initial value.
	
	/*================ Sensor Information begin ================*/
	// Sensor type
	public static final int SENSOR_TYPE_NONE 					= 0;		// no define sensor
	/**
	 * Codes 8 and 12 to 19 have no constant here; like any other unlisted code, they give a width,
	 * height and size of 0 from the lookups below.
	 */
	public static final int SENSOR_TYPE_YW0192 					= 1;		// 192*192 sensor
	public static final int SENSOR_TYPE_NB 						= 2;		// 180*256 NB sensor
	public static final int SENSOR_TYPE_FPC1011 				= 3;		// 152*200 FPC1011 strip sensor
	public static final int SENSOR_TYPE_SLIDE 					= 4;		// 184*315 slide sensor
	public static final int SENSOR_TYPE_YW176 					= 5;		// 176*176 sensor
	public static final int SENSOR_TYPE_YW120 					= 6;		// 120*120 sensor
	public static final int SENSOR_TYPE_FPC1020 				= 7;		// 192*192 FPC1020 circle sensor
	public static final int SENSOR_TYPE_YW208 					= 9;		// 208*288 IDS sensor
	public static final int SENSOR_TYPE_YW360 					= 10;		// 256*360 swipe sensor
	public static final int SENSOR_TYPE_YW160 					= 11;		// 160*160 swipe sensor
	public static final int SENSOR_TYPE_IW_120_vt_240 			= 20;		// 120*120 sensor
	
	// 192*192
	public static final int YW0192_WIDTH						= 192;		
	public static final int YW0192_HEIGHT						= 192;
	// 180*256
	public static final int NB_WIDTH							= 180;		
	public static final int NB_HEIGHT							= 256;
	// 152*200
	public static final int FPC1011_WIDTH						= 152;
	public static final int FPC1011_HEIGHT						= 200;
	// 184*315 SLIDE sensor
	public static final int SLIDE_WIDTH						    = 184;
	public static final int SLIDE_HEIGHT						= 315;
	// 176*176
	public static final int YW176_WIDTH						    = 176;
	public static final int YW176_HEIGHT						= 176;
	// 120*120
	public static final int YW120_WIDTH						    = 120;
	public static final int YW120_HEIGHT						= 120;
	// 192*192
	public static final int FPC1020_WIDTH						= 192;
	public static final int FPC1020_HEIGHT						= 192;
	// 208*288
	public static final int YW208_WIDTH						    = 208;
	public static final int YW208_HEIGHT						= 288;
	// 256*360
	public static final int YW360_WIDTH						    = 256;
	public static final int YW360_HEIGHT						= 360;
	// 160*160
	public static final int YW160_WIDTH						    = 160;
	public static final int YW160_HEIGHT						= 160;
	// 120*120
	public static final int IW_120_vt_240_WIDTH					= 120;
	public static final int IW_120_vt_240_HEIGHT				= 120;
	
	/**
	 * Returns the pixel count of one image as width times height, for example SENSOR_TYPE_NB gives
	 * 180 * 256 = 46080 and SENSOR_TYPE_IW_120_vt_240 gives 120 * 120 = 14400; SENSOR_TYPE_NONE
	 * and unlisted codes return 0, so a buffer sized from it would be empty.
	 */
	public static int getSensorImgSize(int SensorType) {
		int imgSize = 0;

		switch (SensorType) { // 根据不同的 sensor type 返回 对应的图像尺寸
		
		case SENSOR_TYPE_YW0192:    
			imgSize = YW0192_WIDTH * YW0192_HEIGHT;
			break;
			
		case SENSOR_TYPE_NB:
			imgSize = NB_WIDTH * NB_HEIGHT;
			break;
			
		case SENSOR_TYPE_FPC1011:
			imgSize = FPC1011_WIDTH * FPC1011_HEIGHT;
			break;
			
		case SENSOR_TYPE_SLIDE:
			imgSize = SLIDE_WIDTH * SLIDE_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW176:
			imgSize = YW176_WIDTH * YW176_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW120:
			imgSize = YW120_WIDTH * YW120_HEIGHT;
			break;
			
		case SENSOR_TYPE_FPC1020:
			imgSize = FPC1020_WIDTH * FPC1020_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW208:
			imgSize = YW208_WIDTH * YW208_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW360:
			imgSize = YW360_WIDTH * YW360_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW160:
			imgSize = YW160_WIDTH * YW160_HEIGHT;
			break;	
			
		case SENSOR_TYPE_IW_120_vt_240:
			imgSize = IW_120_vt_240_WIDTH * IW_120_vt_240_HEIGHT;
			break;
			
		case SENSOR_TYPE_NONE:
		default:
			break;
		}

		return imgSize;
	}
	
	/**
	 * Returns only the width for the same codes, for example 184 for SENSOR_TYPE_SLIDE, and 0 for
	 * unlisted codes.
	 */
	public static int getSensorImgWidth(int SensorType) {
		int imgWidth = 0;

		switch (SensorType) { // 根据不同的 sensor type 返回 对应的图像尺寸
		
		case SENSOR_TYPE_YW0192:
			imgWidth = YW0192_WIDTH;
			break;

		case SENSOR_TYPE_NB:
			imgWidth = NB_WIDTH;
			break;

		case SENSOR_TYPE_FPC1011:
			imgWidth = FPC1011_WIDTH;
			break;

		case SENSOR_TYPE_SLIDE:
			imgWidth = SLIDE_WIDTH;
			break;

		case SENSOR_TYPE_YW176:
			imgWidth = YW176_WIDTH;
			break;
			
		case SENSOR_TYPE_YW120:
			imgWidth = YW120_WIDTH;
			break;
			
		case SENSOR_TYPE_FPC1020:
			imgWidth = FPC1020_WIDTH;
			break;
			
		case SENSOR_TYPE_YW208:
			imgWidth = YW208_WIDTH;
			break;
			
		case SENSOR_TYPE_YW360:
			imgWidth = YW360_WIDTH;
			break;
			
		case SENSOR_TYPE_YW160:
			imgWidth = YW160_WIDTH;
			break;
			
		case SENSOR_TYPE_IW_120_vt_240:
			imgWidth = IW_120_vt_240_WIDTH;
			break;

		case SENSOR_TYPE_NONE:
		default:
			break;
		}

		return imgWidth;
	}
	
	/**
	 * Returns only the height, for example 315 for SENSOR_TYPE_SLIDE and 288 for
	 * SENSOR_TYPE_YW208, with 0 for unlisted codes; a new sensor has to be added to all three
	 * switches or its size will disagree with width times height.
	 */
	public static int getSensorImgHeight(int SensorType) {
		int imgHeight = 0;

		switch (SensorType) { // 根据不同的 sensor type 返回 对应的图像尺寸
		
		case SENSOR_TYPE_YW0192:
			imgHeight = YW0192_HEIGHT;
			break;

		case SENSOR_TYPE_NB:
			imgHeight = NB_HEIGHT;
			break;

		case SENSOR_TYPE_FPC1011:
			imgHeight = FPC1011_HEIGHT;
			break;

		case SENSOR_TYPE_SLIDE:
			imgHeight = SLIDE_HEIGHT;
			break;

		case SENSOR_TYPE_YW176:
			imgHeight = YW176_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW120:
			imgHeight = YW120_HEIGHT;
			break;
			
		case SENSOR_TYPE_FPC1020:
			imgHeight = FPC1020_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW208:
			imgHeight = YW208_HEIGHT;
			break;
			
		case SENSOR_TYPE_YW360:
			imgHeight = YW360_HEIGHT;
			break;	
			
		case SENSOR_TYPE_YW160:
			imgHeight = YW160_HEIGHT;
			break;
			
		case SENSOR_TYPE_IW_120_vt_240:
			imgHeight = IW_120_vt_240_HEIGHT;
			break;

		case SENSOR_TYPE_NONE:
		default:
			break;
		}

		return imgHeight;
	}
	/*================ Sensor Information end ================*/
	///////////////////////////////////////////////////////
	
	
	
	/*================ Communication	begin ================*/
	//Communication type
	public static final int COMM_USB 		= 0;
	/**
	 * Values 0 to 4 are the commType codes Comm.commOpenConnect tests; COMM_UART (1) has no branch
	 * there, so opening with it returns -1004 without selecting any transport.
	 */
	public static final int COMM_UART 		= 1;
	public static final int COMM_BLUETOOTH 	= 2;
	public static final int COMM_USB_HID 	= 3;
	public static final int COMM_BLUETOOTH_BLE 	= 4;
	
	/*================ Communication	end ================*/	///////////////////////////////////////////////////////
	
	public static final int IMGBUFFERSIZE = (SENSOR_TYPE_FPC1011 == 1)?48400:64372;

	/**
	 * These conditions compare the constant SENSOR_TYPE_FPC1011 (3) with 1, which is always false,
	 * so IMGBUFFERSIZE is 64372, WIDTH_BUFFER is 242 and HEIGHT_BUFFER is 266; since 242 * 266 =
	 * 64372, the buffer holds one value per pixel of a 242 by 266 image.
	 */
	public static final int WIDTH_BUFFER = (SENSOR_TYPE_FPC1011 == 1) ? 184 : 242;
	public static final int HEIGHT_BUFFER = (SENSOR_TYPE_FPC1011 == 1) ? 315 : 266;

	public static final int TEMPLATESIZE = 566;
	public static final int SN_LEN = 16;
    public static final int PWD_LEN = 6;	
	

	public static final int      IOCTRL_CDB_LEN           	= 16;
	
	
	/*================ Timeout Information	begin ================*/	
	public static final int USB_CONTROL_TIMEOUT 	=	2500;
	public static final int OPEN_TRANSFER_TIMEOUT =  8000;
	public static final int USB_BULK_TIMEOUT 	=	5000;
	public static final int USB_INT_TIMEOUT  	=	5000;
	public static final int UART_TIMEOUT		 =	90000; 
	public static final int BLUETOOTH_TIMEOUT	 =  8000;
	
	public static final int GRAB_IMG_TIMEOUT = 90000;	
	
	/*================ Timeout Information	end ================*/
	
		
	/*================ other Information ================*/
	// Usb endpoint in: 1 0000000 out: 0 0000000
	public static final byte USB_ENDPOINT_IN  			= (byte)(1 << 7);
	/**
	 * USB_ENDPOINT_IN sets bit 7 (1 << 7 = 0x80, which is -128 as a signed Java byte), the USB
	 * direction bit for device-to-host endpoints; USB_ENDPOINT_OUT leaves that bit clear for
	 * host-to-device.
	 */
	public static final byte USB_ENDPOINT_OUT 			= 0;
	
	public static final int RETRY_MAX = 5; // 重试最大次数
	
	public static final byte LUN = 0;
	
}
