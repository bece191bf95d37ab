/*
 * Serializable holder for two password byte arrays and a user name; set fills all three at once,
 * and the setters and getters store and return the arrays themselves, so a caller changing a
 * returned array changes this key's contents.
 */
package com.android.fpcomm;

import java.io.Serializable;

public class DynamicKey implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public byte[] Password1;
	public byte[] Password2;
	public String usrName;
	public void set(byte[] Password1, byte[] Password2, String usrName){
		this.Password1 = Password1;
		this.Password2 = Password2;
		this.usrName = usrName;
	}
	public void setPassword1(byte[] Password1){
		this.Password1 = Password1;
	}
	public byte[] getPassword1(){
		return Password1;
	}
	
	public void setPassword2(byte[] Password2){
		this.Password2 = Password2;
	}
	public byte[] getPassword2(){
		return Password2;
	}
	
	
	public void setusrName(String usrName){
		this.usrName = usrName;
	}
	public String getusrName(){
		return usrName;
	}
	
}
