/*
 * Holds one contact on a car: name, phone, role and CONNECT_ID, plus seven more strings (POWER,
 * SEAT, BOOT, PROTECT, TRAIL, LOCATION and delete). Each is stored as text without conversion and
 * has a plain getter and setter, so callers compare these values as strings.
 */
package com.ixlarex.xddiandong.entity;

public class CarContact {
	/**
	 * The fields are package-private and start null, so code in the entity package can read or
	 * write them without going through the accessors.
	 */
	String name,phone,role,CONNECT_ID,POWER,SEAT,BOOT,PROTECT,TRAIL,LOCATION,delete;

	public String getBOOT() {
		return BOOT;
	}

	public String getCONNECT_ID() {
		return CONNECT_ID;
	}

	public String getDelete() {
		return delete;
	}

	public String getLOCATION() {
		return LOCATION;
	}

	public String getName() {
		return name;
	}

	public String getPOWER() {
		return POWER;
	}

	public String getPROTECT() {
		return PROTECT;
	}

	public String getPhone() {
		return phone;
	}

	public String getRole() {
		return role;
	}

	public String getSEAT() {
		return SEAT;
	}

	public String getTRAIL() {
		return TRAIL;
	}

	public void setBOOT(String bOOT) {
		BOOT = bOOT;
	}

	public void setCONNECT_ID(String cONNECT_ID) {
		CONNECT_ID = cONNECT_ID;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public void setLOCATION(String lOCATION) {
		LOCATION = lOCATION;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPOWER(String pOWER) {
		POWER = pOWER;
	}

	public void setPROTECT(String pROTECT) {
		PROTECT = pROTECT;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSEAT(String sEAT) {
		SEAT = sEAT;
	}

	public void setTRAIL(String tRAIL) {
		TRAIL = tRAIL;
	}
	
}
