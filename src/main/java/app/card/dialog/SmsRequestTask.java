/*
 * Asks the wallet to send an SMS code to the number chosen in MsisdnDialog2, then opens the
 * code-entry dialog on success. request() calls requestSms, which picks the wallet call from the
 * dialog's hash, and onSuccess casts its argument and passes it to handleSmsResponse. A SUCCESS
 * status hides the overlay, shows an OtpDialog carrying the dialog's onDone action and dismisses
 * the phone dialog. Any other status marks the number field so the user can retry. Both error
 * callbacks end the activity with an error code pair before dismissing.
 */
package app.card.dialog;

import android.view.View;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.messages.Responses;
import app.lite.card.R;
import com.dravalor.liblite.internal.CodeAsyncTask;

class SmsRequestTask implements CodeAsyncTask.TaskCallback {

    final MsisdnDialog2 dialog;
    final String msisdn;

    SmsRequestTask(MsisdnDialog2 dialog, String msisdn) {
        this.dialog = dialog;
        this.msisdn = msisdn;
    }

    public Responses.MTSmsResponse requestSms() throws ApiKeyException, NetworkException, NixApiException,
            TermsException {
        // A null or empty app hash selects the plain request; otherwise the hash is sent too.
        if (dialog.hash == null || dialog.hash.isEmpty()) {
            return dialog.getLiteActivity().getWallet().requestSmsCode(msisdn);
        } else {
            return dialog.getLiteActivity().getWallet().sendSms(msisdn, dialog.hash);
        }
    }

    public void handleSmsResponse(Responses.MTSmsResponse mtSmsResponse) {
        if (mtSmsResponse.getStatus().equals(Responses.MTSmsResponse.Status.SUCCESS)) {
            dialog.loadingOverlay.setVisibility(View.GONE);

            OtpDialog otpDialog = new OtpDialog();
            otpDialog.setOnVerified(dialog.onDone);

            // Auto-read is turned on only when an app hash was given, matching the request variant
            // above.
            if (dialog.hash != null && !dialog.hash.isEmpty()) {
                otpDialog.setAutoRead(true);
            }

            otpDialog.show(dialog.getFragmentManager(), null);
            dialog.dismiss();
        } else {
            dialog.msisdnField.setError(dialog.getString(R.string.err_msisdn_api));
            dialog.msisdnField.requestFocus();
            // The overlay is hidden and the dialog stays open, so the user can correct the number
            // and tap proceed again.
            dialog.loadingOverlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(Object arg) {
        // Unlike the add-card tasks, this task finishes the activity before dismissing its dialog.
        dialog.getLiteActivity().finishWithError(1, 20);
        dialog.dismiss();
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return requestSms();
    }

    @Override
    public void onSuccess(Object arg) {
        handleSmsResponse((Responses.MTSmsResponse) arg);
    }

    @Override
    public void onNetworkError(Object arg) {
        dialog.getLiteActivity().finishWithError(2, 21);
        dialog.dismiss();
    }
}
