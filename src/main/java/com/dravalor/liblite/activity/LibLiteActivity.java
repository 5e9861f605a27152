/*
 * Hosts a card payment flow started by an Intent and reports the outcome through setResult codes
 * and OUT_ extras. Startup needs phone-state and fine-location permission, asking through a
 * MessageDialog when either is missing. It then reads the Intent, builds the NixClient, starts
 * location updates and launches the card task behind a wait dialog. The small Runnable and
 * listener classes in this package keep a reference to this activity and drive each next step. The
 * card list and code response are held here for the dialogs to read. Other values persist in
 * default SharedPreferences under keys prefixed "test." or "live.", chosen by IN_SYSTEM.
 */
package com.dravalor.liblite.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import app.nix.NixClient;
import app.payments.core.nix.http.ClientConfig;
import app.payments.core.messages.Responses.MTCardList;
import app.payments.core.messages.Responses.MTCodeResponse;
import app.lite.card.R;
import app.card.dialog.AddCardDialog;
import app.card.dialog.CardPaymentDialog;
import app.card.dialog.CardTaskLauncher;
import app.card.dialog.ConfirmDialog;
import app.card.dialog.MessageDialog;
import app.card.dialog.PaymentProcessingDialog;
import app.endpoints.ProductionUrlProvider;
import app.endpoints.TestUrlProvider;
import app.endpoints.UrlProvider;
import app.card.ui.pinning.RootDetection;
import com.dravalor.liblite.internal.UrlConnectionHttpClient;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.internal.RequestHelper;
import com.dravalor.liblite.securecode.SecureCodeResponse;

public class LibLiteActivity extends Activity implements ClientConfig {

	/**
	 * Production endpoints unless initialize() finds IN_SYSTEM equal to TEST in any letter case.
	 * Read by getEnvironment() and used for the client's base URL.
	 */
	private UrlProvider environment = new ProductionUrlProvider();

	/**
	 * Taken from the optional HASH extra and stays null when that extra is absent.
	 * ShowDialogRunnable passes it to MsisdnDialog2.
	 */
	String hash;

	/**
	 * Set only through setDefaultMsisdn. getSavedMsisdn falls back to it when no number is stored
	 * for the current system.
	 */
	private String defaultMsisdn;
	/**
	 * Read from IN_SUGGESTED_MSISDN and rewritten in initialize() so that it always starts with
	 * "+".
	 */
	private String suggestedMsisdn;

	/**
	 * Created in initialize(), so it stays null until both permissions are granted and IN_API_KEY
	 * is present.
	 */
	NixClient client;

	/**
	 * Filled through setCardList. showCardDialog and CardFlowCallback treat null the same as an
	 * empty list.
	 */
	private MTCardList cardList;

	private MTCodeResponse codeResponse;

	/**
	 * IN_CODE extra, which startFromCode requires to be non-empty.
	 */
	private String code;

