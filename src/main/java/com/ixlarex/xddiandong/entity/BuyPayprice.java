/*
 * Holds a price and a pay message, both as strings with no parsing or checks; each stays null
 * until its setter is called.
 */
package com.ixlarex.xddiandong.entity;

public class BuyPayprice {
	String price,payMessage;

	public String getPayMessage() {
		return payMessage;
	}

	public String getPrice() {
		return price;
	}

	public void setPayMessage(String payMessage) {
		this.payMessage = payMessage;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	
}
