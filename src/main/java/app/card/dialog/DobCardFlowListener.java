package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Result of ValidateDobDialog. Acceptance looks the code up again, which closes the stored
 * dialog. Rejection reopens the card dialog.
 */
class DobCardFlowListener implements ResultListener {
    @Override
    public void onAccept() {
        DialogTaskLauncher.queryCode(dialog, activity);
    }

    @Override
    public void onReject() {
        activity.showCardDialog();
    }

    final CardPaymentDialog owner;

    final ValidateDobDialog dialog;

    final LibLiteActivity activity;

    DobCardFlowListener(CardPaymentDialog owner, ValidateDobDialog dialog, LibLiteActivity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }
}
