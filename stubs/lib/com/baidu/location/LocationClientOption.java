// Stand-in for the Baidu location SDK: the settings LocationClient reads when it starts.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** Both the network and the gps provider. */
		Hight_Accuracy
	}

	int mScanSpan = 0;
	boolean mIsNeedAddress = false;

	/** The one mode there is: LocationClient always asks both providers. */
	public void setLocationMode(LocationMode mode) {
	}

	/** The device's coordinates are handed on as the device gives them, in any coordinate type. */
	public void setCoorType(String coorType) {
	}

	/** Least time in ms between two fixes. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	/** Whether each fix carries an address from the device's Geocoder. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
