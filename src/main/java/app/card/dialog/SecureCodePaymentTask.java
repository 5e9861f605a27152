/*
 * Completes a purchase with a secure-code answer, polls for its receipt, and decides how the
 * hosting activity finishes. request() sends the request together with the SecureCodeInput and, on
 * an accepted purchase, polls the receipt every two seconds for up to three minutes. When the
 * receipt reports success and notifyServer is set, the card is also validated using the reply's
 * reference. The status field carries SUCCESS, FAILED or ERROR to onSuccess, which finishes with a
 * transaction reference, a pending reference or an error and then dismisses the dialog.
 */
package app.card.dialog;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.model.PurchaseRequest;
import app.payments.core.nix.model.SecureCodeInput;
import app.payments.core.messages.Responses;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.securecode.SecureCodeResponse;

class SecureCodePaymentTask implements CodeAsyncTask.TaskCallback {

    final LibLiteActivity activity;
    final PurchaseRequest request;
    final SecureCodeInput secureCodeInput;
    final PaymentProcessingDialog dialog;
    final SecureCodeResponse secureCode;
    /**
     * When true, a successful receipt also triggers validateCard with the secure-code reference.
     */
    final boolean notifyServer;

    private String status;

    SecureCodePaymentTask(PaymentProcessingDialog dialog, PurchaseRequest request,
                          LibLiteActivity activity, SecureCodeInput secureCodeInput, boolean notifyServer,
                          SecureCodeResponse secureCode) {
        this.dialog = dialog;
        this.request = request;
        this.activity = activity;
        this.secureCodeInput = secureCodeInput;
        this.notifyServer = notifyServer;
        this.secureCode = secureCode;

        this.status = null;
    }

    @Override
    public void onError(Object u) {
        dialog.dismiss();
        activity.finishWithError(1, 17);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // Any pin on the request is blanked, because the secure code travels in the
        // SecureCodeInput instead.
        request.pin = "";

        Responses.MTPinResponse mtResponse = activity.getWallet().purchaseWithSecureCode(request, secureCodeInput);

        if (mtResponse.getStatus() == Responses.MTPinResponse.Status.SUCCESS) {
            long start = System.currentTimeMillis();
            while (true) {
                Responses.MTReceipt receipt = activity.getWallet().pollReceipt(mtResponse.getTransactionId());
                if(receipt != null){
                    if("SUCCESS".equals(receipt.getStatus())){
                        status = "SUCCESS";

                        // A validation failure is only printed. The payment still counts as
                        // SUCCESS because the status was set before the call.
                        if(notifyServer) {
                            try {
                                activity.getWallet().validateCard(true, secureCode.getReference(), "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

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

                // Same three-minute limit as the other payment tasks: about 90 two-second waits if
                // each poll returns at once.
                if((System.currentTimeMillis() - start) > 180000L){
                    break;
                }
            }

            if(status == null){
                // timed out
                status = "FAILED";
            }

            // Also returned after a timeout, so the pending path has a transaction id to report.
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
                activity.finishWithTxReference(Long.toString((long) u));
                break;
            case "ERROR":
                // Passes its own code pair (3, 19) rather than the (3, 16) used by the PIN and
                // pinless tasks.
                activity.finishWithError(3, 19);
                break;
            case "FAILED":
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
        activity.finishWithError(2, 18);
    }
}
