/*
 * Requests network-based location updates through LocationManagerProxy and logs each fix that
 * arrives without an error. start must come before stop, since the proxy field is set only in
 * start; getLastLocation works on its own without start.
 */
package com.zenbetra.meetin;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zenbetra.meetin.utils.Logger;

public class MeetInLocationManager {
	private LocationManagerProxy mLocationManagerProxy;
	private String TAG = MeetInLocationManager.class.getSimpleName();
	private Context context;
	private static long minTime = 3 * 1000; // 更新时间([毫秒])

	public MeetInLocationManager(Context context) {
		this.context = context;
	}

	public void start() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		mLocationManagerProxy.setGpsEnable(false);
		// GPS is turned off, and the "lbs" provider is asked for updates at least minTime (3000
		// ms) apart, with a minimum distance of 15.
		mLocationManagerProxy.requestLocationData(
				"lbs", minTime, 15, listener);
	}

	/**
	 * Removes the listener before destroying the proxy; both calls need start to have run.
	 */
	public void stop() {
		mLocationManagerProxy.removeUpdates(listener);
		mLocationManagerProxy.destroy();
	}

	public static Location getLastLocation(Context context) {
		return LocationManagerProxy.getInstance(context)
				.getLastKnownLocation("lbs");
	}

	AMapLocationListener listener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		// Only logs: a fix with error code 0 has its coordinates and accuracy logged, and any
		// other code is logged and otherwise ignored.
		@Override
		public void onLocationChanged(AMapLocation lastLocation) {
			if (lastLocation == null) {
				return;
			}
			Log.d(TAG, "onLocationChanged:"
					+ lastLocation.getAMapException().getErrorCode());
			if (lastLocation != null
					&& lastLocation.getAMapException().getErrorCode() == 0) {
				Logger.d(
						TAG,
						"update lastLocation.getLatitude():"
								+ lastLocation.getLatitude()
								+ "  lastLocation.getLongitude():"
								+ lastLocation.getLongitude()
								+ " lastLocation.getAccuracy():"
								+ lastLocation.getAccuracy());
			}
		}

	};
}
