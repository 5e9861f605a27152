/*
 * Acceptance action for the ForcedTermsDialog from PreRegNoticeRunnable. It starts the card-list
 * lookup with that runnable's activity and wait dialog.
 */
package com.dravalor.liblite.activity;

class PreRegNoticeForwardRunnable implements Runnable {
    final PreRegNoticeRunnable owner;

    PreRegNoticeForwardRunnable(PreRegNoticeRunnable preRegNoticeRunnable) {
        owner = preRegNoticeRunnable;
    }

    @Override
    public void run() {
        owner.activity.checkSilentRegistration(owner.waitDialog);
    }
}
