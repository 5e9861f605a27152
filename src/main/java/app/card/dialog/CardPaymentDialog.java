/*
 * Shows the payment screen for a looked-up code: a spinner of saved cards plus a trailing add-card
 * entry, the merchant, the amount, and CVV and PIN fields. Selecting a card sets selectedMethod
 * and cvvRequired and decides which fields and which button (proceed or unlock) are visible. The
 * click handler then reads that state. Proceed validates input, saves the card id and starts one
 * of three payment paths, while unlock, remove and add-card open other dialogs whose listeners
 * hold this dialog and the activity. The card list and code response come from the hosting
 * LibLiteActivity.
 */
package app.card.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.lite.card.R;
import app.format.AmountTextWatcher;
import app.payments.core.messages.Responses;
import app.payments.core.nix.model.PurchaseRequest;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CardItem;
import com.dravalor.liblite.internal.CardOptionAdapter;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeBean;

import java.util.ArrayList;

public class CardPaymentDialog extends LibLiteDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText pinInput;
    private EditText cvvInput;
    /**
     * Assigned only when the amount is editable; every read of it in onClick is guarded by
     * isAmountEditable(), so it is not touched otherwise.
     */
    private EditText amountInput;
    private View cvvLayout;
    private View rootView;
    private Spinner cardSpinner;
    /**
     * Rebuilt in onCreateView with the add-card entry always last; onClick and onItemSelected
     * index it by the spinner's selected position.
     */
    private ArrayList<CardItem> cards = new ArrayList<>();
    /**
     * Set only when an unvalidated 3DS card is selected and cleared on every other card selection;
     * it forces the CVV check in onClick even when the card option itself does not require a CVV.
     */
    private boolean cvvRequired = false;
    /**
     * Chosen in onItemSelected and left unchanged for DOB, SIMPLE and unknown validation types; if
     * it matches none of the three methods, proceed saves the card id and then returns without
     * dismissing.
     */
    private Responses.CardOption.Method selectedMethod;

    /**
     * The amount is editable exactly when the code response's display amount is the empty string;
     * otherwise the fixed display amount is shown and used.
     */
    private boolean isAmountEditable() {
        Responses.MTCodeResponse codeResponse = getLiteActivity().getCodeResponse();
        return "".equals(codeResponse.getPaymentDetails().getDisplayAmount());
    }

    /**
     * Proceed and unlock are mutually exclusive: after each call exactly one of them is visible
     * and the other is gone.
     */
    public void setProceedVisible(boolean isVisible) {
        if (isVisible) {
            rootView.findViewById(R.id.proceed).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.proceed).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch that reaches the end dismisses this dialog after opening the next step; branches
     * that return early (validation errors, an unknown validation type or method) leave it open
     * for correction.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unlockCard) {
            CardItem selectedItem = cards.get(cardSpinner.getSelectedItemPosition());
            Responses.CardOption cardOption = selectedItem.getOption();
            LibLiteDialogFragment overlay = null;
            // Only SIMPLE and DOB cards get an unlock dialog; any other validation type returns
            // and this dialog stays open.
            if ("SIMPLE".equals(cardOption.getValidationType())) {
                LibLiteActivity liteActivity = getLiteActivity();
                ValidateSimpleDialog flow = new ValidateSimpleDialog();
                flow.setCardOption(cardOption);
                flow.setCompletionListener(new SimpleCardFlowListener(this, flow, liteActivity));
                overlay = flow;
            } else if ("DOB".equals(cardOption.getValidationType())) {
                LibLiteActivity liteActivity = getLiteActivity();
                ValidateDobDialog flow = new ValidateDobDialog();
                flow.setCardOption(cardOption);
                flow.setCompletionListener(new DobCardFlowListener(this, flow, liteActivity));
                overlay = flow;
            } else {
                return;
            }
            overlay.show(getFragmentManager(), null);
        } else if (v.getId() == R.id.proceed) {
            Responses.MTCodeResponse codeResponse = getLiteActivity().getCodeResponse();
            CardItem selectedItem = cards.get(cardSpinner.getSelectedItemPosition());
            Responses.CardOption cardOption = selectedItem.getOption();
            // An editable amount must be filled in and non-zero: both "0.00" and an empty field
            // are rejected.
            if (isAmountEditable() && (amountInput.getText().toString().equals("0.00") || amountInput.getText().toString().equals(""))) {
                amountInput.setError(getString(R.string.err_valid_amount));
                return;
            }
            // The CVV is checked when the card demands it or when the 3DS selection set
            // cvvRequired; a valid CVV has 3 or 4 characters, so "12" and "12345" both fail.
            if (cardOption.getCvvRequired() || cvvRequired) {
                if (cvvInput.length() < 3 || cvvInput.length() > 4) {
                    cvvInput.setError(getString(R.string.err_cvv_missing));
                    cvvInput.requestFocus();
                    return;
                }
            }
            // The card id is saved before the method branch, so it is stored even when the method
            // is unrecognised and the dialog stays open.
            getLiteActivity().saveCardId(cardOption.getCardId());
            // proceed with payment
            if (Responses.CardOption.Method.SECURE_CODE.equals(selectedMethod)) {
                // SecureCodeActivity gets the request, the mustValidate flag, the saved number and
                // the amount as extras; the code response, wallet and environment go into its
                // static fields. Its result comes back to the host activity under request code 11.
                Intent intent = new Intent(getActivity(), SecureCodeActivity.class);
                SecureCodeBean request = new SecureCodeBean();
                request.setCardData(cardOption.getCardId());
                request.setCardData(cvvInput.getText().toString());
                intent.putExtra("responseBean", request);
                intent.putExtra("mustValidate", cardOption.getValidationRequired() && ! cardOption.getValidated());
                intent.putExtra("msisdn", getLiteActivity().getSavedMsisdn());
                intent.putExtra("amount", isAmountEditable() ? amountInput.getText().toString() : codeResponse.getPaymentDetails().getAmount());
                SecureCodeActivity.codeResponse = codeResponse;
                SecureCodeActivity.wallet = getLiteActivity().getWallet();
                SecureCodeActivity.environment = getLiteActivity().getEnvironment();
                getActivity().startActivityForResult(intent, 11);
            } else if (Responses.CardOption.Method.AMT.equals(selectedMethod)) {
                // The AMT path needs a PIN of at least 4 characters before any request is built.
                if (pinInput.getText().length() < 4) {
                    pinInput.setError(getString(R.string.err_enter_pin));
                    pinInput.requestFocus();
                    return;
                }
                // The CVV is copied only when the card option requires it; otherwise this code
                // never assigns request.cvv.
                PurchaseRequest request = new PurchaseRequest();
                if (cardOption.getCvvRequired()) {
                    request.cvv = cvvInput.getText().toString();
                }
                request.codeId = codeResponse.getPaymentDetails().getCode();
                // The amount comes from the input when editable, else from the code response's
                // amount field rather than its display amount.
                request.amount = isAmountEditable() ? amountInput.getText().toString() : codeResponse.getPaymentDetails().getAmount();
                request.cardId = cardOption.getCardId();
                // Cell information collected from the activity is sent with the purchase as its
                // location.
                request.location = LocationHelper.collectCellInfo(this.getActivity());
                getLiteActivity().hideKeyboard();
                // The processing dialog is shown before the payment starts; the amount is passed
                // again alongside the request.
                PaymentProcessingDialog flow = new PaymentProcessingDialog();
                flow.show(getFragmentManager(), null);
                flow.startPaymentWithPin(request, pinInput.getText().toString(), getLiteActivity(), request.amount);
            } else if (Responses.CardOption.Method.CNP.equals(selectedMethod)) {
                // CNP builds the same request as AMT but starts payment without a PIN.
                PurchaseRequest request = new PurchaseRequest();
                if (cardOption.getCvvRequired()) {
                    request.cvv = cvvInput.getText().toString();
                }
                request.codeId = codeResponse.getPaymentDetails().getCode();
                request.amount = isAmountEditable() ? amountInput.getText().toString() : codeResponse.getPaymentDetails().getAmount();
                request.cardId = cardOption.getCardId();
                request.location = LocationHelper.collectCellInfo(this.getActivity());
                getLiteActivity().hideKeyboard();
                PaymentProcessingDialog flow = new PaymentProcessingDialog();
                flow.show(getFragmentManager(), null);
                flow.startPayment(request, getLiteActivity(), request.amount);
            } else {
                return;
            }
        } else if (v.getId() == R.id.removeCardButton) {
            // Remove opens RemoveCardDialog for the selected card; its listener holds this dialog
            // and the activity.
            CardItem selectedItem = cards.get(cardSpinner.getSelectedItemPosition());
            Responses.CardOption cardOption = selectedItem.getOption();
            RemoveCardDialog flow = new RemoveCardDialog();
            LibLiteActivity liteActivity = getLiteActivity();
            flow.setCardOption(cardOption);
            flow.setCompletionListener(new RemoveCardFlowListener(this, flow, liteActivity));
            flow.show(getFragmentManager(), null);
        } else {
            return;
        }
        // Reached only after a step above has opened a follow-up dialog or activity.
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses are handled by CardFlowCancelTask, registered before the superclass builds
        // the dialog; the dialog itself is made non-cancelable in onCreateView.
        setBackAction(new CardFlowCancelTask(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.liblite_make_payment, container);
        setCancelable(false);
        rootView.findViewById(R.id.proceed).setOnClickListener(this);
        rootView.findViewById(R.id.unlockCard).setOnClickListener(this);
        pinInput = rootView.findViewById(R.id.pin);
        cvvInput = rootView.findViewById(R.id.cvvBox);
        cvvLayout = rootView.findViewById(R.id.cvv);
        cardSpinner = rootView.findViewById(R.id.cards);
        // The spinner background is tinted with the LibLite style's text colour, falling back to
        // opaque black if the style defines none; the TypedArray is recycled once the colour is
        // read.
        int color = 0xff000000;
        TypedArray a = getLiteActivity().obtainStyledAttributes(R.style.LibLite, new int[] { android.R.attr.textColor});
        int index = 0;
        color = a.getColor(index, color);
        cardSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        cardSpinner.setOnItemSelectedListener(this);
        a.recycle();
        Responses.MTCardList cardList = getLiteActivity().getCardList();
        Responses.MTCodeResponse codeResponse = getLiteActivity().getCodeResponse();
        // Clearing before refilling keeps a recreated view from showing duplicate cards; the saved
        // card id is passed to buildItems along with the options.
        cards.clear();
        cards.addAll(CardItem.buildItems(cardList.getCardOptionsList(), getLiteActivity().getSavedCardId()));
        // kind 1 marks the "add card" entry
        cards.add(new CardItem(getString(R.string.button_add_card), 1));
        // The adapter is given the same list used for lookups, so spinner positions index directly
        // into cards.
        cardSpinner.setAdapter(new CardOptionAdapter(this, R.layout.card_row, R.id.cardHint, cards));

        TextView amountText = rootView.findViewById(R.id.amount);
        TextView merchantText = rootView.findViewById(R.id.merchant);
        merchantText.setText(codeResponse.getPaymentDetails().getMerchantName());
        TextView currencyText = rootView.findViewById(R.id.currencySymbol);
        // The currency symbol is set only when the response carries one; otherwise the layout's
        // own text stays.
        if (codeResponse.getPaymentDetails().hasCurrencySymbol()) {
            currencyText.setText(codeResponse.getPaymentDetails().getCurrencySymbol());
        }

        // An editable amount shows the input, formatted by AmountTextWatcher, and hides the fixed
        // amount text; otherwise the reverse, with the display amount filled in.
        if (isAmountEditable()) {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.VISIBLE);
            amountInput = rootView.findViewById(R.id.amountInput);
            amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
            rootView.findViewById(R.id.amount).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.amount).setVisibility(View.VISIBLE);
            amountText.setText(codeResponse.getPaymentDetails().getDisplayAmount());
        }
        // A warning is shown when the launching intent's IN_SYSTEM extra equals TEST, ignoring
        // case; a missing extra leaves it hidden.
        if ("TEST".equalsIgnoreCase(getLiteActivity().getIntent().getStringExtra("IN_SYSTEM"))) {
            rootView.findViewById(R.id.testWarning).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * The card is read from the spinner's current position rather than the position argument.
     * Picking the trailing add-card entry (kind 1) closes this dialog and opens AddCardDialog,
     * whose callback reopens the card dialog on reject.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CardItem selectedItem = cards.get(cardSpinner.getSelectedItemPosition());
        if (selectedItem.getKind() == 1) {
            dismiss();
            AddCardDialog flow = new AddCardDialog();
            LibLiteActivity liteActivity = getLiteActivity();
            flow.setCompletionListener(new AddCardCallback(this, liteActivity, flow));
            flow.show(getFragmentManager(), null);
        } else {
            // Cleared first so a previous 3DS selection does not carry over to this card.
            cvvRequired = false;
            Responses.CardOption cardOption = selectedItem.getOption();
            // Cards that need validation but are not yet validated are handled by validation type,
            // always with the PIN hidden.
            if (cardOption.getValidationRequired() && ! cardOption.getValidated()) {
                pinInput.setVisibility(View.GONE);
                switch (cardOption.getValidationType()) {
                    // 3DS cards pay via secure code and always need a CVV, even if the option does
                    // not say so.
                    case "3DS":
                        setProceedVisible(true);
                        selectedMethod = Responses.CardOption.Method.SECURE_CODE;
                        cvvRequired = true;
                        pinInput.setVisibility(View.GONE);
                        break;
                    // DOB and SIMPLE cards must be unlocked first: only the unlock button shows,
                    // with CVV and PIN hidden, and selectedMethod keeps its previous value.
                    case "DOB":
                    case "SIMPLE":
                        setProceedVisible(false);
                        cvvLayout.setVisibility(View.GONE);
                        pinInput.setVisibility(View.GONE);
                        return;
                    // Unknown validation types return without changing the buttons, the CVV
                    // visibility or selectedMethod.
                    default:
                        return;
                }
            } else {
                // Validated or validation-free cards use their own method; only AMT shows the PIN
                // field.
                setProceedVisible(true);
                selectedMethod = cardOption.getMethod();
                if (cardOption.getMethod().equals(Responses.CardOption.Method.CNP)) {
                    pinInput.setVisibility(View.GONE);
                } else if (cardOption.getMethod().equals(Responses.CardOption.Method.AMT)) {
                    pinInput.setVisibility(View.VISIBLE);
                } else {
                    pinInput.setVisibility(View.GONE);
                }
                // The CVV field follows the option's cvvRequired flag.
                if (! cardOption.getCvvRequired()) {
                    cvvLayout.setVisibility(View.GONE);
                    return;
                }
            }
            // Reached for a 3DS card, or for a card whose option requires a CVV.
            cvvLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
