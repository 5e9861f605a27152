/*
 * Confirms unlocking a stored card without any extra input; the prompt shows the card's last
 * digits. Proceed shows the overlay and starts SimpleValidateCallback with the hosting activity.
 * Back runs SimpleCancelTask. setCardOption must come before showing, and setCompletionListener
 * before proceed or back, because both paths call the listener.
 */
package app.card.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lite.card.R;
import app.payments.core.messages.Responses.CardOption;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.ResultListener;

/**
 * A dialog that validates a card when the user proceeds.
 */
public class ValidateSimpleDialog extends LibLiteDialogFragment implements OnClickListener {

    private View loadingOverlay;

    /**
     * Package-private because SimpleValidateCallback reads its card id.
     */
    CardOption cardOption;

    ResultListener completionListener;

    private void submitCard(final LibLiteActivity activity) {
        new CodeAsyncTask(new SimpleValidateCallback(this, activity)).execute();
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
            // No input is checked; proceeding always starts validation behind the overlay.
            loadingOverlay.setVisibility(View.VISIBLE);
            submitCard(getLiteActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new SimpleCancelTask(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View layout = inflater.inflate(R.layout.liblite_card_validate_simple, container);
        setCancelable(false);
        layout.findViewById(R.id.proceed).setOnClickListener(this);
        TextView cardLabel = (TextView) layout.findViewById(R.id.textView6);
        // Needs cardOption to be non-null when the view is created.
        cardLabel.setText(getString(R.string.text_card_unlock_simple, cardOption.getLastDigits()));
        loadingOverlay = layout.findViewById(R.id.loadingOverlay);
        return layout;
    }
}
