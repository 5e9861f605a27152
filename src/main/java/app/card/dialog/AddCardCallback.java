package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Handles the add-card dialog's result. Accept looks the code up again, which closes the stored
 * add-card dialog; reject reopens the card payment dialog.
 */
class AddCardCallback implements ResultListener {
    final CardPaymentDialog cardDialog;
    final LibLiteActivity activity;
    final AddCardDialog addCardDialog;

    AddCardCallback(CardPaymentDialog cardDialog, LibLiteActivity activity, AddCardDialog addCardDialog) {
        this.cardDialog = cardDialog;
        this.activity = activity;
        this.addCardDialog = addCardDialog;
    }

    @Override
    public void onAccept() {
        DialogTaskLauncher.queryCode(addCardDialog, activity);
    }

    @Override
    public void onReject() {
        activity.showCardDialog();
    }
}
