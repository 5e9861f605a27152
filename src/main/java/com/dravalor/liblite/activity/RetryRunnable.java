/*
 * Confirm action of the ConfirmDialog shown on a rooted device. It reruns startCardFlow with the
 * root check turned off.
 */
package com.dravalor.liblite.activity;

class RetryRunnable implements Runnable {
    final LibLiteActivity activity;

    RetryRunnable(LibLiteActivity libLiteActivity) {
        activity = libLiteActivity;
    }

    @Override
    public void run() {
        activity.startCardFlow(false);
    }
}
