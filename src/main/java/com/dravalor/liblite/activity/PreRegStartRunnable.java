/*
 * Confirm action of the ConfirmDialog that LibLitePreRegActivity shows on a rooted device. It
 * starts the pre-registration card task.
 */
package com.dravalor.liblite.activity;

class PreRegStartRunnable implements Runnable {
    final LibLitePreRegActivity activity;

    PreRegStartRunnable(LibLitePreRegActivity libLitePreRegActivity) {
        activity = libLitePreRegActivity;
    }

    @Override
    public void run() {
        activity.initFromIntent();
    }
}
