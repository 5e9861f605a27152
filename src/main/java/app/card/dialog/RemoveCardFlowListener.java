/*
 * Result callbacks for a RemoveCardDialog. They are built with the card dialog, the remove dialog
 * and the activity that shows them.
 */
package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Result of RemoveCardDialog. Acceptance looks the code up again, which closes the stored dialog
 * and shows the refreshed cards. Rejection reopens the card dialog.
 */
class RemoveCardFlowListener implements ResultListener {
    final CardPaymentDialog owner;
    final RemoveCardDialog dialog;
    final LibLiteActivity activity;

    RemoveCardFlowListener(CardPaymentDialog owner, RemoveCardDialog dialog, LibLiteActivity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }


    @Override
    public void onAccept() {
        // The remove dialog itself and the activity go to DialogTaskLauncher.queryCode. The card
        // dialog held in owner is not passed.
        DialogTaskLauncher.queryCode(dialog, activity);
    }

    @Override
    public void onReject() {
        // The card dialog is reopened through the activity, not through owner.
        activity.showCardDialog();
    }
}
