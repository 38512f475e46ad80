/*
 * Holds one recorded trip: a TIME_NODE_ID, trajectoryId and equipment code, start and end times,
 * speed and distance as strings, and a list of HistoricalList points. The point list is stored and
 * returned by reference, so changes made to the list passed to setList show through getList.
 */
package com.ixlarex.xddiandong.entity;

import java.util.List;

public class Historical {
	private String TIME_NODE_ID,trajectoryId,equipmentCode;
	private String startTime,endTime,Speed,distance;
	/**
	 * The field is named List, the same as the java.util.List type; Java tells them apart by
	 * context, so List<HistoricalList> here still names the type.
	 */
	private List<HistoricalList> List;
	
	public String getDistance() {
		return distance;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getEquipmentCode() {
		return equipmentCode;
	}
	public List<HistoricalList> getList() {
		return List;
	}
	public String getSpeed() {
		return Speed;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getTIME_NODE_ID() {
		return TIME_NODE_ID;
	}
	public String getTrajectoryId() {
		return trajectoryId;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setEquipmentCode(String equipmentCode) {
		this.equipmentCode = equipmentCode;
	}
	public void setList(List<HistoricalList> list) {
		// In an expression List can only be the field, so this assigns the field rather than
		// referring to the type.
		List = list;
	}
	public void setSpeed(String speed) {
		Speed = speed;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setTIME_NODE_ID(String tIME_NODE_ID) {
		TIME_NODE_ID = tIME_NODE_ID;
	}
	public void setTrajectoryId(String trajectoryId) {
		this.trajectoryId = trajectoryId;
	}
	
}
