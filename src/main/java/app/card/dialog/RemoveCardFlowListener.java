package app.card.dialog;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.DialogTaskLauncher;
import com.dravalor.liblite.internal.ResultListener;

/**
 * Bridges a LibLite accept/reject result to this app: accepting shows the remove-card dialog,
 * rejecting reopens the card dialog.
 */
class LibLiteCallback implements ResultListener {
    final CardPaymentDialog service;
    final RemoveCardDialog handler;
    final LibLiteActivity activity;

    LibLiteCallback(CardPaymentDialog service, RemoveCardDialog handler, LibLiteActivity activity) {
        this.service = service;
        this.handler = handler;
        this.activity = activity;
    }


    @Override
    public void onAccept() {
        DialogTaskLauncher.show(handler, activity);
    }

    @Override
    public void onReject() {
        activity.showCardDialog();
    }
}