	public static String getVersion() {
		return "1.0.3.2";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 1754 is the request code used by RequestPermissionsRunnable. Results for any other code
		// go to the framework.
		if (requestCode != 1754) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Only the second entry, ACCESS_FINE_LOCATION in the order requested, decides the outcome.
		// A shorter result array, as from a cancelled request, ends with error 8 at location 2.
		if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			initialize();
		} else {
			finishWithError(8, 2);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both permissions must already be granted to skip the prompt. If either is missing, the
		// user first sees a message whose confirm action requests both.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			initialize();

		} else {
			MessageDialog dialog = new MessageDialog();
			dialog.setMessage(getString(R.string.permissionRequest));
			dialog.setOnConfirm(new RequestPermissionsRunnable(this));
			dialog.show(getFragmentManager(), null);
		}

	}

	private void initialize() {
		// IN_API_KEY is only checked for presence; its value is not read in this method.
		if (!getIntent().hasExtra("IN_API_KEY")) {
			finishWithError(6, 2);
			finish();
			return;
		}

		if (getIntent().getStringExtra("IN_SUGGESTED_MSISDN") != null) {
			suggestedMsisdn = getIntent().getStringExtra("IN_SUGGESTED_MSISDN");
			// Example: "0123" becomes "+27123", "27123" becomes "+27123", and "+27123" is kept
			// unchanged.
			if (suggestedMsisdn.startsWith("0")) {
				suggestedMsisdn = "+27" + suggestedMsisdn.substring(1);
			} else if (!suggestedMsisdn.startsWith("+")) {
				suggestedMsisdn = "+" + suggestedMsisdn;
			}

		}
		// Calling equalsIgnoreCase on the literal handles a missing IN_SYSTEM without a null
		// check, and that case stays on production.
		if ("TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM"))) {
			environment = new TestUrlProvider();
		}

		if (getIntent().getStringExtra("HASH") != null) {
			hash = getIntent().getStringExtra("HASH");
		}

		// The activity itself is passed as the ClientConfig, so the client persists its data
		// through saveData and loadData below.
		client = new NixClient(environment.getBaseUrl(), getString(R.string.wallet_id),
				RequestHelper.buildDeviceInfo(this), this,
				new UrlConnectionHttpClient(),
				RequestHelper.userAgent(this),
				RequestHelper.buildAppInfo(this),
				RequestHelper.timezoneOffset());
		// Location updates run from here until onDestroy stops them.
		LocationHelper.startUpdates(this);
		startFromCode();
	}

	protected void startFromCode() {
		code = getIntent().getStringExtra("IN_CODE");
		// A missing or empty IN_CODE ends with error 5 at location 1 before any network call is
		// made.
		if (code == null || code.length() == 0) {
			finishWithError(5, 1);
			finish();
			return;
		}
		// true requests the root check. RetryRunnable calls startCardFlow with false after the
		// user confirms.
		startCardFlow(true);
	}

	/**
	 * Result code 4 carries OUT_ERROR_CODE and OUT_LOCATION. The other finish methods use codes 1,
	 * 2, 3 and 5, each with its own extras, and all of them call finish().
	 */
	public void finishWithError(int err, int loc) {
		Intent i = new Intent();
		i.putExtra("OUT_ERROR_CODE", err);
		i.putExtra("OUT_LOCATION", loc);
		setResult(4, i);
		finish();
	}

	public void finishCancelled() {
		setResult(5, new Intent());
		finish();
	}

	public void finishWithTxReference(String val) {
		Intent i = new Intent();
		i.putExtra("OUT_TX_REFERENCE", val);
		setResult(3, i);
		finish();
	}

	public void finishWithPendingReference(String val) {
		Intent i = new Intent();
		i.putExtra("OUT_TX_REFERENCE", val);
		setResult(2, i);
		finish();
	}

	public void finishWithLocation(int val) {
		Intent i = new Intent();
		i.putExtra("OUT_LOCATION", val);
		setResult(1, i);
		finish();
	}

	void startCardFlow(boolean checkRoot) {

		// The wait dialog is shown before the root check so that every branch has one to dismiss.
		// All four callbacks below receive this same instance.
		WaitDialogFragment waitDialog = new WaitDialogFragment();
		waitDialog.show(getFragmentManager(), null);

		if (checkRoot && RootDetection.isRooted()) {
			// The confirm action runs the flow again without this check
			waitDialog.dismiss();
			ConfirmDialog cd = new ConfirmDialog();
			cd.setConfirmAction(new RetryRunnable(this));
			cd.show(getFragmentManager(), null);
		} else {
			// DismissWaitRunnable, ShowDialogRunnable and ShowNoticeRunnable each reach
			// DialogTaskLauncher.queryCode with this wait dialog, either directly or after their
			// dialog closes. ErrorCallback dismisses it and finishes the activity.
			CardTaskLauncher.launchCardTask(client,
					new DismissWaitRunnable(this, waitDialog),
					new ShowDialogRunnable(this, waitDialog),
					new ErrorCallback(this, waitDialog),
					new ShowNoticeRunnable(this, waitDialog)
			);
		}
	}

	public MTCardList getCardList() {
		return cardList;
	}

	public MTCodeResponse getCodeResponse() {
		return codeResponse;
	}

	public NixClient getWallet() {
		return client;
	}


	public void setCodeResponse(MTCodeResponse codeResponse) {
		this.codeResponse = codeResponse;
	}


	public void setCardList(MTCardList cardList) {
		this.cardList = cardList;
	}

	public String getSuggestedMsisdn() {
		return suggestedMsisdn;
	}

	public String getDefaultMsisdn() {
		return defaultMsisdn;
	}

	/**
	 * Keys are namespaced by IN_SYSTEM, so test and live runs keep separate values. apply() writes
	 * asynchronously, and any exception is only printed.
	 */
	public void saveMsisdn(String msisdn) {
		try {
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";
			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(system + ".msisdn", msisdn);

			localEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSavedMsisdn() {
		String msisdn = null;
		try {
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";

			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			// Without a stored number for this system it returns defaultMsisdn, which may be null.
			// If an exception is thrown, it returns null.
			msisdn = localSharedPreferences.getString(system + ".msisdn", defaultMsisdn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msisdn;
	}

	public long getSavedCardId() {
		long cardid = -1;
		try {
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";
			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			// -1 means no card id has been saved for this system. It is also returned when reading
			// fails.
			cardid = localSharedPreferences.getLong(system + ".cardId", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardid;
	}

	public void saveCardId(long cardId) {
		try {
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";
			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putLong(system + ".cardId", cardId);
			localEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCode() {
		return code;
	}

	public void showCardDialog() {
		LibLiteDialogFragment dialog;

		// A missing or empty card list leads to AddCardDialog, whose CardFlowCallback handles
		// accept and reject. Any other list leads to CardPaymentDialog.
		if (getCardList() == null || getCardList().getCardOptionsList().isEmpty()) {
			dialog = new AddCardDialog();
			((AddCardDialog) dialog).setCompletionListener(new CardFlowCallback(this, (AddCardDialog) dialog));
		} else {
			dialog = new CardPaymentDialog();
		}

		dialog.show(getFragmentManager(), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 11 is handled; every other result returns here without calling super.
		if (requestCode != 11) {
			return;
		}

		switch (resultCode) {
			case 1:
				// Result 1 forwards the ERR and LOC extras, using 0 for either one when it is
				// absent.
				finishWithError(data.getIntExtra("ERR", 0), data.getIntExtra("LOC", 0));
				break;
			case 2:
				// Result 2 resumes payment. The serialized SecureCodeResponse, the amount and the
				// mustValidate flag (false if absent) go to a new PaymentProcessingDialog after it
				// is shown.
				SecureCodeResponse response = (SecureCodeResponse) data.getSerializableExtra("responseBean");
				PaymentProcessingDialog pd = new PaymentProcessingDialog();
				pd.show(getFragmentManager(), null);
				pd.startSecureCodePayment(response, this, data.getStringExtra("amount"), data.getBooleanExtra("mustValidate", false));
				break;
			case 3:
				// Result 3 returns the user to card selection.
				showCardDialog();
				break;
		}
	}

	@Override
	public void saveData(byte[] bytes) {
		try {
			// Stored as Base64 text with flag 0 (DEFAULT) because SharedPreferences holds strings.
			// The key is "test.data" or "live.data".
			String data = Base64.encodeToString(bytes, 0);
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";
			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(system + ".data", data);
			localEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public byte[] loadData() {
		try {
			String system = "TEST".equalsIgnoreCase(getIntent().getStringExtra("IN_SYSTEM")) ? "test" : "live";
			SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Any exception while reading or decoding is caught and returns an empty array. This
			// includes the case where nothing has been stored yet.
			return Base64.decode(localSharedPreferences.getString(system + ".data", null), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[]{};
		}
	}

	public UrlProvider getEnvironment() {
		return environment;
	}


	public void setDefaultMsisdn(String defaultMsisdn) {
		this.defaultMsisdn = defaultMsisdn;
	}

	public void hideKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// Any exception is swallowed, so hiding the keyboard never throws to the caller.
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with LocationHelper.startUpdates in initialize().
		LocationHelper.stopUpdates();
	}

}
