/*
 * Waiting dialog that shows a processing message while one of three payment tasks runs: without a
 * PIN, with a PIN, or with a secure-code answer. Each start method wraps the matching task in a
 * CodeAsyncTask and executes it, and that task later dismisses this dialog and finishes the
 * activity. The secure-code path builds its own PurchaseRequest from the activity's payment
 * details and the secure-code reply, while the other two reuse the caller's request.
 */
package app.card.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.payments.core.nix.model.PurchaseRequest;
import app.payments.core.nix.model.SecureCodeInput;
import app.lite.card.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.securecode.SecureCodeResponse;

public class PaymentProcessingDialog extends LibLiteDialogFragment {

    private TextView statusText;

    /**
     * The caller's request is passed through; the task overwrites its pin and puts the amount in
     * its msisdn.
     */
    public void startPayment(PurchaseRequest purchaseRequest, LibLiteActivity activity, String amount) {
        CodeAsyncTask asyncTask = new CodeAsyncTask(new PinlessPaymentTask(this, purchaseRequest, amount, activity));
        asyncTask.execute();
    }

    /**
     * The PIN is handed to the task separately, and the task overwrites the request's own pin
     * field with an empty string.
     */
    public void startPaymentWithPin(PurchaseRequest purchaseRequest, String pin,
                                    LibLiteActivity activity, String amount) {
        CodeAsyncTask asyncTask = new CodeAsyncTask(new PinPaymentTask(this, purchaseRequest, amount,
                activity, pin));
        asyncTask.execute();
    }

    public void startSecureCodePayment(SecureCodeResponse secureCode, LibLiteActivity activity,
                                       String amount, boolean notifyServer) {

        // The transaction id and the code from the reply are packed into a SecureCodeInput that
        // travels beside the request.
        SecureCodeInput secureCodeInput = new SecureCodeInput();
        secureCodeInput.transactionId = secureCode.getTransactionId();
        secureCodeInput.response = secureCode.getCode();

        PurchaseRequest request = new PurchaseRequest();
        // codeId comes from the activity's current payment details, the reference and operator id
        // from the secure-code reply, and the amount from the caller.
        request.codeId = activity.getCodeResponse().getPaymentDetails().getCode();
        request.amount = amount;
        request.reference = secureCode.getReference();
        request.operatorId = secureCode.getOperatorId();
        request.location = LocationHelper.collectCellInfo(activity);

        CodeAsyncTask asyncTask = new CodeAsyncTask(new SecureCodePaymentTask(this, request,
                activity, secureCodeInput, notifyServer, secureCode));
        asyncTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.liblite_wait, container);
        setCancelable(false);
        statusText = (TextView) view.findViewById(R.id.info);
        statusText.setText(getString(R.string.text_processing_payment));
        return view;
    }
}
