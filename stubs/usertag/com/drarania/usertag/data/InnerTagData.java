// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The user-tag service behind it is not written yet.
package com.drarania.usertag.data;

public class InnerTagData {
	private String country;
	private String mediaSource;
	private int livingDays;
	private double dynamicAdValue;
	private String osVersion;
	private long deviceRam;
	private String appVersion;
	private String lowPerfDevice;
	private String deviceBrandName;
	private long firstInstallTime;

	public String getCountry() { return country; }

	public String getMediaSource() { return mediaSource; }

	public int getLivingDays() { return livingDays; }

	public double getDynamicAdValue() { return dynamicAdValue; }

	public String getOsVersion() { return osVersion; }

	public long getDeviceRam() { return deviceRam; }

	public String getAppVersion() { return appVersion; }

	public String getLowPerfDevice() { return lowPerfDevice; }

	public String getDeviceBrandName() { return deviceBrandName; }

	public long getFirstInstallTime() { return firstInstallTime; }
}
