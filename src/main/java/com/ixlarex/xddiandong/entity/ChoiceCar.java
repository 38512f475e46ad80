package com.ixlarex.xddiandong.entity;

/**
 * Entity shown by ChoiceCarPagerAdapter. ROLE is compared with "1" there, and image is appended to
 * MyApplication.imageBaseUrl. DEVECENAME is the field name as spelled.
 */
public class ChoiceCar {
	String image,DEVECENAME,IMEI,ROLE,time,VEHICLEINFO_ID;

	public String getDEVECENAME() {
		return DEVECENAME;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getImage() {
		return image;
	}

	public String getROLE() {
		return ROLE;
	}

	public String getTime() {
		return time;
	}

	public String getVEHICLEINFO_ID() {
		return VEHICLEINFO_ID;
	}

	public void setDEVECENAME(String dEVECENAME) {
		DEVECENAME = dEVECENAME;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setROLE(String rOLE) {
		ROLE = rOLE;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setVEHICLEINFO_ID(String vEHICLEINFO_ID) {
		VEHICLEINFO_ID = vEHICLEINFO_ID;
	}
	
}
