/*
 * Serializable holder pairing a fingerprint ID with a user name; setUsrInfo sets both at once, and
 * the other setters and getters reach the same public fields.
 */
package com.android.fpcomm;

import java.io.Serializable;

public class UsrInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int fpID;
	public String usrName;
	public void setUsrInfo(int fpID, String usrName){
		this.fpID = fpID;
		this.usrName = usrName;
	}
	public void setFPID(int fpID){
		this.fpID = fpID;
	}
	public int getFPID(){
		return fpID;
	}
	
	public void setUsrName(String usrName){
		this.usrName = usrName;
	}
	public String getUsrName(){
		return usrName;
	}
	
}
