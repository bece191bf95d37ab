/*
 * Writes fingerprint bitmaps as PNG files under an fpimage folder on external storage and removes
 * them again. Every public method body is wrapped in the constant DEBUG, which is false, so as
 * written none of them touch storage. The private delete does the recursive removal for deleteAll
 * and deleteFidImg.
 */
package com.android.fpcomm;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图像存储
 * 
 */

public class FPImageUtil {
	private static final String TAG = FPImageUtil.class.getSimpleName();
	// 调式信息
	private final static boolean DEBUG = false;
	// 图像保存根目录，可以改到自己想要的目录
	private final static String homeFolderName = "fpimage";
	// 录入图像保存根目录，可以改到自己想要的目录
	private final static String enrollFolderName = "enrolimage";
	// 验证图像保存根目录，可以改到自己想要的目录
	private final static String verifyFolderName = "verifyimage";
		
	// 用于抓取指纹，不需要做验证
	private final static String no_verifyFolderName = "no_verifyimage";	
	/**
	 * Flag values for saveMyBitmap: enrollType writes into enrolimage and verifyType into
	 * verifyimage, and no other value picks a folder there.
	 */
	public static final int enrollType = 1;
	public static final int verifyType = 2;
	public static final int no_verifyType = 3;
	
	/**
	 * 存储图像（仅在 DEBUG 时生效）
	 * 
	 * @param bitmap 用于存储的图像数据
	 */	
	public static void saveMyBitmap(int fingerId,int flag, String bitName, Bitmap bitmap) {
		if(DEBUG){
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + homeFolderName;			
		// Writes only when external storage is mounted, creating the folder with mkdirs when it is
		// absent; any exception from opening or compressing is swallowed, so the caller cannot
		// tell whether the file was written.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			
			String newPath = null;
			if (flag == enrollType) {
				newPath = file_path + '/' + enrollFolderName;
			} else if(flag==verifyType) {
				newPath = file_path + '/' + verifyFolderName;
			}				
			File newpathfile = new File(newPath);
			if (!newpathfile.exists()) {
				newpathfile.mkdirs();
			}
			File file = new File(newPath, bitName);
			if (file != null) {
				FPLogUtil.d(TAG, "File Directory created.........");
				try {
					if (file.canWrite()) {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						// The quality argument of 100 is ignored for PNG, which is lossless.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos); 
						file.setLastModified(System.currentTimeMillis());
						bos.flush();
						bos.close();
						FPLogUtil.d(TAG,bitName);
					}
				} catch (Exception e) {
				}
			}
		}
	
		}
	}	
	
	
	/**
	 * 删除所有指纹图像（仅在 DEBUG 时生效）
	 */	
	public static void  deleteAll() {
		if(DEBUG){
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + homeFolderName;
				
		String newPath = null;
		// Removes only the enrolimage folder and its contents; verifyimage and no_verifyimage are
		// left in place.
		newPath = file_path + '/' + enrollFolderName;
		
       	File newpath = new File(newPath);
       	if (!newpath.exists()){
       		return;
       	}
       	
		if (newpath != null) 
		{ 
			try
			{			
		   		delete(newpath);
		   	}
		   	catch (Exception e) 
			{ 
				
       		}  			
		}
		
		}
	}
	
	
	
	/**
	 * 删除 FingerId 所在的所有图像（仅在 DEBUG 时生效）
	 */	
	public static void  deleteFidImg( int FingerId ) {
	
		if(DEBUG){
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + homeFolderName;
				
		String newPath = null;
		// For FingerId 7 this is <external>/fpimage/enrolimage/7/, so only that finger's enroll
		// folder is removed.
		newPath = file_path + '/' + enrollFolderName + "/" + FingerId + "/";
		
       	if(DEBUG){
		
    		FPLogUtil.d(TAG, "delete()......Files:" + newPath);
    	}
    	
       	File newpath = new File(newPath);
       	if (!newpath.exists()){
       		
       		return;
       	}
       	
		if (newpath != null) 
		{ 
			try
			{			
		   		delete(newpath);
		   	}
		   	catch (Exception e) 
			{ 
				
       		}  			
		}
		
		}
	}
	
	
	
	/**
	 * 删除存储的图像
	 * 
	 *         file 图像文件或目录
	 */	
	private static void delete(File file){  
		// Removes a file or a whole tree depth first, deleting children before their directory
		// because File.delete fails on a non-empty directory. Each entry is first renamed to its
		// path with the current millisecond count appended, and then the renamed entry is deleted;
		// the results of renameTo and delete are not checked.
		FPLogUtil.d(TAG, "delete()......file:"+file.getName());   
   		if (file.isFile())
		{       
   			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());          
   			file.renameTo(to);
   			to.delete();
   			return;   
   		}    
   		if (file.isDirectory())
   		{
   			File[] childFile = file.listFiles();       
   			if (childFile == null || childFile.length == 0)
			{            
   				File to = new File(file.getAbsolutePath() + System.currentTimeMillis());            
   				file.renameTo(to);           
   				to.delete();            
   				return;   
   			}      
   			for (int i=0; i<childFile.length; i++)
			{             
   				delete(childFile[i]);      
   			}      
   			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());         
   			file.renameTo(to);        
   			to.delete();        
   			return; 
   		}
	}
	}
