/*
 * Wraps a fingerprint device reached through CommApp and turns its single commands into guarded
 * operations and multi-step flows: capture, enrollment, verification, user-name records and log
 * reading. Each public method first checks the static ISOPEN flag, which PTOpen sets and PTClose
 * clears, and returns -1038 when it is false. Otherwise it calls CommApp and returns that status
 * code, with 0 as success. Long flows poll GrabCheck in loops that watch the static ISCANCEL flag
 * and a tick-count deadline, and report progress to the registered OnFPGuiCallbackListener as
 * numeric step values. Templates sit in numbered device buffers that later calls merge, match,
 * search, store or upload.
 */
package com.android.fpcomm;

import android.content.Context;

import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.fingersdk.process.FPSessionInfo;

import java.util.List;

public class FPCommApp {

	private static final String TAG = FPCommApp.class.getSimpleName();

	/**
	 * Holds the instance that getInstance hands out. The constructor is public, so other instances
	 * can exist, but ISOPEN and ISCANCEL are static and shared by all of them.
	 */
	private static FPCommApp mApp = null;

	private Context context = null;

	/**
	 * Every device command in this class goes through this object.
	 */
	private CommApp mCommApp = null;

	/**
	 * Each capture flow sets this to false on entry, and PTClose or PTCancel(true) sets it to
	 * true. The polling loops test it on every pass, and a flow that sees it raised returns -1080.
	 */
	private static boolean ISCANCEL = false;
	/**
	 * Gates every public operation. While it is false they return -1038, or false for PTIsConnect,
	 * without touching the device.
	 */
	private static boolean ISOPEN = false;
	
	/**
	 * Receives every progress report from the capture flows. There is no null check before the
	 * calls, so setOnFPCallbackListener must run before any method that reports a step.
	 */
	private OnFPGuiCallbackListener mGuiCallbackListener;
	
	public void setOnFPCallbackListener(OnFPGuiCallbackListener mGuiCallbackListener) {
		this.mGuiCallbackListener=mGuiCallbackListener;
	}
	
	public FPCommApp(Context context) {
		this.context = context;
		mCommApp = CommApp.getInstance(context);
	}

	/**
	 * Lazy singleton: the context passed on the first call is kept, and contexts passed later are
	 * ignored.
	 */
	public static FPCommApp getInstance(Context context) {
		if (mApp == null) {
			mApp = new FPCommApp(context);
		}
		return mApp;
	}

	/**
	 * Marks the wrapper open, then forwards the communication type and parameter string to
	 * OpenDevice and returns its status.
	 */
	public int PTOpen(int mCommType, String mCommpm) {
		ISOPEN = true;
		return mCommApp.OpenDevice(mCommType, mCommpm);
	}

	/**
	 * Also raises ISCANCEL, so a polling loop running at that moment leaves at its next check.
	 */
	public int PTClose() {
		ISCANCEL = true;
		ISOPEN = false;
		return mCommApp.CloseDevice();
	}
	
	/**
	 * Asks the device only when PTOpen has been called since the last PTClose.
	 */
	public boolean PTIsConnect(){
		if(!ISOPEN)
			return false;
		return mCommApp.IsConnect();
	}

	/**
	 * Stops nothing by itself. It sets the flag that the grab, enroll, capture and detect loops
	 * read, and the next such flow clears it again on entry. Passing false lowers the flag.
	 */
	public int PTCancel(boolean iscancel) {
		if (!ISOPEN)
			return -1038;
		ISCANCEL = iscancel;
		FPLogUtil.d(TAG, "func PTClose ISCANCEL=" + ISCANCEL);
		return 0;
	}

	/**
	 * 采集指纹（不上传图像）
	 * 
	 * @param time
	 *            -1 为默认30秒超时，-2 为不超时，其他值为超时毫秒数
	 * @return 0 成功，-1038 设备未打开，-1041 超时，-1042 无效的超时参数，-1080 已取消
	 */
	public int PTGrabEx(long time) {
		FPLogUtil.d(TAG, "func PTGrab time " + time);
		if (!ISOPEN) {
			FPLogUtil.d(TAG, "func PTGrab ISOPEN != true " + ISOPEN);
			return -1038;
		} else {
			FPLogUtil.d(TAG, "func PTGrab ISOPEN == true " + ISOPEN);
		}
		// Each flow clears a leftover cancel before polling, so a PTCancel issued before the call
		// has no effect on it.
		ISCANCEL = false;
		long timeout = -1L;// 超时限制
		boolean bl = true;// 是否开启超时
		int result = 0; // 定义写入结果，默认成功
		long StartTime = 0;
		// isCheckIMG is fixed at 1 here, so this method takes the press-polling branch below.
		int isCheckIMG=1;
		// Maps time to a deadline: -1 gives 30000, -2 turns the deadline off, 0 or more is used as
		// is, and anything below -2 returns -1042. For example, time 5000 makes the loop return
		// -1041 on the first -1050 result seen after more than 5000 ticks.
		if (time < -2) {
			return -1042;
		} else if (time == -1) {
			timeout = 30 * 1000;
		} else if (time == -2) {
			bl = false;
		} else {
			timeout = time;
		}

		FPLogUtil.d(TAG, "func PTGrab bl=" + bl);
		if (isCheckIMG == 1) {
			StartTime = FPutil.getTickCount();
			// 取像前先校验是否有按压或其他问题
			while (!ISCANCEL) {
				// The listener gets step 3 before every poll, and then step 0 on success or step 2
				// on an error.
				mGuiCallbackListener.FPGuiCallback(0, 3, 0,null);
				FPLogUtil.d(TAG, "请放手指...\n");
				// 采集指纹
				result = mCommApp.GrabCheck();
				// Polling stops on 0. A -1050 result keeps polling and is the only result that
				// checks the deadline; any other code is returned at once.
				if (result == 0) {
					FPLogUtil.d(TAG, "采集成功 ");
					mGuiCallbackListener.FPGuiCallback(0, 0, 0,null); // 通知界面采集成功
					break;
				} else if (result == -1050) {
					if (bl) {
						if (FPutil.getTickCount() - StartTime > timeout) {
							FPLogUtil.d(TAG, "超时取消\n");
							return -1041;
						}
					}
				} else {
					FPLogUtil.d(TAG, "采集错误 result=" + result);// 采集出错
					mGuiCallbackListener.FPGuiCallback(0, 2, 0,null); // 通知界面采集出错
					return result;
				}
			}
		} else {
			mGuiCallbackListener.FPGuiCallback(0,3, 0,null);
			StartTime = FPutil.getTickCount();
			mCommApp.GrabNoCheck();
			long EndTime = FPutil.getTickCount();
			long GrabTime = EndTime - StartTime;
			FPLogUtil.d(TAG, "grab time = " + GrabTime);
			mGuiCallbackListener.FPGuiCallback(0,0, 0,null);
		}
		// A cancel ends the loop without setting result, so the flag decides between -1080 and the
		// last GrabCheck status.
		if (ISCANCEL)
			return -1080;
		else
			return result;
	}
	
