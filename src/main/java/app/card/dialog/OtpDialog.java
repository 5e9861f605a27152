/*
 * Verifies a one-time code sent by SMS to the default mobile number. When RECEIVE_SMS is granted
 * and the SIM is ready, it shows a waiting view and switches to manual entry after 30 seconds via
 * ShowManualEntryAction; otherwise manual entry is shown straight away. If autoRead was set before
 * creation, the SMS Retriever is started and a received code is filled in and verified
 * automatically. Verification runs through OtpVerifyTask, which reads the package-visible views
 * and onVerified to report the result.
 */
package app.card.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.lite.card.R;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.MySMSBroadcastReceiver;

public class OtpDialog extends LibLiteDialogFragment implements View.OnClickListener, MySMSBroadcastReceiver.OtpListener {

    EditText otpInput = null;

    private MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();

    View loadingOverlay;
    View waitingLayout;
    View manualLayout;

    /**
     * Read only in onCreate, so setAutoRead must be called before the fragment is created to have
     * any effect.
     */
    private boolean autoRead = false;

    /**
     * Run by OtpVerifyTask on a SUCCESS status, so it must be set before verification can finish.
     */
    Runnable onVerified;

    /**
     * Called only from onCreate when autoRead is set; the receiver gets this dialog as its
     * listener before it is registered with the activity.
     */
    private void registerSmsReceiver() {
        // start the SMS retriever, then listen for its broadcast
        SmsRetriever.getClient(getActivity()).startSmsRetriever();
        if (smsReceiver != null) {
            smsReceiver.setListener(this);
            getActivity().registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
        }
    }

    @Override
    public void onOtpReceived(String otp) {
        if (null != smsReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
        }
        waitingLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
        this.otpInput.setText(otp);
        loadingOverlay.setVisibility(View.VISIBLE);
        requestOtpVerify(otpInput.getText().toString());
    }

    private void requestOtpVerify(String otp) {
        new CodeAsyncTask(new OtpVerifyTask(this, otp)).execute();
    }

    /**
     * The stored number has no leading plus, so one is added and the number is parsed with no
     * default region. The result is in national format, or an empty string if parsing fails or the
     * number is not valid.
     */
    private String formatPhoneNumber(String msisdn) {
        String formatted = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String internationalNumber = "+"+msisdn;
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(internationalNumber, null);
            if (phoneUtil.isValidNumber(phoneNumber)) {
                formatted = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (NumberParseException e) {
            // do nothing
        }
        return formatted;
    }

    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    private void scheduleTimeout() {
        Handler handler = new Handler();
        // After 30000 ms (30 seconds), ShowManualEntryAction runs on the looper of the calling
        // thread, which is the main thread when called from onCreateView.
        handler.postDelayed(new ShowManualEntryAction(this), 30000);
    }

    private boolean isSimReady() {
        TelephonyManager manager = (TelephonyManager)getLiteActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return (manager.getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    public void setOnVerified(Runnable onVerified) {
        this.onVerified = onVerified;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // Manual entry must be exactly 5 characters; anything else shows an error and sends
            // nothing.
            if (otpInput.getText().length() != 5) {
                otpInput.setError(getString(R.string.err_invalid_otp));
                return;
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                getLiteActivity().hideKeyboard();
            }
            requestOtpVerify(otpInput.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoRead) {
            registerSmsReceiver();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackAction(new OtpDismissAction(this));
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.liblite_otp, container);
        setCancelable(false);
        rootView.findViewById(R.id.proceed).setOnClickListener(this);
        otpInput = rootView.findViewById(R.id.otp);
        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);
        TextView description = rootView.findViewById(R.id.textView5);
        // The prompt includes the formatted default number; an unformattable number puts an empty
        // string into it.
        description.setText(getString(R.string.msg_otp2, formatPhoneNumber(getLiteActivity().getDefaultMsisdn())));
        waitingLayout = rootView.findViewById(R.id.waitingLayout);
        manualLayout = rootView.findViewById(R.id.manualLayout);

        // Without SMS permission or a ready SIM, the waiting screen and its timeout are skipped.
        if (ContextCompat.checkSelfPermission(getLiteActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED || ! isSimReady()) {
            waitingLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
            manualLayout.setVisibility(View.GONE);
            scheduleTimeout();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != smsReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
        }
    }

}
