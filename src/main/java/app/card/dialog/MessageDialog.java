/*
 * Shows a message with a proceed button; on proceed it dismisses itself and then runs onConfirm.
 * setMessage must be called before the view is created, because the text is applied only in
 * onCreateView.
 */
package app.card.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lite.card.R;

import com.dravalor.liblite.internal.LibLiteDialogFragment;

/**
 * A dialog showing a message that runs an action when the user proceeds.
 */
public class MessageDialog extends LibLiteDialogFragment implements OnClickListener {

    /**
     * Run without a null check when proceed is clicked, so it must be set before showing.
     */
    private Runnable onConfirm;

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // Dismisses first, so the confirm action runs after this dialog is closed.
            dismiss();
            onConfirm.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View layout = inflater.inflate(R.layout.liblite_alert, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        TextView textView = (TextView) layout.findViewById(R.id.textView);
        // A message that was never set leaves the TextView empty.
        textView.setText(message);
        return layout;
    }
}
