/*
 * Acceptance action for the ForcedTermsDialog shown by ShowNoticeRunnable. It passes that
 * runnable's wait dialog and activity to DialogTaskLauncher.queryCode.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.internal.DialogTaskLauncher;

class NoticeDismissRunnable implements Runnable {
    final ShowNoticeRunnable owner;

    NoticeDismissRunnable(ShowNoticeRunnable showNoticeRunnable) {
        owner = showNoticeRunnable;
    }

    @Override
    public void run() {
        DialogTaskLauncher.queryCode(owner.waitDialog, owner.activity);
    }
}
