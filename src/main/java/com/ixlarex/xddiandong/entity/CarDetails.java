/*
 * Holds one car's details as strings: IMEI, buy time, model name, color, name, role, image, frame
 * number, equipment code and vehicle info id. The one non-String field, isChecked, starts false;
 * its setter is setIsChecked and its getter is isChecked.
 */
package com.ixlarex.xddiandong.entity;

public class CarDetails {
	/**
	 * All ten string fields are package-private and start null; BUY_TIME is not parsed as a date
	 * here and IMEI is not checked for length or digits.
	 */
	String IMEI,BUY_TIME,MODEL_NAME,COLOR,name,role,image,frameNumber,equipmentCode,vehicleInfoId;
	boolean isChecked;

	public String getBUY_TIME() {
		return BUY_TIME;
	}

	public String getCOLOR() {
		return COLOR;
	}

	public String getEquipmentCode() {
		return equipmentCode;
	}

	public String getFrameNumber() {
		return frameNumber;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getImage() {
		return image;
	}

	public String getMODEL_NAME() {
		return MODEL_NAME;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public String getVehicleInfoId() {
		return vehicleInfoId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBUY_TIME(String bUY_TIME) {
		BUY_TIME = bUY_TIME;
	}

	public void setCOLOR(String cOLOR) {
		COLOR = cOLOR;
	}

	public void setEquipmentCode(String equipmentCode) {
		this.equipmentCode = equipmentCode;
	}

	public void setFrameNumber(String frameNumber) {
		this.frameNumber = frameNumber;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setMODEL_NAME(String mODEL_NAME) {
		MODEL_NAME = mODEL_NAME;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setVehicleInfoId(String vehicleInfoId) {
		this.vehicleInfoId = vehicleInfoId;
	}
	
	
}
