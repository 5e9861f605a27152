/*
 * Terms dialog that cannot be cancelled. Proceed starts TermsAcceptCallback, which sends the terms
 * update and on success hides the overlay, runs onAccepted and dismisses. Back runs
 * TermsCancelTask, which closes the dialog and finishes the activity with an error.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.lite.card.R;

import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

/**
 * A dialog to force the user to accept the terms before continuing.
 */
public class ForcedTermsDialog extends LibLiteDialogFragment implements OnClickListener {

    /**
     * Package-private so that TermsAcceptCallback can hide it after success.
     */
    View loadingOverlay;

    /**
     * Run by TermsAcceptCallback without a null check, so it must be set before the user proceeds.
     */
    Runnable onAccepted;

    private void acceptTerms() {
        new CodeAsyncTask(new TermsAcceptCallback(this)).execute();
    }

    public void setOnAccepted(Runnable onAccepted) {
        this.onAccepted = onAccepted;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            acceptTerms();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new TermsCancelTask(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View layout = inflater.inflate(R.layout.liblite_forced_terms, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        this.loadingOverlay = layout.findViewById(R.id.loadingOverlay);
        return layout;
    }
}
