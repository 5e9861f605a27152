/*
 * Keeps one shared instance that remembers the better of the last GPS and network fixes and
 * registers a listener for further updates from each enabled provider. collectCellInfo combines
 * that remembered fix with the current cell's ids into a DeviceLocation, so startUpdates should
 * run first or the coordinates stay unset. stopUpdates only acts once startUpdates has obtained
 * the location manager.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import app.payments.core.nix.model.DeviceLocation;

public class LocationHelper {
  Location lastLocation;
  LocationListener listener = new LocationHelperListener(this);
  private static LocationHelper instance = new LocationHelper();
  private LocationManager locationManager;

  public static void stopUpdates() {
    if (instance.locationManager != null && instance.listener != null) {
      instance.locationManager.removeUpdates(instance.listener);
    }
  }

  public static void startUpdates(Context ctx) {
    instance.requestLocation(ctx);
  }

  private boolean equalsNullSafe(String s1, String s2) {
    if (s1 == null) {
      return s2 == null;
    }
    return s1.equals(s2);
  }

  public static DeviceLocation collectCellInfo(Context ctx) {
    DeviceLocation location = new DeviceLocation();
    if (instance.lastLocation != null) {
      location.latitude = instance.lastLocation.getLatitude();
      location.longitude = instance.lastLocation.getLongitude();
    }
    try {
      TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

      GsmCellLocation gsm = (GsmCellLocation) telephonyManager.getCellLocation();

      String networkOperator = telephonyManager.getNetworkOperator();

      // The operator string is split after three characters, e.g. "12345" gives mcc "123" and mnc
      // "45". A non-GSM cell location, a missing cell or a shorter string throws. Because the
      // fields are assigned only after every read succeeds, the cell fields then stay unset while
      // the coordinates are kept.
      String mcc = networkOperator.substring(0, 3);
      String mnc = networkOperator.substring(3);
      int cid = gsm.getCid();
      int lac = gsm.getLac();
      location.cid = cid;
      location.mcc = mcc;
      location.mnc = mnc;
      location.lac = lac;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return location;
  }

  private void requestLocation(Context ctx) {
    try {
      if (locationManager == null) {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
      }
      Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      // If no network fix exists, the GPS one is taken even when it is null too.
      if (isBetterLocation(gps, net)) {
        lastLocation = gps;
      } else {
        lastLocation = net;
      }
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        // Zero minimum time and distance ask for every update the provider produces.
        locationManager
            .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
      }
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        locationManager
            .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    final int TWO_MINUTES = 1000 * 60 * 2;
    if (currentBestLocation == null) {
      return true;
    }
    if (location == null) {
      return false;
    }
    // Fixes more than two minutes apart are decided by age alone, e.g. one that is 3 minutes newer
    // wins even if it is less accurate.
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
    boolean isNewer = timeDelta > 0;
    if (isSignificantlyNewer) {
      return true;
    } else if (isSignificantlyOlder) {
      return false;
    }
    // The float difference is truncated to whole meters, e.g. 10.5 and 10.2 give 0, which counts
    // as neither more nor less accurate.
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
    boolean isFromSameProvider = equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
      return true;
    }
    return false;
  }
}
