/*
 * Holds one finger row: ID, name, reserve text and raw finger data, with setData overloads that
 * update only the fields they name. Beans sort by fpID.
 */
package com.selnerex.sqlprocess;

public class DataBean implements Comparable<DataBean>{
	
	private String Reserve;
	/**
	 * An Integer, not int, so it stays null until set; compareTo throws NullPointerException if
	 * either bean's fpID is unset.
	 */
	private Integer fpID;
	private String fingerName;
	private byte[] fingerData;

	public Integer getFPID() {
		return fpID;
	}

	public void setFPID(int fpID) {
		this.fpID = fpID;
	}

	public String getFingerName() {
		return fingerName;
	}

	public void setFingerName(String fingerName) {
		this.fingerName = fingerName;
	}

	public String getReserve() {
		return Reserve;
	}

	public void setReserve(String reserve) {
		this.Reserve = reserve;
	}


	public byte[] getFingerData() {
		return fingerData;
	}

	public void setFingerData(byte[] fingerData) {
		this.fingerData = fingerData;
	}

	public void setInfo(int fpID, String fingerName) {
		this.fpID = fpID;
		this.fingerName = fingerName;
	}

	public void setData(int fpID, byte[] fingerData) {
		this.fpID = fpID;
		this.fingerData = fingerData;
	}

	public void setData(String fingerName, byte[] fingerData) {
		this.fingerName = fingerName;
		this.fingerData = fingerData;
	}

	public void setData(String fingerName, int fpID, byte[] fingerData) {
		this.fingerName = fingerName;
		this.fpID = fpID;
		this.fingerData = fingerData;
	}

	@Override
	public int compareTo(DataBean another) {

		// Ascending by ID: beans with IDs 3 and 7 give a negative result, so 3 sorts first.
		return getFPID().compareTo(another.getFPID());
	}



}
