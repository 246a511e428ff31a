// Stands in for the AMap location SDK's LocationManagerProxy, over Android's own LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The AMap provider "lbs" is Android's network provider: a run or test sets a fix there (Robolectric's
 * ShadowLocationManager).
 */
public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Only the network provider is used, as with GPS off.
	 */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, 0));
			}
		};
		listeners.put(listener, forward);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		manager.removeUpdates(listeners.remove(listener));
	}

	public void destroy() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}

	/**
	 * Never null: without a fix the location is at 0,0 with error code 1.
	 */
	public AMapLocation getLastKnownLocation(String provider) {
		Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return fix == null ? new AMapLocation(new Location(provider), 1) : new AMapLocation(fix, 0);
	}
}
