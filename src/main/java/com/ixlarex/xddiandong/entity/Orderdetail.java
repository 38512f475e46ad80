/*
 * Holds one order's details: trade number, close time, body, subject, invoice amount, title, image
 * URL and device name. All eight are private strings with plain accessors, so INVOICE_AMOUNT must
 * be parsed before any sum or comparison, and GMT_CLOSE keeps whatever time format it was given.
 */
package com.ixlarex.xddiandong.entity;

public class Orderdetail {
	private String TRADE_NO,GMT_CLOSE,BODY,SUBJECT,INVOICE_AMOUNT,TITLE,IMG_URL,DEVICE_NAME;

	public String getBODY() {
		return BODY;
	}

	public String getDEVICE_NAME() {
		return DEVICE_NAME;
	}

	public String getGMT_CLOSE() {
		return GMT_CLOSE;
	}

	public String getIMG_URL() {
		return IMG_URL;
	}

	public String getINVOICE_AMOUNT() {
		return INVOICE_AMOUNT;
	}

	public String getSUBJECT() {
		return SUBJECT;
	}

	public String getTITLE() {
		return TITLE;
	}

	public String getTRADE_NO() {
		return TRADE_NO;
	}

	public void setBODY(String bODY) {
		BODY = bODY;
	}

	public void setDEVICE_NAME(String dEVICE_NAME) {
		DEVICE_NAME = dEVICE_NAME;
	}

	public void setGMT_CLOSE(String gMT_CLOSE) {
		GMT_CLOSE = gMT_CLOSE;
	}

	public void setIMG_URL(String iMG_URL) {
		IMG_URL = iMG_URL;
	}

	public void setINVOICE_AMOUNT(String iNVOICE_AMOUNT) {
		INVOICE_AMOUNT = iNVOICE_AMOUNT;
	}

	public void setSUBJECT(String sUBJECT) {
		SUBJECT = sUBJECT;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public void setTRADE_NO(String tRADE_NO) {
		TRADE_NO = tRADE_NO;
	}
	
}
