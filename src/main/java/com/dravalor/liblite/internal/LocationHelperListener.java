/*
 * LocationListener that writes straight into its LocationHelper's lastLocation field. It uses the
 * helper's own isBetterLocation to decide.
 */
package com.dravalor.liblite.internal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps each update that is better than the helper's current fix.
 */
class LocationHelperListener implements LocationListener {
  final LocationHelper owner;

  LocationHelperListener(LocationHelper owner) {
    this.owner = owner;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Each new fix is compared with the one held now. A worse one is dropped, not queued.
    if (owner.isBetterLocation(location, owner.lastLocation)) {
      owner.lastLocation = location;
    }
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
