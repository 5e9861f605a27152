/*
 * Asks the user to confirm removal of a card. The caller sets the card option and the completion
 * listener before showing. Proceed shows the overlay and starts RemoveCardCallback with the
 * hosting activity; that callback delinks the card and reports through the listener, or finishes
 * the activity with an error. Back runs RemoveCardCancelTask.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.ResultListener;

public class RemoveCardDialog extends LibLiteDialogFragment implements OnClickListener {

    private View loadingOverlay;

    /**
     * Package-private, because RemoveCardCallback reads its card id for the delink request.
     */
    CardOption cardOption;

    /**
     * Called by RemoveCardCallback on success and by RemoveCardCancelTask on back, so it must be
     * set in both cases.
     */
    ResultListener completionListener;

    private void submitRemoval(LibLiteActivity activity) {
        new CodeAsyncTask(new RemoveCardCallback(this, activity)).execute();
    }

    public void setCardOption(CardOption cardOption) {
        this.cardOption = cardOption;
    }

    public void setCompletionListener(ResultListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // The overlay is shown before the request starts, so repeated taps sit under it while
            // the request runs.
            loadingOverlay.setVisibility(View.VISIBLE);
            submitRemoval(getLiteActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new RemoveCardCancelTask(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View layout = inflater.inflate(R.layout.liblite_remove_card, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        this.loadingOverlay = layout.findViewById(R.id.loadingOverlay);
        return layout;
    }
}
