/*
 * Confirm action of the permission MessageDialog. It requests phone-state and fine-location access
 * with code 1754, and the answer arrives in LibLiteActivity.onRequestPermissionsResult.
 */
package com.dravalor.liblite.activity;

import androidx.core.app.ActivityCompat;

class RequestPermissionsRunnable implements Runnable {
    final LibLiteActivity activity;

    RequestPermissionsRunnable(LibLiteActivity libLiteActivity) {
        activity = libLiteActivity;
    }

    @Override
    public void run() {
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1754);
    }
}
