/*
 * Java entry point to native fingerprint routines. A static block loads two native libraries and
 * only logs a link failure, so a missing library shows up when a native method is first called,
 * not when the class loads. Construction stores the context in a static field and registers
 * RIGISTER_USER_CODE with the native side. The DEF_*_SCORE values are static, so initDefScore
 * changes them for every instance.
 */
package com.garvarel;

import android.content.Context;
import android.util.Log;

public class FPFWAPI
{
	private static final String TAG = FPFWAPI.class.getSimpleName();
	public native int RegisterUserCode(String userCode);
	public native String GetVersion();
	
	public native int IsPressFinger(byte [] image);
	public native int EnrollStart();
	public native int EnrollNext( byte [] image);
	public native int EnrollEnd(int timeout, byte [] template);

	public native int VerifyImage(byte [] template, byte [] image,int timeout);
	public native int SearchImage( byte [] image,int pos, byte [] template,int timeout);
	
	public native int IsUpgraded();
	
	public static final String RIGISTER_USER_CODE="IDWORLD";
	
	private static Context context = null;
	
	public static int DEF_CHECK_SCORE=16;
	public static int DEF_MERGE_SCORE=20;
	public static int DEF_MATCH_SCORE=45;

	public static final int DEF_CHECK_SCORE_UP=120;

	
	
	public static final int  RET_OK=1;
	public static final int  RET_FAILED=0;
			
	public static final int  WIDTH=120;
	public static final int  HEIGHT=120;
	
    public static final int  FPINFO_SIZE=65536;
    
    
    public static final int MAX_DBCNT_NUM=20;
	private static FPFWAPI mFpfwapi = null;
	
	
	/**
	 * 初始化各个匹配值
	 * @param CheckScore 检测值
	 * @param MergeScore 合并值
	 * @param MatchScore 匹配值
	 * @return RET_OK
	 */
	public int initDefScore(int CheckScore,int MergeScore,int MatchScore)
	{ 
		// Writes the shared static scores; the method always returns RET_OK.
		DEF_CHECK_SCORE=CheckScore;
		DEF_MERGE_SCORE=MergeScore;
		DEF_MATCH_SCORE=MatchScore;

		return RET_OK;
	}
    static
    {
    	try
    	{
    	    //Load so libraries
    		Log.e(TAG, "library.path:"+ System.getProperty("java.library.path"));
    		Log.e(TAG, "loadLibrary fpfwapi。。。");
    		System.loadLibrary("biofp_e_lapi");
		    System.loadLibrary("yw_fp_fwapi");
    	}catch(UnsatisfiedLinkError e)
    	{
    		Log.e(TAG, "fpfwapi error:",e);
    	}
    	
    	
	
	}
	
	/**
	 * Each construction replaces the shared static context, so the latest context is the one seen
	 * by every instance.
	 */
	public FPFWAPI(Context cot){
		context = cot;
		Log.e(TAG,"FPFWAPI。。。。。start");
		RegisterUserCode(RIGISTER_USER_CODE);
		Log.e(TAG,"FPFWAPI。。。。。end");
	}
	public static FPFWAPI getInstance(Context context) {
		// Only the first call creates the instance; later calls ignore their context argument.
		if(mFpfwapi == null) {
			mFpfwapi = new FPFWAPI(context);
		}
		return mFpfwapi;
	}
	
	
	 private static Object getActivity()
	    {
	       
	        return   context;
	    
	    }

	    private static Object getCallBcakActivity()
	    {
	       
	        return  context;
	   }
}
