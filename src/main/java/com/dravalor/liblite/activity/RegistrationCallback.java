/*
 * Outcome of the AddCardDialog shown when the lookup finds no cards. Acceptance ends with result
 * code 6 and OUT_SILENT_REGISTRATION false. Rejection ends with result code 1 and location 1.
 */
package com.dravalor.liblite.activity;

import android.content.Intent;

import com.dravalor.liblite.internal.ResultListener;

class RegistrationCallback implements ResultListener {
    final RegistrationLookupTask owner;

    RegistrationCallback(RegistrationLookupTask registrationLookupTask) {
        owner = registrationLookupTask;
    }

    @Override
    public void onAccept() {
        Intent i = new Intent();
        i.putExtra("OUT_SILENT_REGISTRATION", false);
        owner.activity.setResult(6, i);
        owner.activity.finish();
    }

    @Override
    public void onReject() {
        owner.activity.finishWithLocation(1);
    }
}
