/*
 * Holds an IMEI, an image path and a device name as unparsed strings, each null until set; the
 * fields are package-private, so classes in this package can also reach them directly.
 */
package com.ixlarex.xddiandong.entity;

public class BuyServices {
	String IMEI,image,DEVICENAME;

	public String getDEVICENAME() {
		return DEVICENAME;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getImage() {
		return image;
	}

	public void setDEVICENAME(String dEVICENAME) {
		DEVICENAME = dEVICENAME;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
}
