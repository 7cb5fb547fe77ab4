/*
 * Holds one device's name, IP, type and connection flag; it can travel through a Parcel and be
 * sorted by name. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: name, IP, then status as one byte. deviceType is not written, so a bean rebuilt through
 * CREATOR has a null type.
 */
package com.samsung.mobileauthor.application.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * deviceName is the name of the Device once it is connected, deviceIP is the IP
 * of the device, connectionStatus is used to identify if the Device is still
 * connected
 */
public class DeviceDetailBean implements Parcelable, Comparable<DeviceDetailBean>   {

	private String deviceName = null;
	private String deviceIP = null;
	private String deviceType = null;
	private Boolean connectionStatus = false;
	LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();

	public static final Parcelable.Creator<DeviceDetailBean> CREATOR = new Parcelable.Creator<DeviceDetailBean>() {
		public DeviceDetailBean createFromParcel(Parcel In) {
			return new DeviceDetailBean(In);
		}

		public DeviceDetailBean[] newArray(int Size) {
			return new DeviceDetailBean[Size];
		}
	};

	public DeviceDetailBean() {
		this.deviceName = null;
		this.deviceIP = null;
		this.connectionStatus = false;
	}

	/**
	 * status is stored as given; writeToParcel unboxes it, so it must be non-null by the time the
	 * bean is parcelled.
	 */
	public DeviceDetailBean(String deviceName, String deviceIp, Boolean status) {
		this.deviceName = deviceName;
		this.deviceIP = deviceIp;
		this.connectionStatus = status;
	}

	/**
	 * Status comes back true only for byte 1, which matches the 1 or 0 that writeToParcel writes.
	 */
	public DeviceDetailBean(Parcel In) {
		this.deviceName = In.readString();
		this.deviceIP = In.readString();
		this.connectionStatus = (In.readByte() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public Boolean getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(boolean connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public void setDeviceIP(String deviceIp) {
		this.deviceIP = deviceIp;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public void writeToParcel(Parcel Out, int Flag) {
		Out.writeString(deviceName);
		Out.writeString(deviceIP);
		Out.writeByte((byte) (connectionStatus ? 1 : 0));

	}

	/**
	 * Compares names without regard to case by upper-casing both, so "lobby" and "Lobby" compare
	 * as 0. If either name is null, it returns 0 and treats the two beans as equal.
	 */
	@Override
	public int compareTo(DeviceDetailBean o) {
		if ((this.getDeviceName() != null) && (o.getDeviceName() != null)) {
			return this.getDeviceName().toUpperCase()
					.compareTo(o.getDeviceName().toUpperCase());
		} else {
			return 0;
		}
	}

}
