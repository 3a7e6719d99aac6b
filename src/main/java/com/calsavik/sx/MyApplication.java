/*
 * Keeps one process-wide instance reachable through getInstance and tracks the device location
 * with the platform LocationManager. start registers this object for updates from every enabled
 * provider, stop removes it, and each onLocationChanged overwrites the cached fix. Until a fix
 * arrives, the getters fall back to the newest last-known location among the enabled providers.
 * The push-tag methods only store or remove one preference key.
 */
package com.calsavik.sx;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.calsavik.sx.apputils.SharedPrefsUtil;

import java.io.IOException;
import java.util.List;

/**
 * 应用：定位（系统 LocationManager）和推送绑定
 */
public class MyApplication extends Application implements LocationListener {

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;

	private LocationManager locationManager;
	private Location location;
	private boolean started = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// Only providers enabled at this moment are registered; a provider enabled later is added
		// only when start runs again.
		for (String provider : locationManager.getProviders(true)) {
			// Updates arrive at most every 5000 ms and only after a move of at least 10 m.
			locationManager.requestLocationUpdates(provider, 5000, 10, this);
		}
		started = true;
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		locationManager.removeUpdates(this);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 最近一次的位置：定位回调的，没有时取各定位源最后已知的
	 */
	private Location lastLocation() {
		// The fallback runs only while nothing is cached; once a last-known fix is found it stays
		// cached until a callback replaces it.
		if (location == null) {
			for (String provider : locationManager.getProviders(true)) {
				Location known = locationManager.getLastKnownLocation(provider);
				// Keeps the newest fix by timestamp, so an old GPS fix loses to a more recent
				// network fix.
				if (known != null && (location == null || known.getTime() > location.getTime())) {
					location = known;
				}
			}
		}
		return location;
	}

	public String getLatitude() {
		// lastLocation() also fills the field, so reading location right after a non-null check is
		// consistent; no fix gives "".
		return lastLocation() == null ? "" : String.valueOf(location.getLatitude());
	}

	public String getLongitude() {
		return lastLocation() == null ? "" : String.valueOf(location.getLongitude());
	}

	/**
	 * 当前位置的地址
	 */
	public String getAddrStr() {
		if (lastLocation() == null) {
			return "";
		}
		try {
			// Asks the platform Geocoder for a single address, synchronously, for the cached
			// coordinates.
			List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return list == null || list.isEmpty() || list.get(0).getAddressLine(0) == null ? "" : list.get(0).getAddressLine(0);
		} catch (IOException e) {
			// Geocoding failures such as an unavailable service or network also give "".
			return "";
		}
	}

	/**
	 * 绑定推送标签：没有可用的推送服务，只记下绑定的标签
	 */
	public void bindForApp(String tag) {
		SharedPrefsUtil.putValue(this, "BindTag", tag);
	}

	public void unBindForApp() {
		SharedPrefsUtil.remove(this, "BindTag");
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
