/*
 * Holds the content text that GenderAdapter shows for each row.
 */
package com.ixlarex.xddiandong.entity;

public class GenderData {
	String content,woman,secrecy,man;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
}
