/*
 * Holds one location sample as latitude, longitude, mileage and speed strings. It implements
 * Serializable, so it can be put into an Intent extra or a Bundle; with no explicit
 * serialVersionUID, the id is derived from the class shape and changes whenever its fields change.
 */
package com.ixlarex.xddiandong.entity;

import java.io.Serializable;

public class LocationList implements Serializable{
	private String latitude,longitude,mileage,Speed;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMileage() {
		return mileage;
	}

	public String getSpeed() {
		return Speed;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setSpeed(String speed) {
		Speed = speed;
	}
	
}
