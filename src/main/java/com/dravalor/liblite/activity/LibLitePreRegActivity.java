/*
 * Variant of the activity that checks whether the user already has a card registered and reports
 * that with result code 6, instead of paying. Its startFromCode override does not require IN_CODE.
 * It runs the same card task with pre-registration callbacks, and every successful path ends in
 * RegistrationLookupTask via checkSilentRegistration.
 */
package com.dravalor.liblite.activity;

import app.payments.core.messages.Responses.MTCardList;
import app.card.dialog.CardTaskLauncher;
import app.card.dialog.ConfirmDialog;
import app.card.ui.pinning.RootDetection;
import com.dravalor.liblite.internal.CodeAsyncTask;

public class LibLitePreRegActivity extends LibLiteActivity {

	/**
	 * Stays true unless PreRegDialogRunnable shows its MsisdnDialog2. The value is reported as
	 * OUT_SILENT_REGISTRATION.
	 */
	boolean silent = true;

	@Override
	protected void startFromCode() {
		if (RootDetection.isRooted()) {
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setConfirmAction(new PreRegStartRunnable(this));
			dialog.show(getFragmentManager(), null);
		} else {
			initFromIntent();
		}

	}

	final void initFromIntent() {

		WaitDialogFragment waitDialog = new WaitDialogFragment();
		waitDialog.show(getFragmentManager(), null);

		CardTaskLauncher.launchCardTask(client,
				new PreRegRetryRunnable(this, waitDialog),
				new PreRegDialogRunnable(this, waitDialog),
				new PreRegErrorCallback(this, waitDialog),
				new PreRegNoticeRunnable(this, waitDialog));
	}

	void checkSilentRegistration(WaitDialogFragment waitDialog) {
		new CodeAsyncTask(new RegistrationLookupTask(this, waitDialog)).execute();
	}
}
