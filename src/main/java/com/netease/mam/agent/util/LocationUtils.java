/*
 * Keeps a shared LocationManager and listener for network-provider updates and serves the last
 * known fix either as a "lat,lng" string or as a geocoded "country|admin area|locality" string.
 * init must run first: it does nothing when the config disables location, otherwise it registers
 * the listener and sets locationEnable. Both getters check locationEnable before touching
 * locationManager and return null on any failure. removeLocationListener unregisters the listener
 * and clears it.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.netease.mam.agent.AgentConfig;

import java.util.List;

public class LocationUtils {
	
	private static LocationManager locationManager;
	private static LocationListener locationListener;
	
	private static boolean locationEnable = false;
	
	
	public static void init(Context context, AgentConfig agentConfig) {
		if(!agentConfig.isLocationEnable()) {
			return;
		}
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			addLocationListener(agentConfig.getLocationMinTime(), 
					agentConfig.getLocationMinDistance());
		} catch (Exception e) {
		}
		// Set even when the try block failed; the getters' own catch blocks then turn errors into
		// null.
		locationEnable = true;
	}
	
	private static boolean addLocationListener(long minTime, float minDistanceChangedForLocationUpdates) {
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Every callback is empty, so update values are requested but not used here.
			locationListener = new LocationListener() {
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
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
			};
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					minTime, minDistanceChangedForLocationUpdates, locationListener);
			return true;
		} else {
			// Returns false without registering when the network provider is off; init ignores
			// this result.
			return false;
		}
	}
	
	public static void removeLocationListener() {
		try {
			// Clearing the field after removal makes a second call do nothing.
			if(locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
		} catch (Exception e) {
		}
	}
	
	public static String getLastKnownLocation() {
		if(!locationEnable) {
			return null;
		}
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				return null;
			}
			// Example: latitude 30.5 and longitude 120.1 give "30.5,120.1".
			String geo = location.getLatitude() + "," + location.getLongitude();
			
			return geo;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String getLocation(Context context) {
		if(!locationEnable) {
			return null;
		}
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Geocoder geocoder = new Geocoder(context);
			// A null last-known location throws here, and the catch turns that into a null result.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			String localRegion = null;
			if (addresses != null && addresses.size() > 0) {
				// Only the first address is used; a missing part appears as the word null between
				// the bars.
				localRegion = addresses.get(0).getCountryName() + "|" + addresses.get(0).getAdminArea() + "|" + addresses.get(0).getLocality();
			}
			return localRegion;
		} catch (Exception e) {
		}
		return null;
	}

}
