/*
 * Confirmation dialog that runs a caller-supplied action when the proceed button is tapped and
 * then closes itself, while the back action ends the activity through ConfirmDismissAction.
 * setConfirmAction must be called before the button can be tapped, since onClick runs the stored
 * action directly.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lite.card.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class ConfirmDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private Runnable confirmAction;

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    @Override
    public void onClick(View v) {
        confirmAction.run();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new ConfirmDismissAction(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.liblite_root, container);
        // The dialog does not close on its own, so the proceed button and the back action
        // registered in onCreateDialog are the ways out of it.
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        return view;
    }
}
