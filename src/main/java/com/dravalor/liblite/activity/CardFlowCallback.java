/*
 * Reacts to the outcome of an AddCardDialog opened by the activity. Acceptance passes the dialog
 * and the activity to DialogTaskLauncher.queryCode. Rejection either ends the activity or reopens
 * the card dialog.
 */
package com.dravalor.liblite.activity;

import app.payments.core.messages.Responses.MTCardList;
import app.card.dialog.AddCardDialog;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

class CardFlowCallback implements ResultListener {
    final LibLiteActivity activity;
    final AddCardDialog dialog;

    CardFlowCallback(LibLiteActivity libLiteActivity, AddCardDialog addCardDialog) {
        activity = libLiteActivity;
        dialog = addCardDialog;
    }

    @Override
    public void onAccept() {
        DialogTaskLauncher.queryCode(dialog, activity);
    }

    @Override
    public void onReject() {
        MTCardList cardList = activity.getCardList();
        // With no cards on record there is nothing to choose from, so the activity closes with
        // result code 1 and location 1 instead of showing the dialog again.
        if (cardList == null || cardList.getCardOptionsCount() == 0) {
            activity.finishWithLocation(1);
            return;
        }
        activity.showCardDialog();
    }
}
