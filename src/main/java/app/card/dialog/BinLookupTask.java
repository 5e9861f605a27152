/*
 * Checks a card number's BIN with the wallet and uses the flags in the reply to decide which other
 * fields of the owning AddCardDialog must be filled before the card is added. request() calls
 * lookupBin, and onSuccess casts its argument to MTBinInfo and passes it to handleBinInfo, which
 * reads and writes the dialog's inputs and loading overlay directly. When a check fails, the
 * offending field gets an error and focus, the overlay is hidden, and the method returns without
 * adding. When every check passes, a filled CardAddRequest goes to owner.addCard, and both error
 * callbacks dismiss the dialog and end the activity with an error code pair.
 */
package app.card.dialog;

import android.view.View;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.model.CardAddRequest;
import app.payments.core.messages.Responses;
import app.lite.card.R;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LocationHelper;

class BinLookupTask implements CodeAsyncTask.TaskCallback {

    final AddCardDialog owner;
    final String cardNumber;

    BinLookupTask(AddCardDialog owner, String cardNumber) {
        this.owner = owner;
        this.cardNumber = cardNumber;
    }

    public Responses.MTBinInfo lookupBin() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return owner.getLiteActivity().getWallet().getBinInfo(cardNumber);
    }

    /**
     * Checks run in a fixed order: supported, expiry, date of birth, card holder, account. The
     * first one that fails stops the method, so a later field is looked at only after all earlier
     * ones pass.
     */
    public void handleBinInfo(Responses.MTBinInfo binInfo) {
        CardAddRequest request = new CardAddRequest();
        if (!binInfo.getSupported()) {
            owner.cardNumberInput.setError(owner.getString(R.string.err_card_not_supported));
            owner.cardNumberInput.requestFocus();
            owner.loadingOverlay.setVisibility(View.GONE);
            return;
        } else {
            if (binInfo.getExpiryRequired()) {
                if (!owner.isValidExpiry(owner.expiryDateInput.getText().toString())) {
                    owner.expiryDateInput.setError(owner.getString(R.string.err_invalid_expiry));
                    owner.expiryDateInput.requestFocus();
                    owner.loadingOverlay.setVisibility(View.GONE);
                    return;
                } else {
                    // The fixed substrings split a five-character value: for "07/26", characters 3
                    // to 5 give the year "26" and characters 0 to 2 give the month "07".
                    request.expiryYear = owner.expiryDateInput.getText().toString().substring(3, 5);
                    request.expiryMonth = owner.expiryDateInput.getText().toString().substring(0, 2);
                }
            }
        }
        if (binInfo.getDobRequired()) {
            // A null result from toApiDate counts as a missing date of birth and blocks the add.
            String date = owner.toApiDate(owner.dateOfBirthInput.getText().toString());
            if (date == null) {
                owner.dateOfBirthInput.setError(owner.getString(R.string.err_enter_dob));
                owner.dateOfBirthInput.requestFocus();
                owner.loadingOverlay.setVisibility(View.GONE);
                return;
            } else {
                request.dateOfBirth = date;
            }
        }

        if (binInfo.getCardHolderRequired()) {
            // The holder name is copied as typed, with no check, so an empty field still goes into
            // the request.
            request.cardHolder = owner.cardHolderInput.getText().toString();
        }

        if (binInfo.getAccountRequired()) {
            // When the account section is hidden, this pass only reveals it and stops. The user
            // must pick an account and submit again, and the spinner's selection is read on that
            // next pass.
            if (owner.cardAccountLayout.getVisibility() == View.GONE
                    || owner.cardAccountLayout.getVisibility() == View.INVISIBLE) {
                owner.cardAccountLayout.setVisibility(View.VISIBLE);
                owner.loadingOverlay.setVisibility(View.GONE);
                return;
            } else {
                request.account = (String) owner.cardAccountSpinner.getSelectedItem();
            }
        }

        request.cardNumber = cardNumber;
        // Cell location is gathered only after every check has passed, just before the request is
        // handed on.
        request.location = LocationHelper.collectCellInfo(owner.getActivity());

        owner.addCard(request);
    }

    @Override
    public void onError(Object arg) {
        owner.dismiss();
        owner.getLiteActivity().finishWithError(1, 3);
    }

    @Override
    public Object request() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        return lookupBin();
    }

    @Override
    public void onSuccess(Object arg) {
        handleBinInfo((Responses.MTBinInfo) arg);
    }

    @Override
    public void onNetworkError(Object arg) {
        owner.dismiss();
        owner.getLiteActivity().finishWithError(2, 4);
    }
}