	/**
	 * 采集指纹并上传图像
	 * 
	 * @param time
	 *            -1 为默认30秒超时，-2 为不超时，其他值为超时毫秒数
	 * @return 0 成功，-1038 设备未打开，-1041 超时，-1042 无效的超时参数，-1080 已取消
	 */
	public int PTGrab(byte[] ImgBuf,int isCheckIMG, long time) {
		FPLogUtil.d(TAG, "func PTGrab time " + time);
		if (!ISOPEN) {
			FPLogUtil.d(TAG, "func PTGrab ISOPEN != true " + ISOPEN);
			return -1038;
		} else {
			FPLogUtil.d(TAG, "func PTGrab ISOPEN == true " + ISOPEN);
		}
		ISCANCEL = false;
		long timeout = -1L;// 超时限制
		boolean bl = true;// 是否开启超时
		int result = 0; // 定义写入结果，默认成功
		long StartTime = 0;
		if (time < -2) {
			return -1042;
		} else if (time == -1) {
			timeout = 30 * 1000;
		} else if (time == -2) {
			bl = false;
		} else {
			timeout = time;
		}

		FPLogUtil.d(TAG, "func PTGrab bl=" + bl);
		// isCheckIMG 1 polls GrabCheck with the deadline, as PTGrabEx does. Any other value makes
		// one GrabNoCheck attempt with no deadline or cancel check and logs how many ticks it
		// took.
		if (isCheckIMG == 1) {
			StartTime = FPutil.getTickCount();
			// 取像前先校验是否有按压或其他问题
			while (!ISCANCEL) {
				mGuiCallbackListener.FPGuiCallback(0, 3, 0,null);
				FPLogUtil.d(TAG, "请放手指...\n");
				// 采集指纹
				result = mCommApp.GrabCheck();
				if (result == 0) {
					FPLogUtil.d(TAG, "采集成功 ");
					mGuiCallbackListener.FPGuiCallback(0, 0, 0,null); // 通知界面采集成功
					break;
				} else if (result == -1050) {
					if (bl) {
						if (FPutil.getTickCount() - StartTime > timeout) {
							FPLogUtil.d(TAG, "超时取消\n");
							return -1041;
						}
					}
				} else {
					FPLogUtil.d(TAG, "采集错误 result=" + result);// 采集出错
					mGuiCallbackListener.FPGuiCallback(0, 2, 0,null); // 通知界面采集出错
					return result;
				}
			}
		} else {
			mGuiCallbackListener.FPGuiCallback(0,3, 0,null);
			StartTime = FPutil.getTickCount();
			result = mCommApp.GrabNoCheck();
			long EndTime = FPutil.getTickCount();
			long GrabTime = EndTime - StartTime;
			FPLogUtil.d(TAG, "grab time = " + GrabTime);
			if (result != 0) {
				mGuiCallbackListener.FPGuiCallback(0, 2, 0,null); // 通知界面采集出错
				return result;
			}
			mGuiCallbackListener.FPGuiCallback(0,0, 0,null);
		}
		// The cancel check comes before the upload, so a cancelled capture never transfers an
		// image into ImgBuf.
		if (ISCANCEL)
			return -1080;
		FPLogUtil.d(TAG, "开始上传指纹图像 " + "\n");
		// UpImg writes into the caller's ImgBuf. Its size is not checked here against what CommApp
		// writes.
		result = mCommApp.UpImg(ImgBuf);
		if (result != 0) {
			FPLogUtil.d(TAG, "上传指纹图像失败 result=" + result);
			return result;
		}
		return result;
	}
	

	/**
	 * 采集图像并产生特征值到指定缓冲区
	 * 
	 * @param time
	 * @return
	 */
	private int GrabIMGProcess(long time, int index) {
		// Shared capture step of PTEnroll, PTVerify, PTVerifyAll and PTCapture. It polls for a
		// finger as PTGrabEx does, then builds a template in the device buffer given by index. It
		// neither clears ISCANCEL nor rejects a time below -2; every caller does both first, so a
		// time of -3 never reaches the else branch here.
		long timeout = -1L;// 超时限制
		boolean bl = true;// 是否开启超时
		int result = 0; // 定义写入结果，默认成功

		// 设置超时时间
		if (time == -1) {
			timeout = 30 * 1000;
		} else if (time == -2) {
			bl = false;
		} else {
			timeout = time;
		}
		long StartTime = FPutil.getTickCount();
		// 取像前先校验是否有按压或其他问题
		while (!ISCANCEL) {
			mGuiCallbackListener.FPGuiCallback(0,3, 0,null);
			FPLogUtil.d(TAG, "请放手指...\n");
			// 采集指纹
			result = mCommApp.GrabCheck();
			if (result == 0) {
				FPLogUtil.d(TAG, "采集成功 ");
				mGuiCallbackListener.FPGuiCallback(0, 0, 0,null); // 通知界面采集成功
				break;
			} else if (result == -1050) {
				if (bl) {
					if (FPutil.getTickCount() - StartTime > timeout) {
						FPLogUtil.d(TAG, "超时取消\n");
						return -1041;
					}
				}
			} else {
				FPLogUtil.d(TAG, "采集错误 result=" + result);// 采集出错
				mGuiCallbackListener.FPGuiCallback(0, 2, 0,null); // 通知界面采集出错
				return result;
			}
		}
		if (ISCANCEL)
			return -1080;
		// Step 8, then 12 or 13, brackets GenerateChar so the listener sees the template step
		// start and end. index is cast to a byte, and the callers pass 0, 1 or 2.
		mGuiCallbackListener.FPGuiCallback(0, 8, 0,null);
		result = mCommApp.GenerateChar((byte) index);
		if (result != 0) {
			FPLogUtil.d(TAG, "产生特征值失败 result=" + result);
			mGuiCallbackListener.FPGuiCallback(0,13, 0,null);
			return result;
		} else {
			mGuiCallbackListener.FPGuiCallback(0,12, 0,null);
			return result;
		}
	}

