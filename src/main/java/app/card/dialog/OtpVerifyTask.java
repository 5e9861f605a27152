/*
 * Background callback for OTP verification: request activates the wallet session with the entered
 * code, and the returned status drives OtpDialog. Success saves the default number and runs
 * onVerified, a wrong code keeps the dialog open for retry, and failures end the activity with an
 * error.
 */
package app.card.dialog;

import android.view.View;

import app.lite.card.R;
import app.payments.core.messages.Responses;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.TermsException;
import com.dravalor.liblite.internal.CodeAsyncTask;

class OtpVerifyTask implements CodeAsyncTask.TaskCallback {
    final OtpDialog dialog;
    final String otp;

    OtpVerifyTask(OtpDialog otpDialog, String otpValue) {
        dialog = otpDialog;
        otp = otpValue;
    }

    public Responses.MTSmsResponse.Status verifyOtp() throws ApiKeyException, NetworkException, TermsException {
        return dialog.getLiteActivity().getWallet().activateSession(otp);
    }

    /**
     * INVALID hides the overlay so the user can correct the code; statuses not listed change
     * nothing and leave the overlay visible.
     */
    public void handleOtpStatus(Responses.MTSmsResponse.Status status) {
        switch (status) {
            case SUCCESS:
                dialog.getLiteActivity().saveMsisdn(dialog.getLiteActivity().getDefaultMsisdn());
                // onVerified runs before dismiss and must be non-null here.
                dialog.onVerified.run();
                dialog.dismiss();
                break;
            case INVALID:
                dialog.loadingOverlay.setVisibility(View.GONE);
                dialog.otpInput.setError(dialog.getString(R.string.err_invalid_otp));
                break;
            case FAILED:
                dialog.dismiss();
                dialog.getLiteActivity().finishWithError(4, 13);
                break;
            default:
                break;
        }
    }

    /**
     * Request errors and network errors both close the dialog and finish the activity, with
     * different code pairs (1, 11 here versus 2, 12).
     */
    @Override
    public void onError(Object result) {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithError(1, 11);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, TermsException {
        return verifyOtp();
    }

    @Override
    public void onSuccess(Object result) {
        handleOtpStatus((Responses.MTSmsResponse.Status) result);
    }

    @Override
    public void onNetworkError(Object result) {
        dialog.dismiss();
        dialog.getLiteActivity().finishWithError(2, 12);
    }
}
