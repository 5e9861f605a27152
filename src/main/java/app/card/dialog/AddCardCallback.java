package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Handles the add-card dialog's result. Accept opens the stored msisdnDialog; reject reopens the
 * card payment dialog.
 */
class AddCardCallback implements ResultListener {
    final CardPaymentDialog cardDialog;
    final LibLiteActivity activity;
    final AddCardDialog msisdnDialog;

    AddCardCallback(CardPaymentDialog cardDialog, LibLiteActivity activity, AddCardDialog msisdnDialog) {
        this.cardDialog = cardDialog;
        this.activity = activity;
        this.msisdnDialog = msisdnDialog;
    }

    @Override
    public void onAccept() {
        DialogTaskLauncher.show(msisdnDialog, activity);
    }

    @Override
    public void onReject() {
        activity.showCardDialog();
    }
}
