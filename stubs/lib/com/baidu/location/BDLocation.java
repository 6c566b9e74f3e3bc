// Stand-in for the Baidu location SDK: one fix of the device, as LocationClient hands it on.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private final Location mLocation;
	private final String mAddrStr;

	BDLocation(Location location, String addrStr) {
		mLocation = location;
		mAddrStr = addrStr;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mLocation.getTime()));
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mLocation.getAccuracy();
	}

	/** Speed in km/h. */
	public float getSpeed() {
		return mLocation.getSpeed() * 3.6f;
	}

	/** Satellites used for the fix, when the provider tells it (else 0). */
	public int getSatelliteNumber() {
		return mLocation.getExtras() == null ? 0 : mLocation.getExtras().getInt("satellites");
	}

	public float getDirection() {
		return mLocation.getBearing();
	}

	/** The network operator is not known to the device provider: 0. */
	public int getOperators() {
		return 0;
	}

	/** The address the device's Geocoder gave for the fix, or "". */
	public String getAddrStr() {
		return mAddrStr;
	}
}
