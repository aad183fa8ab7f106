/*
 * Turns the device's most recent known position into a place name. getLocation picks the newest
 * last-known fix among enabled providers without asking for updates. getPlace then
 * reverse-geocodes that fix to the first address line or the locality.
 */
package com.weibo.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 读取设备最近一次的定位，并把它转换成地名。
 */
public class LocationUtil {

	private Context context;
	private Geocoder geocoder;

	public LocationUtil(Context context) {
		this.context = context;
		geocoder = new Geocoder(context, Locale.getDefault());
	}

	/**
	 * 各定位来源中最新的一次定位，没有时为 null。
	 */
	public Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) lists only enabled providers; a provider with no cached fix is
		// skipped.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// The newest fix by time wins; for example, a fix at time 5000 beats one at 3000.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * 当前定位的地名，没有定位或查不到地名时为 ""。
	 */
	public String getPlace() {
		Location location = getLocation();
		if (location == null) {
			return "";
		}
		try {
			// Asks for at most one address; an IOException from the geocoder yields "".
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return "";
			}
			Address address = addresses.get(0);
			// A max index of -1 means the address has no lines, so the locality is used instead.
			String place = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
			return place == null ? "" : place;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
