/*
 * Runs a PIN purchase, polls for its receipt, and turns the outcome into the way the hosting
 * activity finishes. request() sends the purchase with the PIN. When the reply is SUCCESS, it
 * polls the receipt every two seconds for up to three minutes and records SUCCESS or FAILED in the
 * status field. If the purchase itself was not accepted, it records ERROR. onSuccess reads that
 * field and finishes with a transaction reference, a pending reference or an error, then dismisses
 * the dialog.
 */
package app.card.dialog;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.model.PurchaseRequest;
import app.payments.core.messages.Responses;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;

class PinPaymentTask implements CodeAsyncTask.TaskCallback {

    final LibLiteActivity activity;
    final PurchaseRequest request;
    final String amount;
    final String pin;
    final PaymentProcessingDialog dialog;

    /**
     * Written by request() and read by onSuccess to choose the finish path.
     */
    private String status;

    PinPaymentTask(PaymentProcessingDialog dialog, PurchaseRequest request, String amount,
                   LibLiteActivity activity, String pin) {
        this.dialog = dialog;
        this.request = request;
        this.amount = amount;
        this.activity = activity;
        this.pin = pin;

        this.status = null;
    }

    @Override
    public void onError(Object u) {
        dialog.dismiss();
        activity.finishWithError(1, 14);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // The PIN goes to purchaseWithPin as its own argument, not in the request; the amount
        // replaces whatever msisdn the request held.
        request.pin = "";
        request.msisdn = amount;

        Responses.MTPinResponse mtResponse = activity.getWallet().purchaseWithPin(request, pin);

        if (mtResponse.getStatus() == Responses.MTPinResponse.Status.SUCCESS) {
            long start = System.currentTimeMillis();
            // A null receipt means none has arrived yet, so the loop sleeps and retries. The first
            // non-null receipt ends the loop, and any status other than exactly "SUCCESS" is
            // recorded as FAILED.
            while (true) {
                Responses.MTReceipt receipt = activity.getWallet().pollReceipt(mtResponse.getTransactionId());
                if(receipt != null){
                    if("SUCCESS".equals(receipt.getStatus())){
                        status = "SUCCESS";
                        break;
                    }else{
                        status = "FAILED";
                        break;
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                }

                // The elapsed-time check comes after each sleep. If polls return at once, that
                // allows about 90 rounds of two seconds before more than 180000 ms (three minutes)
                // have passed.
                if((System.currentTimeMillis() - start) > 180000L){
                    break;
                }
            }

            if(status == null){
                // timed out
                status = "FAILED";
            }

            // The transaction id is returned for both SUCCESS and FAILED, including a timeout, so
            // onSuccess can report either a final or a pending reference.
            return mtResponse.getTransactionId();
        } else {
            status = "ERROR";
            return null;
        }
    }

    @Override
    public void onSuccess(Object u) {
        switch (status) {
            case "SUCCESS":
                // u is the transaction id returned by request(), unboxed to long and turned into a
                // decimal string.
                activity.finishWithTxReference(Long.toString((long) u));
                break;
            case "ERROR":
                activity.finishWithError(3, 16);
                break;
            case "FAILED":
                // A declined or timed-out receipt is reported as pending with the same transaction
                // id rather than as an error.
                activity.finishWithPendingReference(Long.toString((long) u));
                break;
            default:
                return;
        }
        dialog.dismiss();
    }

    @Override
    public void onNetworkError(Object u) {
        dialog.dismiss();
        activity.finishWithError(2, 15);
    }
}
