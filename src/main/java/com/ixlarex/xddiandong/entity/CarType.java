/*
 * Holds one car model entry with an image, a car name and a MODEL_ID, each a string that stays
 * null until its setter is called, with nothing checked or converted.
 */
package com.ixlarex.xddiandong.entity;

public class CarType {
	String image,carname,MODEL_ID;

	public String getCarname() {
		return carname;
	}

	public String getImage() {
		return image;
	}

	public String getMODEL_ID() {
		return MODEL_ID;
	}

	public void setCarname(String carname) {
		this.carname = carname;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMODEL_ID(String mODEL_ID) {
		MODEL_ID = mODEL_ID;
	}
	
}