	/**
	 * 注册流程
	 * 
	 * @param SlotNbr
	 *            登记的指纹编号
	 * @param time
	 *            等待超时
	 * @return 0 成功，-1038 设备未打开，-1041 超时，-1042 无效的超时参数，-1044 编号无效，-1080 已取消
	 */
	public int PTEnroll(int SlotNbr, long time) {
		// Enrolls one finger into SlotNbr. Three presses become templates in buffers 0, 1 and 2,
		// MergeChar combines the three into buffer 0, and StoreChar writes buffer 0 to the slot.
		// The listener gets steps 4, 5 and 6 after each press, 7 while waiting for lift, 10 then
		// 11 or 13 around the merge, and 14 then 15 or 16 around the store. Any nonzero status
		// ends the flow and is returned unchanged.
		int result = 0;
		if (!ISOPEN)
			return -1038;
		ISCANCEL = false;

		// Slot numbers start at 1, so zero or a negative value gives -1044. No upper limit is
		// checked here.
		if (SlotNbr <= 0) {
			FPLogUtil.d(TAG, "指纹编号无效");
			return -1044;
		}
		// The timeout is validated once here because GrabIMGProcess does not check for values
		// below -2.
		if (time < -2) {
			return -1042;
		}

		// 采集图像
		for (int i = 0; i < 3; i++) {
			result = GrabIMGProcess(time, i);
			if (result != 0) {
				FPLogUtil.d(TAG, "采集错误 result=" + result);
				return result;
			}
			if (i == 0) {
				mGuiCallbackListener.FPGuiCallback(0,4, 0,null);
			} else if (i == 1) {
				mGuiCallbackListener.FPGuiCallback(0,5, 0,null);
			} else if (i == 2) {
				mGuiCallbackListener.FPGuiCallback(0,6, 0,null);
			}
			// 等待手指离开
			result = mCommApp.GrabCheck();
			if (result == 0 || result == -1050) {
				FPLogUtil.d(TAG, "请拿起手指\n");
				mGuiCallbackListener.FPGuiCallback(0, 7, 0,null);
				// Only -1050, an error or a cancel ends this wait; it has no timeout.
				while (!ISCANCEL) {
					result = mCommApp.GrabCheck();
					// A 0 is the same result that ended the press wait, so this empty branch keeps
					// polling until GrabCheck gives -1050.
					if (result == 0) {

					} else if (result == -1050) {
						break;
					} else {
						FPLogUtil.d(TAG, "采集错误 result=" + result);
						mGuiCallbackListener.FPGuiCallback(0, 2, 0,null);
						return result;
					}
				}
				if (ISCANCEL)
					return -1080;

			} else {
				FPLogUtil.d(TAG, "采集错误 result=" + result);
				mGuiCallbackListener.FPGuiCallback(0,
						2, 0,null);
				return result;
			}
		}
		mGuiCallbackListener.FPGuiCallback(0, 10, 0,null);
		// Runs only after all three lift waits, so each template comes from a separate press.
		result = mCommApp.MergeChar((byte) 0, (byte) 3);
		if (result != 0) {
			FPLogUtil.d(TAG, "合成特征值失败 result=" + result);
			mGuiCallbackListener.FPGuiCallback(0,13, 0,null);
			return result;
		}

		else {
			mGuiCallbackListener.FPGuiCallback(0,
					11, 0,null);
		}
		mGuiCallbackListener.FPGuiCallback(0,14, 0,null);
		// At this point buffer 0 holds the merged template. No check is made here for an existing
		// template under SlotNbr.
		result = mCommApp.StoreChar((byte) 0, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "存储特征值失败 result=" + result);
			mGuiCallbackListener.FPGuiCallback(0,16, 0,null);
			return result;
		} else {
			mGuiCallbackListener.FPGuiCallback(0,15, 0,null);
		}
		FPLogUtil.d(TAG, "录入成功");
		return result;
	}

	/**
	 * 验证特征值
	 * 
	 * @param SlotNbr
	 * @param time
	 * @return
	 */
	public int PTVerify(int SlotNbr, long time) {
		// Verifies a live finger against one stored slot. The press is turned into a template in
		// buffer 0, the slot is loaded into buffer 1, and MatchChar compares the two.
		if (!ISOPEN)
			return -1038;
		ISCANCEL = false;

		if (time < -2) {
			return -1042;
		}

		if (SlotNbr <= 0) {
			FPLogUtil.d(TAG, "无效的指纹ID " + "\n");
			return -1044;
		}

		int result = 0;

		// 采集图像
		result = GrabIMGProcess(time, 0);
		if (result != 0) {
			FPLogUtil.d(TAG, "采集错误 result=" + result);
			return result;
		}

		// 加载指纹特征值，并进行指纹验证
		result = mCommApp.LoadChar((byte) 1, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "加载特征值失败 result=" + result);
			return result;

		}
		result = mCommApp.MatchChar((byte) 0, (byte) 1);
		if (result != 0) {
			// -1046 is only logged apart from other match errors. Both are returned unchanged, so
			// the caller tells a mismatch from an error by the code.
			if (result == -1046) {
				FPLogUtil.d(TAG, "指纹特征值不匹配 result=" + result);
			}

			else {
				FPLogUtil.d(TAG, "指纹匹配过程有错误 result=" + result);
			}
			return result;
		} else {
			FPLogUtil.d(TAG, "特征值匹配成功");
		}
		return result;
	}

	/**
	 * 遍历比对
	 * 
	 * @param SlotNbr
	 * @param time
	 * @return
	 */
	public int PTVerifyAll(int[] SlotNbr, long time) {
		// Identifies a live finger by searching every slot from 1 to
		// FPHWInfoData.MAX_RECORD_COUNT. On success SlotNbr[0] holds the matched ID, so the array
		// needs at least one element.
		if (!ISOPEN)
			return -1038;
		ISCANCEL = false;

		if (time < -2) {
			return -1042;
		}

		int result = 0;
		// 采集图像
		result = GrabIMGProcess(time, 0);

		if (result != 0) {
			FPLogUtil.d(TAG, "采集错误\n");
			return result;
		}
		FPLogUtil.d(TAG, "采集成功 " + " result=" + result);

		result = mCommApp.SearchChar((byte) 0, 1, FPHWInfoData.MAX_RECORD_COUNT,
				SlotNbr);
		if (result != 0) {
			if (result == -1046) {
				FPLogUtil.d(TAG, "找不到匹配的指纹 result=" + result);
			}

			else {
				FPLogUtil.d(TAG, "指纹验证过程有错误 result=" + result);
			}
			return result;
		} else {
			FPLogUtil.d(TAG, "指纹验证成功，匹配的指纹ID是" + SlotNbr[0]);
		}
		return result;
	}

	/**
	 * 特征值比对
	 * 
	 * @param CharBuf1
	 * @param CharBuf2
	 * @return
	 */
	public int PTMatch(byte[] CharBuf1, byte[] CharBuf2) {
		// Compares two caller-supplied templates without a finger. They are downloaded into
		// buffers 0 and 1, replacing any captured content there, and matched in the device. If the
		// first download fails, the method returns before the second is sent.
		if (!ISOPEN)
			return -1038;
		int result = 0;
		ISCANCEL = false;
		byte CharNbr = 0;
		result = mCommApp.DownChar(CharNbr, CharBuf1);
		if (result != 0) {
			FPLogUtil.d(TAG, "下传特征值失败！result=" + result);
			return result;
		}

		CharNbr = 1;
		result = mCommApp.DownChar(CharNbr, CharBuf2);
		if (result != 0) {
			FPLogUtil.d(TAG, "下传特征值失败！result=" + result);
			return result;
		}
		result = mCommApp.MatchChar((byte) 0, (byte) 1);
		if (result != 0) {
			if (result == -1046)
				FPLogUtil.d(TAG, "指纹特征值不匹配 result=" + result);
			else
				FPLogUtil.d(TAG, "指纹匹配过程有错误 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "特征值匹配成功");
		}
		return result;

	}

	/**
	 * 删除指定指纹ID
	 * 
	 * @param FPID
	 * @return
	 */
	public int PTDeleteFinger(int FPID) {
		if (!ISOPEN)
			return -1038;
		// IDs of 0 or below give -1044 before the device is asked to delete anything.
		if (FPID <= 0) {
			FPLogUtil.d(TAG, "无效的指纹ID");
			return -1044;
		}
		int result = 0;
		result = mCommApp.DeleteID(FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "删除指纹失败  result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "删除指纹成功");
		}
		return result;
	}

	/**
	 * 删除所有指纹
	 * 
	 * @param RemoveNumber
	 * @return
	 */
	public int PTDeleteAllFingers(int[] RemoveNumber) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		// After success RemoveNumber[0] is read for the log, so the array must have at least one
		// element.
		result = mCommApp.RemoveAll(RemoveNumber);
		if (result != 0) {
			FPLogUtil.d(TAG, "删除所有指纹失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "删除所有指纹成功，删除的数量是" + RemoveNumber[0]);
		}

		return result;
	}

	/**
	 * 存储特征值到指定编号
	 * 
	 * @param SlotNbr
	 * @param CharBuf
	 * @return
	 */
	public int PTStoreFinger(int SlotNbr, byte[] CharBuf) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		if (SlotNbr <= 0) {
			FPLogUtil.d(TAG, "无效的指纹ID result=" + result);
			return -1044;
		}
		byte CharNbr = 0;
		// The template goes through buffer 0, so any capture held there is replaced before
		// StoreChar writes it to SlotNbr.
		result = mCommApp.DownChar(CharNbr, CharBuf);
		if (result != 0) {

			FPLogUtil.d(TAG, "下传特征值失败！result=" + result);
			return result;
		}
		result = mCommApp.StoreChar((byte) 0, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "存储特征值失败！result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "存储特征值成功！");
		return result;
	}

	/**
	 * 加载指定编号的特征值并上传
	 * 
	 * @param SlotNbr
	 * @param CharBuf
	 * @return
	 */
	public int PTLoadFinger(int SlotNbr, byte[] CharBuf) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		if (SlotNbr <= 0) {
			FPLogUtil.d(TAG, "无效的指纹ID \n");
			return -1044;
		}

		// 加载指纹特征值
		result = mCommApp.LoadChar((byte) 0, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "加载特征值失败 result=" + result);
			return result;
		}

		result = mCommApp.UpChar((byte) 0, CharBuf);
		if (result != 0) {
			FPLogUtil.d(TAG, "上传特征值失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "上传特征值成功 \n");
		}
		return result;
	}

	/**
	 * 采集3次合成特征值并上传
	 * 
	 * @param CharBuf
	 * @param time
	 * @return
	 */
	public int PTCapture(byte[] CharBuf, long time) {
		// Runs the same three-press and merge sequence as PTEnroll, with the same step values. The
		// merged template in buffer 0 is uploaded into CharBuf instead of being stored in a slot.
		if (!ISOPEN)
			return -1038;
		ISCANCEL = false;
		int result = 0;
		if (time < -2) {
			return -1042;
		}
		// 采集图像
		for (int i = 0; i < 3; i++) {
			result = GrabIMGProcess(time, i);
			if (result != 0) {
				FPLogUtil.d(TAG, "采集错误 result=" + result);
				return result;
			}
			if (i == 0) {
				mGuiCallbackListener.FPGuiCallback(0,
						4, 0,null);
			} else if (i == 1) {
				mGuiCallbackListener.FPGuiCallback(0,
						5, 0,null);
			} else if (i == 2) {
				mGuiCallbackListener.FPGuiCallback(0,
						6, 0,null);
			}
			// 等待手指离开
			result = mCommApp.GrabCheck();
			if (result == 0 || result == -1050) {
				FPLogUtil.d(TAG, "请拿起手指\n");
				mGuiCallbackListener.FPGuiCallback(0,
						7, 0,null);
				while (!ISCANCEL) {
					result = mCommApp.GrabCheck();
					if (result == 0) {

					} else if (result == -1050) {
						break;
					} else {
						FPLogUtil.d(TAG, "采集错误 result=" + result);
						mGuiCallbackListener.FPGuiCallback(
								0,
								2, 0,null);
						return result;
					}
				}
				if (ISCANCEL)
					return -1080;
			} else {
				FPLogUtil.d(TAG, "采集错误 result=" + result);
				mGuiCallbackListener.FPGuiCallback(0,
						2, 0,null);
				return result;
			}

		}
		mGuiCallbackListener.FPGuiCallback(0,
				10, 0,null);
		// 模板合成
		result = mCommApp.MergeChar((byte) 0, (byte) 3);
		if (result != 0) {
			FPLogUtil.d(TAG, "合成特征值失败 result=" + result);
			mGuiCallbackListener.FPGuiCallback(0,
					13, 0,null);
			return result;
		} else {
			mGuiCallbackListener.FPGuiCallback(0,
					11, 0,null);
		}
		FPLogUtil.d(TAG, "开始上传特征值 图像 " + "\n");
		result = mCommApp.UpChar((byte) 0, CharBuf);
		if (result != 0) {
			FPLogUtil.d(TAG, "上传特征值失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "上传特征值成功 \n");
		}
		return result;
	}

	/***
	 * 列举所有的指纹
	 * 
	 * @param FingerNumber
	 * @return
	 */
	public int PTListAllFingers(int[] FingerNumber) {
		if (!ISOPEN)
			return -1038;

		int result = 0;

		// ListFinger fills this local 400-byte ID bitmap, which is then dropped. Only the count in
		// FingerNumber[0] reaches the caller.
		byte[] FingerArray = new byte[400];
		result = mCommApp.ListFinger(FingerNumber, FingerArray);
		if (result != 0) {
			FPLogUtil.d(TAG, "查询指纹失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "指纹数量是" + FingerNumber[0]);

		}
		return result;
	}

	/**
	 * 获得下一个可注册指纹ID
	 * 
	 * @param FPID
	 * @return
	 */
	public int PTNextEmptyID(int[] FPID) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		// On success FPID[0] holds the ID, which is read for the log.
		result = mCommApp.GetNextEmptyID(FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "获得下一个可注册ID失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "下一个可注册指纹ID是" + FPID[0]);

		}
		return result;
	}

	/**
	 * 检查指定的ID是否有特征值
	 * 
	 * @param FPID
	 * @return
	 */
	public int PTCheckIDTemplate(int FPID) {
		if (!ISOPEN)
			return -1038;

		if (FPID <= 0) {
			FPLogUtil.d(TAG, "无效的指纹ID");
			return -1044;
		}
		int result = 0;

		// The CheckID status is returned on both branches, which differ only in what they log.
		result = mCommApp.CheckID(FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "指纹 ID 有问题 result=" + result);
		} else {
			FPLogUtil.d(TAG, "指纹ID良好");
		}

		return result;
	}

	/**
	 * 下传指纹图像
	 * 
	 * @param img_down
	 * @return
	 */
	public int PTDownImg(byte[] img_down) {
		if (!ISOPEN)
			return -1038;

		// A null image returns -1035 before any callback. Step 18 is reported before the download
		// starts.
		if (img_down == null) {
			return -1035;
		}
		mGuiCallbackListener.FPGuiCallback(0,
				18, 0,null);
		int result = 0;
		result = mCommApp.DownImg(img_down);
		if (result != 0) {
			FPLogUtil.d(TAG, "下传图像失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "下传图像成功\n");
		}
		return result;
	}

	/**
	 * 上传指纹图像
	 * 
	 * @param img_up
	 * @return
	 */
	public int PTUpImg(byte[] img_up) {
		if (!ISOPEN)
			return -1038;

		// Step 17 is reported before the transfer, and no step follows it on success or failure.
		mGuiCallbackListener.FPGuiCallback(0,
				17, 0,null);
		int result = 0;

		result = mCommApp.UpImg(img_up);
		if (result != 0) {
			FPLogUtil.d(TAG, "上传图像失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "上传图像成功\n");
		}
		return result;
	}

	/**
	 * 上传360x256指纹图像
	 * 
	 * @param offset
	 * @param length
	 * @param mFPImageData
	 * @return
	 */
	public int PTUp360x256Img(int offset,int length,byte[] mFPImageData) {
		if (!ISOPEN)
			return -1038;

		mGuiCallbackListener.FPGuiCallback(0,
				17, 0,null);
		int result = 0;

		// offset and length go straight to CommApp, which decides how they index mFPImageData. No
		// range check is made here.
		result = mCommApp.Up360x256Img(offset,length,mFPImageData);
		if (result != 0) {
			FPLogUtil.d(TAG, "上传图像失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "上传图像成功\n");
		}
		return result;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param DeviceInfo
	 * @return
	 */
	public int PTGetInfo(byte[] DeviceInfo) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		result = mCommApp.GetInfo(DeviceInfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "获得信息失败 result=" + result);
			return result;
		}
		return result;
	}

	/**
	 * 获取序列号
	 * 
	 * @param DeviceSN
	 * @return
	 */
	public int PTGetSN(byte[] DeviceSN) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.GetSN(DeviceSN);
		if (result != 0) {
			FPLogUtil.d(TAG, "获得序列号失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "获得序列号成功\n");
		return result;
	}

	/**
	 * 设置序列号
	 * 
	 * @param DeviceSN
	 * @return
	 */
	public int PTSetSN(byte[] DeviceSN) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		result = mCommApp.SetSN(DeviceSN);
		if (result != 0) {
			FPLogUtil.d(TAG, "设置序列号失败 result=" + result);
			return result;
		}

		FPLogUtil.d(TAG, "设置序列号成功\n");
		return result;
	}

	/**
	 * 获得当前会话参数
	 * 
	 * @param Session
	 * @return
	 */
	public int PTGetSession(FPSessionInfo Session) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		// Session is passed to CommApp to be filled in place; this method returns only the status.
		result = mCommApp.GetSession(Session);
		if (result != 0) {
			FPLogUtil.d(TAG, "获得会话参数失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "获得会话参数成功\n");
		return result;
	}

	/**
	 * 设置会话参数
	 * 
	 * @param Session
	 * @return
	 */
	public int PTSetSession(FPSessionInfo Session) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		result = mCommApp.SetSession(Session);
		if (result != 0) {
			FPLogUtil.d(TAG, "设置会话参数失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "设置会话参数成功\n");
		return result;
	}

	/**
	 * 获得传感器信息
	 * 
	 * @param SensorType
	 * @return
	 */
	public int PTGetSensorType(int[] SensorType) {
		if (!ISOPEN)
			return -1038;
		int result = 0;

		result = mCommApp.GetSensorType(SensorType);

		if (result != 0) {
			FPLogUtil.d(TAG, "获得传感器信息失败 result=" + result);
			return result;

		}
		FPLogUtil.d(TAG, "获得传感器信息成功");
		return result;
	}

	/**
	 * 采集检测
	 * 
	 * @return
	 */
	public int PTGrabCheck() {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		// 取像
		result = mCommApp.GrabCheck();
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGrabCheck失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGrabCheck成功");
		return result;
	}

	/**
	 * 产生特征值
	 * 
	 * @param CharNbr
	 * @return
	 */
	public int PTGenerateChar(int CharNbr) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		// CharNbr is cast to a byte, so values outside -128 to 127 wrap before they reach the
		// device.
		result = mCommApp.GenerateChar((byte) CharNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGenerateChar 失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGenerateChar 成功");
		return result;
	}

	/**
	 * 模板合成
	 * 
	 * @param CharNbr
	 * @param Count
	 * @return
	 */
	public int PTMergeChar(int CharNbr, int Count) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		// PTEnroll and PTCapture make this same device call with 0 and 3 after filling three
		// buffers.
		result = mCommApp.MergeChar((byte) CharNbr, (byte) Count);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTMergeChar 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "PTMergeChar 成功");
		}
		return result;
	}

	/**
	 * 加载特征值
	 * 
	 * @param CharNbr
	 * @param SlotNbr
	 * @return
	 */
	public int PTLoadChar(int CharNbr, int SlotNbr) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.LoadChar((byte) CharNbr, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTLoadChar失败 result=" + result);
			return result;

		}
		FPLogUtil.d(TAG, "PTLoadChar成功");
		return result;
	}

	/**
	 * 存储特征值
	 * 
	 * @param CharNbr
	 * @param SlotNbr
	 * @return
	 */
	public int PTStoreChar(int CharNbr, int SlotNbr) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.StoreChar((byte) CharNbr, SlotNbr);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTStoreChar失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTStoreChar成功");
		return result;
	}

	/**
	 * 上传特征值
	 * 
	 * @param CharNbr
	 * @param pCharBuf
	 * @return
	 */
	public int PTUpChar(int CharNbr, byte[] pCharBuf) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.UpChar((byte) CharNbr, pCharBuf);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTUpChar失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTUpChar成功");
		return result;
	}

	/**
	 * 1:1 特征值比对
	 * 
	 * @param CharNbr1
	 * @param CharNbr2
	 * @return
	 */
	public int PTMatchChar(int CharNbr1, int CharNbr2) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.MatchChar((byte) CharNbr1, (byte) CharNbr2);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTMatchChar失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTMatchChar成功");
		return result;
	}

	/**
	 * 搜索匹配
	 * 
	 * @param CharNbr
	 * @param StartID
	 * @param EndId
	 * @param pFingerID
	 * @return
	 */
	public int PTSearchChar(int CharNbr, int StartID, int EndId, int[] pFingerID) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		// On success pFingerID[0] receives the matched ID, as in PTVerifyAll.
		result = mCommApp.SearchChar((byte) CharNbr, StartID, EndId, pFingerID);
		if (result != 0) {
			FPLogUtil.d(TAG, "失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "成功");
		return result;
	}

	/**
	 * Both fields are shared by all instances and overwritten by every FP_Image_Histogram_HLSide
	 * call. Each holds a bin index doubled back to the 0 to 254 gray scale.
	 */
	static int fp_hi = 0; // 直方图高端灰度分界点(0-255)
	static int fp_lo = 0; // 直方图低端灰度分界点(0-255)

	/**
	 * Finds the gray levels below and above which about a tenth of the pixels lie. Pixels are
	 * binned in pairs of levels, value >> 1, into 128 bins, so hist needs at least 128 entries.
	 * hist must also start at zero, because it is only incremented. The results go to fp_lo and
	 * fp_hi, not to a return value.
	 */
	void FP_Image_Histogram_HLSide(byte[] img, int imgLen, int[] hist) {
		int i = 0, j = 0;
		int totalpix, tailsz = 0;
		int hi = 0, lo = 0;
		int sum = 0;
		int by = 0;

		totalpix = imgLen;
		// tailsz counts all imgLen bytes, including the 0xFF pixels that the loop below leaves out
		// of the histogram.
		tailsz = totalpix / 10;
		FPLogUtil.d(TAG,
				"FP_Image_Histogram_HLSide.....start..tailsz=%d " + tailsz);

		// histogram
		for (i = 0; i < totalpix; i++) {
			by = img[i] & 0xFF;
			// Bytes equal to 0xFF are skipped, so they never land in bin 127.
			if (by != 0xFF)
				hist[by >> 1]++;
		}

		// Lo end
		sum = 0;
		// Picks the first bin whose running total passes tailsz. For imgLen 1000, tailsz is 100.
		// With hist[0] at 60 and hist[1] at 50, bin 0 gives 60, not above 100, and bin 1 gives
		// 110, so lo is 1 and fp_lo becomes 2. If no bin passes, lo stays 0.
		for (i = 0; i < 128; i++) {
			if (tailsz < (sum + hist[i])) {
				lo = i;
				break;
			}
			sum += hist[i];
		}

		// Hi end
		sum = 0;
		// The same test runs from the top bin down, giving the bin where the bright tail passes
		// tailsz. If none passes, hi stays 0 and so does fp_hi.
		for (i = 127; i >= 0; i--) {
			if (tailsz < (sum + hist[i])) {
				hi = i;
				break;
			}
			sum += hist[i];
		}

		fp_hi = hi * 2;
		fp_lo = lo * 2;
		FPLogUtil.d(TAG,
				"FP_Image_Histogram_HLSide...fp_hi=" + fp_hi + " fp_lo="+ fp_lo);
		return;
	}

	/**
	 * Reads the sensor register block into reg. Returns reg[6] as a signed byte value on success,
	 * or the failing GetSensorInfo status.
	 */
	int FP_getoffs(byte[] reg)
	{
		int result=0;
		result = mCommApp.GetSensorInfo(reg);
		if (result != 0){
			FPLogUtil.d(TAG,"获得传感器信息失败\r\n");
			return result;
		}
		return reg[6];
	}

	/**
	 * Builds a fresh buffer of MODULE_SENSOR_REG_LEN bytes, sets its byte 5 to offset and sends it
	 * with ConfigSensor. The memcpy call pairs Reg at 0 with reg at 1, so when bytes run from reg
	 * into Reg, Reg[5] lines up with reg[6], the byte FP_getoffs returns.
	 */
	int FP_setoffs(byte[] reg, byte offset)
	{
		byte[] Reg = new byte[FPHWInfoData.MODULE_SENSOR_REG_LEN];
		int result = 0;
		FPutil.memcpy(Reg, 0, reg, 1, Reg.length);
		Reg[5] = offset;
		result = mCommApp.ConfigSensor(Reg);
		if (result != 0){
			FPLogUtil.d(TAG,"配置寄存器失败\r\n");
			return result;
		}
		return result;
	}
	
	/**
	 * 指纹校准
	 * @return
	 */
	public int PTCalibrate() {
		int result = 0;
		if (!ISOPEN)
			return -1038;
		result = mCommApp.FingerCalibrate();
		if (result != 0) {
			FPLogUtil.d(TAG, "校准失败 result=" + result);
			return result;
		}
		return result;
	}
	
	/**
	 * 检测手指
	 * @param time
	 * @return
	 */
	public int PTFingerDetect(long time) {
		// Polls FingerDetect with the same timeout rules as the grab methods. Here -1 is the
		// status that keeps polling and checks the deadline; 0 ends the wait, and other codes
		// return at once. No listener step is reported.
		int result = 0;
		if (!ISOPEN)
			return -1038;
		ISCANCEL = false;
		long StartTime = 0;
		long timeout = -1L;// 超时限制
		boolean bl = true;// 是否开启超时
		if (time < -2) {
			return -1042;
		} else if (time == -1) {
			timeout = 30 * 1000;
		} else if (time == -2) {
			bl = false;
		} else {
			timeout = time;
		}
		StartTime = FPutil.getTickCount();
		while (!ISCANCEL) {
			FPLogUtil.d(TAG, "开始探测手指...\n");
			result = mCommApp.FingerDetect();
			if (result == 0) {
				FPLogUtil.d(TAG, "检测到手指");
				break;
			} else if (result == -1) {
				if (bl) {
					if (FPutil.getTickCount() - StartTime > timeout) {
						FPLogUtil.d(TAG, "超时取消\n");
						return -1041;
					}
				}
			} else {
				FPLogUtil.d(TAG, "检测手指失败\r\n");
				return result;
			}
		}
		if (ISCANCEL)
			return -1080;
		return result;
	}
	
	/**
	 * 写入会话参数
	 * @param Session
	 * @return
	 */
	public int PTWriteProductSession(FPSessionInfo Session) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.WriteProductSession(Session);
		if (result != 0) {
			FPLogUtil.d(TAG, "设置会话参数失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "设置会话参数成功\n");
		return result;
	}


	/**
	 * 获取ID附带信息
	 * @param mFPID
	 * @param mFingerData
	 * @return
	 */
	public int PTGetFingerData(int mFPID, PtData mFingerData) {
		PtData mData;
		int result = 0;
		if (!ISOPEN)
			return -1038;
		// Valid IDs run from 1 to FPHWInfoData.MAX_RECORD_COUNT. Outside that range the method
		// returns -1035, not the -1044 that other ID checks use.
		if (mFPID <= 0 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			FPLogUtil.d(TAG, "无效的指纹ID ");
			return -1035;
		}
		mData = new PtData();
		result = mCommApp.GetFingerData(mFPID, mData);
		if (result != 0) {
			FPLogUtil.d(TAG, "设置ID附带信息失败 result=" + result);
			return result;
		} else {
			// The device length counts one trailing terminator byte, and this branch drops it. A
			// device Length of 6 copies 5 bytes into a new mFingerData.Data, and a Length of 0
			// gives an empty array.
			if(mData.Length == 0)
				mFingerData.Length = 0;
			else{
				mData.Length--;
				mFingerData.Length = mData.Length;
			}
			mFingerData.Data = new byte[mFingerData.Length];
			for(int i=0;i<mFingerData.Length;i++){
				mFingerData.Data[i] = mData.Data[i];
			}
		}
		
		return result;
	} 

	/**
	 * 设置ID附带信息
	 * @param mFPID
	 * @param mFingerData
	 * @return
	 */
	public int PTSetFingerData(int mFPID, PtData mFingerData) {
		PtData mData;
		int result = 0;
		if (!ISOPEN)
			return -1038;
		if (mFPID <= 0 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			FPLogUtil.d(TAG, "无效的指纹ID ");
			return -1035;
		}
		mData = new PtData();
		// The device record holds 98 bytes, so mFingerData.Length can be at most 97, leaving
		// room for the terminator; a longer one gives -1004.
		if (mFingerData.Length > 97)
			return -1004;
		// For Length 5, bytes 0 to 4 are copied, Data[5] is set to 0 and the device gets Length 6.
		// The array stays 100 bytes whatever the Length.
		mData.Data = new byte[100];
		for(int i=0;i<mFingerData.Length;i++){
			mData.Data[i] = mFingerData.Data[i];
		}
		// Appends the terminator that PTGetFingerData strips. The caller's Length is left as it
		// is, so the same data can be set again.
		mData.Data[mFingerData.Length] = 0;
		mData.Length = (short) (mFingerData.Length + 1);
		FPLogUtil.d(TAG, "设置ID附带信息 Length="+mData.Length);
		result = mCommApp.SetFingerData(mFPID, mData);
		if (result != 0) {
			FPLogUtil.d(TAG, "设置ID附带信息失败 result=" + result);
			return result;
		}
		return result;
	} 
	
	public int PTListAllFingersEx(List<PTFingerListItem> mFingerListItems) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		byte[] FingerArray = new byte[400];
		int[] FingerNumber = new int[4];
		result = mCommApp.ListFinger(FingerNumber, FingerArray);
		if (result != 0) {
			FPLogUtil.d(TAG, "查询指纹失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "指纹数量是" + FingerNumber[0]);

		}
		// The count from ListFinger tells ListAllFingersEx how many entries to add to
		// mFingerListItems. The bitmap itself is not passed on.
		result = mCommApp.ListAllFingersEx(FingerNumber[0],mFingerListItems);
		
		if (result != 0) {
			FPLogUtil.d(TAG, "获取ID附带列表信息失败 result=" + result);
			return result;
		}
		return result;
	}

	/**
	 * Stores a template and its user name under FPID in three device steps: download into buffer
	 * 0, store into FPID, then SetUsrName. If SetUsrName fails, the template is already stored
	 * when the method returns. FPID is not range-checked here.
	 */
	public int PTStoreUsrEX(int FPID,byte[] UsrName,byte[] UsrChar){
		if (!ISOPEN)
			return -1038;
		int result = 0;
		
		byte CharNbr = 0;

		result = mCommApp.DownChar(CharNbr, UsrChar);
		if (result != 0) {
			FPLogUtil.d(TAG, "DownChar 失败 result=" + result);
			return result;
		}

		result = mCommApp.StoreChar((byte) CharNbr, FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "StoreChar 失败 result=" + result);
			return result;
		} 
		
		result = mCommApp.SetUsrName(FPID, UsrName);
		if (result != 0) {
			FPLogUtil.d(TAG, "SetUsrId 失败 result=" + result);
			return result;
		}
		return result;
	}
	
	/**
	 * Deletes the template, then overwrites the name record with 62 zero bytes. The name write is
	 * skipped if DeleteID fails.
	 */
	public int PTDeleteUsrEX(int FPID){
		if (!ISOPEN)
			return -1038;
		int result = 0;
		
		result = mCommApp.DeleteID(FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "DeleteID 失败 result=" + result);
			return result;
		}
		
		byte[] userinfo = new byte[62];
		result = mCommApp.SetUsrName(FPID, userinfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "SetUsrId 失败 result=" + result);
			return result;
		}
		return result;
	}
	
	/**
	 * Walks the whole 400-byte bitmap, 3200 bits, and deletes every marked ID through
	 * PTDeleteUsrEX. It stops at the first failure, and IDs deleted before that stay deleted.
	 */
	public int PTDeleteALLUsrEX(){
		if (!ISOPEN)
			return -1038;
		int i,j,result = 0;
		
		int[] FingerNumber = new int[4];
		byte[] FingerArray = new byte[400];
		result = mCommApp.ListFinger(FingerNumber, FingerArray);
		if (result != 0) {
			FPLogUtil.d(TAG, "ListFinger 失败 result=" + result);
			return result;
		} else {
			// 每个字节的每一位对应一个指纹ID
			for (i = 0; i < 400; i++)
			{
				for (j = 0; j < 8; j++)
				{

					// Bit j of byte i stands for ID i * 8 + j, so byte 2 with bit 3 set gives ID
					// 19.
					int b = FingerArray[i] & (1 << j);
					if (b != 0) {
						int fpID = i * 8 + j;
						result = PTDeleteUsrEX(fpID);
						if (result != 0) {
							FPLogUtil.d(TAG, "PTDeleteALLUsrEX PTDeleteUsrEX 失败 result=" + result);
							return result;
						}
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * Appends one UsrInfo per enrolled ID to mUsrInfos, in ascending ID order. Each name is built
	 * from the 62-byte record by new String with the platform default charset, padding bytes
	 * included.
	 */
	public int PTListUsrInfoEX(List<UsrInfo> mUsrInfos){
		if (!ISOPEN)
			return -1038;
		int i,j,result = 0;
		
		int[] FingerNumber = new int[4];
		byte[] FingerArray = new byte[400];
		result = mCommApp.ListFinger(FingerNumber, FingerArray);
		if (result != 0) {
			FPLogUtil.d(TAG, "ListFinger 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "ListFinger FingerNumber=" + FingerNumber[0]);
			if(FingerNumber[0] == 0)
				return 0;
			else{
				int size = FingerNumber[0];
				// One buffer is reused for every ID. new String decodes it into a new string each
				// time, so earlier entries are not affected.
				byte[] userinfo = new byte[62];
				// 每个字节的每一位对应一个指纹ID
				for (i = 0; i < 400; i++)
				{
					for (j = 0; j < 8; j++)
					{
						int b = FingerArray[i] & (1 << j);
						// With j at most 7 the masked value is never negative, so b > 0 gives the
						// same result as the b != 0 test in PTDeleteALLUsrEX.
						if (b > 0) {
							int fpID = i * 8 + j;
							result = mCommApp.GetUsrName(fpID, userinfo);
							if (result != 0) {
								FPLogUtil.d(TAG, "GetUsrId 失败 result=" + result);
								return result;
							}
							UsrInfo mUsrInfo = new UsrInfo();
							mUsrInfo.setUsrInfo(fpID, new String(userinfo));
							mUsrInfos.add(mUsrInfo);
							size--;
						}
						// size counts down from FingerNumber[0], and the scan stops once that many
						// IDs have been found, leaving the rest of the bitmap unread. If fewer
						// bits are set, the full scan runs and the last status is returned.
						if(size == 0)
							return 0;
					}
				}
			}
		} 
		return result;
	}
	

	public int PTFindUsrFPIDEX(byte[] usrName,int[] FPID) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		// CommApp fills FPID with the ID whose name record matches usrName.
		result = mCommApp.FindUsrFPID(usrName, FPID);
		if (result != 0) {
			FPLogUtil.d(TAG, "FindUsrName 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "FindUsrName 成功");
		}
		return result;
	}
	public int PTSetUsrNameEX(int FPID,byte[] usrName) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.SetUsrName(FPID, usrName);
		if (result != 0) {
			FPLogUtil.d(TAG, "SetUsrId 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "SetUsrId 成功");
		}
		return result;
	}
	
	public int PTGetUsrNameEX(int FPID,byte[] usrName) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.GetUsrName(FPID, usrName);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetUsrId 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "GetUsrId 成功");
		}
		return result;
	}

	public int PTInitKeyEX(byte[] strKeySN,byte[] strKeySeed,int KeyStep) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.InitKey(strKeySN, strKeySeed, KeyStep);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTInitKeyEX 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "PTInitKeyEX 成功");
		}
		return result;
	}
	
	public int PTGetKeySNEX(byte[] strKeySN) {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.GetKeySN(strKeySN);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGetKeySNEX 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "PTGetKeySNEX 成功");
		}
		return result;
	}
	
	public int PTGetPasswordOneEX(byte[] Password1,byte[] Usrinfo){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		int[] SlotNbr = new int[4];
		// The password is fetched only after PTVerifyAll finds a live finger within 30000 ticks.
		// That call also clears ISCANCEL and drives the listener steps. SlotNbr[0] then names the
		// user whose record is read into Usrinfo.
		result = PTVerifyAll(SlotNbr, 30*1000);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTVerifyAll 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetPasswordOne(Password1);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGetPasswordOneEX 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetUsrName(SlotNbr[0], Usrinfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetUsrName 失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGetPasswordOneEX 成功");
		
		
		return result;
	}
	
	public int PTGetPasswordTwoEX(byte[] Password1,byte[] Password2,byte[] Usrinfo){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		int[] SlotNbr = new int[4];
		// Same gate as PTGetPasswordOneEX, with GetPasswordTwo filling two buffers.
		result = PTVerifyAll(SlotNbr,30*1000);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTVerifyAll 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetPasswordTwo(Password1,Password2);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGetPasswordTwoEX 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetUsrName(SlotNbr[0], Usrinfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetUsrName 失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGetPasswordTwoEX 成功");
		return result;
	}
	
	public int PTGetCharPasswordOneEX(byte[] UsrChars,byte[] Password1,byte[] Usrinfo){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		int[] SlotNbr = new int[4];

		// A supplied template takes the place of the live capture. It is downloaded into buffer 0
		// and searched across all slots, so no listener steps or timeout apply. A -1046 from the
		// search is logged apart from other errors and returned as is.
		result = mCommApp.DownChar((byte) 0, UsrChars);
		if (result != 0) {

			FPLogUtil.d(TAG, "下传特征值失败！result=" + result);
			return result;
		}
		result = mCommApp.SearchChar((byte) 0, 1, FPHWInfoData.MAX_RECORD_COUNT,
				SlotNbr);
		if (result != 0) {
			if (result == -1046) {
				FPLogUtil.d(TAG, "找不到匹配的指纹 result=" + result);
			}else {
				FPLogUtil.d(TAG, "指纹验证过程有错误 result=" + result);
			}
			return result;
		} 

		result = mCommApp.GetPasswordOne(Password1);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGetPasswordTwoEX 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetUsrName(SlotNbr[0], Usrinfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetUsrName 失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGetPasswordTwoEX 成功");
		return result;
	}
	
	public int PTGetCharPasswordTwoEX(byte[] UsrChars,byte[] Password1,byte[] Password2,byte[] Usrinfo){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		int[] SlotNbr = new int[4];
		// Same template-based gate as PTGetCharPasswordOneEX, with GetPasswordTwo filling two
		// buffers.
		result = mCommApp.DownChar((byte) 0, UsrChars);
		if (result != 0) {

			FPLogUtil.d(TAG, "下传特征值失败！result=" + result);
			return result;
		}
		result = mCommApp.SearchChar((byte) 0, 1, FPHWInfoData.MAX_RECORD_COUNT,
				SlotNbr);
		if (result != 0) {
			if (result == -1046) {
				FPLogUtil.d(TAG, "找不到匹配的指纹 result=" + result);
			}else {
				FPLogUtil.d(TAG, "指纹验证过程有错误 result=" + result);
			}
			return result;
		} 

		result = mCommApp.GetPasswordTwo(Password1,Password2);
		if (result != 0) {
			FPLogUtil.d(TAG, "PTGetPasswordTwoEX 失败 result=" + result);
			return result;
		}
		result = mCommApp.GetUsrName(SlotNbr[0], Usrinfo);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetUsrName 失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "PTGetPasswordTwoEX 成功");
		return result;
	}
	
	public int PTDeInitKeyEX(){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.DeInitKey();
		if (result != 0) {
			FPLogUtil.d(TAG, "PTDeInitKeyEX 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "PTDeInitKeyEX 成功");
		}
		return result;
	}
	
	public int PTSetTimeEX(){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		// No time is passed in; CommApp decides what time is sent.
		result = mCommApp.SetTime();
		if (result != 0) {
			FPLogUtil.d(TAG, "SetTime 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "SetTime 成功");
		}
		return result;
	}
	
	
	public int PTGetTimeEX(TM tm){
		if (!ISOPEN)
			return -1038;
		int result = 0;
		// tm is passed to CommApp to be filled in place; this method returns only the status.
		result = mCommApp.GetTime(tm);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetTime 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "GetTime 成功");
		}
		return result;
	}
	
	public int PTGetLogEX(int[] pLogCnt){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		// pLogCnt[0] receives the number of stored log entries, the same count the list overload
		// reads first.
		result = mCommApp.GetLogCnt(pLogCnt);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetLogCnt 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "  成功");
		}
		return result;
	}

	public int PTGetLogEX(List<String> pLogBuf){
		if (!ISOPEN)
			return -1038;

		int result = 0;

		int[] pLogCnt = new int[4];
		result = mCommApp.GetLogCnt(pLogCnt);
		if (result != 0) {
			FPLogUtil.d(TAG, "GetLogCnt 失败 result=" + result);
			return result;
		} else {
			if(pLogCnt[0] == 0)
				return 0;
			else{
				int LogCnt = pLogCnt[0];
				// Logs are read in batches of 960 entries of 64 bytes each. For 2000 entries, loop
				// is 2 and left_cnt is 80: batches start at 0 and 960, i ends at 2, and the
				// remainder is read from 1920. With fewer than 960 entries, i stays 0 and the
				// single read starts at 0.
				int loop = LogCnt/960;
				int left_cnt = LogCnt%960;
				int i = 0;
				byte[]  pLog = null;
				
				if(loop != 0)//按每次960条分批读取
				{
					for(i=0;i<loop;i++)
					{	
						pLog = new byte[960*64];
						result = mCommApp.GetLog(pLog,i*960,960);
						// A failed batch returns at once, and entries from earlier batches stay in
						// pLogBuf.
						if (result != 0) {
							FPLogUtil.d(TAG, "GetLog 失败 result=" + result);
							return result;
						}
						for(int n=0;n<960;n++){
							// Each 64-byte entry becomes one string, decoded with the default
							// charset, with any padding kept.
							pLogBuf.add(new String(pLog,n*64,64));
						}
					}
				}
							
				if(left_cnt != 0)//读取不足960条的剩余数据
				{
					pLog = new byte[left_cnt*64];
					result = mCommApp.GetLog(pLog,i*960,left_cnt);
					if (result != 0) {
						FPLogUtil.d(TAG, "GetLog 失败 result=" + result);
						return result;
					}
					for(int n=0;n<left_cnt;n++){
						pLogBuf.add(new String(pLog,n*64,64));
					}
				}
			}
		}
		return result;
	}
	
	public int PTClearLogEX(){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.ClearLog();
		if (result != 0) {
			FPLogUtil.d(TAG, "ClearLog 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "ClearLog 成功");
		}
		return result;
	}
	
	public int PTChangePasswordEX(byte[] OldPassword,byte[] NewPassword){
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.ChangePassword(OldPassword,NewPassword);
		if (result != 0) {
			FPLogUtil.d(TAG, "ChangePassword 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "ChangePassword 成功");
		}
		return result;
	}
	
	public int PTVerifyPasswordEX(byte[] Password){
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.VerifyPassword(Password);
		if (result != 0) {
			FPLogUtil.d(TAG, "VerifyPassword 失败 result=" + result);
			return result;
		} else {
			FPLogUtil.d(TAG, "VerifyPassword 成功");
		}
		return result;
	}
	
	/**
	 * This method and the PL methods after it each forward one password command to CommApp and
	 * return its status unchanged.
	 */
	public int PLModifyCancel() {
		if (!ISOPEN)
			return -1038;

		int result = 0;
		result = mCommApp.ModifyCancel();
		if (result != 0) {
			FPLogUtil.d(TAG, "取消密码修改失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "取消密码修改成功");
		return result;
	}

	public int PLModifyPWD(byte[] pwd) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.ModifyPWD(pwd);
		if (result != 0) {
			FPLogUtil.d(TAG, "密码修改失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "密码修改成功");
		return result;
	}

	public int PLVerifyPWD(byte[] pwd) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.VerifyPWD(pwd);
		if (result != 0) {
			FPLogUtil.d(TAG, "密码验证失败 result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "密码验证成功");
		return result;
	}

	public int PLPWDUnLock(byte[] pwd) {
		if (!ISOPEN)
			return -1038;
		int result = 0;
		result = mCommApp.PWDUnLock(pwd);
		if (result != 0) {
			FPLogUtil.d(TAG, "密码开锁失败  result=" + result);
			return result;
		}
		FPLogUtil.d(TAG, "密码开锁成功");
		return result;
	}

	/**
	 * Gui回调接口
	 */
	public interface OnFPGuiCallbackListener{
		/**
		 * Every call in this class passes type 0, value 0 and null data, so only step varies, and
		 * no caller here uses the returned int.
		 */
		int FPGuiCallback(int type,int step,int value,byte[] data);
	}
}
