/*
 * Holds one fault record and its reply: record date, picture URL, equipment code, reply date and
 * reply message, a connect string and a breakdownsId. All seven fields are strings with plain
 * accessors and no checks, each null until set.
 */
package com.ixlarex.xddiandong.entity;

public class FaultHistory {
	/**
	 * No date or URL handling happens here: recordDate and replayDate stay as the text they were
	 * given, and pictureUrl is returned exactly as stored.
	 */
	String recordDate,pictureUrl,equipmentCode,replayDate,replayMessage,connect,breakdownsId;

	public String getBreakdownsId() {
		return breakdownsId;
	}

	public void setBreakdownsId(String breakdownsId) {
		this.breakdownsId = breakdownsId;
	}

	public String getConnect() {
		return connect;
	}

	public String getEquipmentCode() {
		return equipmentCode;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getReplayDate() {
		return replayDate;
	}

	public String getReplayMessage() {
		return replayMessage;
	}

	public void setConnect(String connect) {
		this.connect = connect;
	}

	public void setEquipmentCode(String equipmentCode) {
		this.equipmentCode = equipmentCode;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public void setReplayDate(String replayDate) {
		this.replayDate = replayDate;
	}

	public void setReplayMessage(String replayMessage) {
		this.replayMessage = replayMessage;
	}
	
}
