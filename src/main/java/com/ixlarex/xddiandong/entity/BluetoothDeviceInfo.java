/*
 * Pairs a BluetoothDevice with values kept alongside it: signal strength, a connecting flag, and
 * several int fields with version, type and code names. Every field is private and is reached only
 * through the getters and setters; the ints start at 0, isConnecting starts false and
 * bluetoothDevice stays null until set.
 */
package com.ixlarex.xddiandong.entity;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
	private BluetoothDevice bluetoothDevice;
	private boolean isConnecting=false;
	private int rssi;//信号强度
	private int version;
	private int versionname;
	private int distinguish;
	private int Manufacturertype;
	private int C3_number;
	private int code;
	
	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}
	public int getC3_number() {
		return C3_number;
	}
	public int getCode() {
		return code;
	}
	public int getDistinguish() {
		return distinguish;
	}
	public int getManufacturertype() {
		return Manufacturertype;
	}
	public int getRssi() {
		return rssi;
	}
	public int getVersion() {
		return version;
	}
	public int getVersionname() {
		return versionname;
	}
	public boolean isConnecting() {
		return isConnecting;
	}
	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}
	public void setC3_number(int c3_number) {
		C3_number = c3_number;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * setConnecting and setIsConnecting both write isConnecting, so a call through either name has
	 * the same effect.
	 */
	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}
	public void setDistinguish(int distinguish) {
		this.distinguish = distinguish;
	}
	public void setIsConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}
	public void setManufacturertype(int manufacturertype) {
		Manufacturertype = manufacturertype;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setVersionname(int versionname) {
		this.versionname = versionname;
	}
	
}
