/*
 * Holds one device message with a type, a record date, the content, an equipment code and a fault
 * number. Every value is a string with no parsing, so recordDate keeps whatever date format it was
 * set in and faultNumber is not numeric here.
 */
package com.ixlarex.xddiandong.entity;

public class DeviceMessage {
	String type,recordDate,content,equipmentCode,faultNumber;

	public String getContent() {
		return content;
	}

	public String getEquipmentCode() {
		return equipmentCode;
	}

	public String getFaultNumber() {
		return faultNumber;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEquipmentCode(String equipmentCode) {
		this.equipmentCode = equipmentCode;
	}

	public void setFaultNumber(String faultNumber) {
		this.faultNumber = faultNumber;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
