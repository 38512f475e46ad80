/*
 * Plain data holder for a service site: name, location, coordinates, hours, phone, area and
 * distance.
 */
package com.ixlarex.xddiandong.entity;
/**
 * Service site; coordinates stay strings, distance is in metres.
 */
public class NetWork {
	/**
	 * The fields are package-private and have no defaults. The Strings start as null and distance
	 * starts at 0 until set.
	 */
	String siteName,location,latitude,longitude,workTime,phone,city,district,remark;
	int distance;
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * city, district and remark have setters but no getters, so code outside the package can write
	 * them but not read them.
	 */
	public void setCity(String city) {
		this.city = city;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
}
