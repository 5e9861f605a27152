package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Result of ValidateSimpleDialog. Acceptance looks the code up again, which closes the stored
 * dialog. Rejection reopens the card dialog.
 */
class SimpleCardFlowListener implements ResultListener {
    @Override
    public void onAccept() {
        DialogTaskLauncher.queryCode(dialog, activity);
    }

    @Override
    public void onReject() {
        activity.showCardDialog();
    }

    final CardPaymentDialog owner;

    final ValidateSimpleDialog dialog;

    final LibLiteActivity activity;

    SimpleCardFlowListener(CardPaymentDialog owner, ValidateSimpleDialog dialog, LibLiteActivity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }
}
