/*
 * Holds one color entry with an image, a COLOR_ID, a color name and an RGB string. Nothing is
 * parsed or checked, so the RGB value reaches callers in whatever text form it was set.
 */
package com.ixlarex.xddiandong.entity;

public class CarColor {
	String image,COLOR_ID,color,RGB;

	public String getCOLOR_ID() {
		return COLOR_ID;
	}

	public String getColor() {
		return color;
	}

	public String getImage() {
		return image;
	}

	public String getRGB() {
		return RGB;
	}

	public void setCOLOR_ID(String cOLOR_ID) {
		COLOR_ID = cOLOR_ID;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRGB(String rGB) {
		RGB = rGB;
	}
	
}
