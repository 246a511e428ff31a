// Stands in for the AMap location SDK's AMapLocation: an Android Location with province, city and an error code.
package com.amap.api.location;

import android.location.Location;

/**
 * Error code 0 means a fix. Province and city come from the fix's extras "province" and "city".
 */
public class AMapLocation extends Location {
	private final AMapException exception;

	AMapLocation(Location fix, int errorCode) {
		super(fix);
		exception = new AMapException(errorCode);
	}

	public String getProvince() {
		return getExtras() == null ? null : getExtras().getString("province");
	}

	public String getCity() {
		return getExtras() == null ? null : getExtras().getString("city");
	}

	public AMapException getAMapException() {
		return exception;
	}
}
