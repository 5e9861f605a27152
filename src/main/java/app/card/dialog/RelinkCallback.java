/*
 * Result listener for the relink phone-number dialog. On accept it forwards acceptance to the
 * original add-card dialog's completion listener. On reject it opens a fresh AddCardDialog with
 * that same listener, using the activity captured when the relink began.
 */
package app.card.dialog;

import android.app.Activity;

import com.dravalor.liblite.internal.ResultListener;

class RelinkCallback implements ResultListener {

    final CardLinkTask task;
    final Activity activity;

    RelinkCallback(CardLinkTask task, Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onAccept() {
        task.owner.completionListener.onAccept();
    }

    @Override
    public void onReject() {
        AddCardDialog cardDialog = new AddCardDialog();
        cardDialog.setCompletionListener(task.owner.completionListener);
        cardDialog.show(activity.getFragmentManager(), null);
    }
}
