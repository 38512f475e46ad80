/*
 * Holds one alarm entry: a device name, image, IMEI and two grade strings kept as set, plus an
 * isChecked flag that starts false and changes only through setIsChecked.
 */
package com.ixlarex.xddiandong.entity;

public class AllAlarm {
	String device_name,image,WARNING_GRADE,IMEI,PHONE_GRADE;
	boolean isChecked;

	public String getDevice_name() {
		return device_name;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getImage() {
		return image;
	}

	public String getPHONE_GRADE() {
		return PHONE_GRADE;
	}

	public String getWARNING_GRADE() {
		return WARNING_GRADE;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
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

	public void setPHONE_GRADE(String pHONE_GRADE) {
		PHONE_GRADE = pHONE_GRADE;
	}

	public void setWARNING_GRADE(String wARNING_GRADE) {
		WARNING_GRADE = wARNING_GRADE;
	}
	
}
