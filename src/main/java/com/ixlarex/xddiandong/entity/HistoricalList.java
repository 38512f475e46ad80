/*
 * Holds one sample point on a recorded trip: latitude, longitude, mileage, speed and time, plus
 * four state strings named for sport, fortifi, external electric and electric state. Every value
 * stays a string, so coordinates and mileage must be parsed to numbers before any map or distance
 * use.
 */
package com.ixlarex.xddiandong.entity;

public class HistoricalList {
	/**
	 * Speed is capitalized unlike the other fields, but its accessors are still getSpeed and
	 * setSpeed.
	 */
	private String latitude,longitude,mileage,Speed,time,sportState,fortifiState,exElectricState,electricState;

	public String getElectricState() {
		return electricState;
	}

	public String getExElectricState() {
		return exElectricState;
	}

	public String getFortifiState() {
		return fortifiState;
	}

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

	public String getSportState() {
		return sportState;
	}

	public String getTime() {
		return time;
	}

	public void setElectricState(String electricState) {
		this.electricState = electricState;
	}

	public void setExElectricState(String exElectricState) {
		this.exElectricState = exElectricState;
	}

	public void setFortifiState(String fortifiState) {
		this.fortifiState = fortifiState;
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

	public void setSportState(String sportState) {
		this.sportState = sportState;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
}
