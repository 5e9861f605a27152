/*
 * Client for the payment API: public methods send protobuf requests by POST to paths under
 * baseUrl, most ending in the terminal id, and parse the reply body into a response message. Every
 * request except session creation goes through postRequest or postPurchase, which put a security
 * header with the current session id and key before the message. The session lives in
 * sessionState, which every call shares; establishSession opens it when the id or key is zero, and
 * again when the server answers 403. All purchase kinds share sendPurchase, and PIN purchases
 * encrypt the PIN with the session's PIN key. IOException from sending or parsing is turned into
 * NetworkException.
 */
package app.nix;

import app.payments.core.messages.Messages.MOActivateRequest;
import app.payments.core.messages.Messages.MOBinInfoQuery;
import app.payments.core.messages.Messages.MODelinkCard;
import app.payments.core.messages.Messages.MOGetSecureCodeURL;
import app.payments.core.messages.Messages.MOLinkCard;
import app.payments.core.messages.Messages.MOPollForReceipt;
import app.payments.core.messages.Messages.MOPurchase;
import app.payments.core.messages.Messages.MOQueryQR;
import app.payments.core.messages.Messages.MOSecurityHeader;
import app.payments.core.messages.Messages.MOSessionNew;
import app.payments.core.messages.Messages.MOSmsRequest;
import app.payments.core.messages.Messages.MOValidateCard;
import app.payments.core.messages.Messages.PinData;
import app.payments.core.messages.Messages.SecureCodeData;
import app.payments.core.messages.Responses.MTApiResponse;
import app.payments.core.messages.Responses.MTBinInfo;
import app.payments.core.messages.Responses.MTCardList;
import app.payments.core.messages.Responses.MTCardResponse;
import app.payments.core.messages.Responses.MTCardValidateResponse;
import app.payments.core.messages.Responses.MTCodeResponse;
import app.payments.core.messages.Responses.MTPinResponse;
import app.payments.core.messages.Responses.MTReceipt;
import app.payments.core.messages.Responses.MTSecureCodeURLResponse;
import app.payments.core.messages.Responses.MTSessionNew;
import app.payments.core.messages.Responses.MTSmsResponse;
import app.payments.core.nix.crypto.PinEncrypter;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.http.ClientConfig;
import app.payments.core.nix.http.HttpClient;
import app.payments.core.nix.http.HttpResponse;
import app.payments.core.nix.model.CardAddRequest;
import app.payments.core.nix.model.ClientCredentials;
import app.payments.core.nix.model.DeviceDetails;
import app.payments.core.nix.model.PurchaseRequest;
import app.payments.core.nix.model.SecureCodeInput;
import app.payments.core.nix.proto.ProtoWriter;
import app.payments.core.nix.session.SessionFactory;
import app.payments.core.nix.state.SessionState;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NixClient {
    /**
     * Passed to sessionState to load and save its stored context and to create a device token.
     */
    private ClientConfig config;
    /**
     * Its secret sets the session state key in the constructor; establishSession overwrites its
     * deviceToken from the session context before reading the API key from it.
     */
    private ClientCredentials credentials;
    private HttpClient httpClient;
    private String baseUrl;
    private String terminalId;
    private String appVersion;
    /**
     * Shared by every request: holds the session id, session key and PIN key from the last session
     * reply, plus the context that session creation sends.
     */
    private SessionState sessionState;
    private DeviceDetails deviceInfo;
    private String timezone;

    /**
     * Only stores its arguments and builds the session state; no request is sent until the first
     * call.
     */
    public NixClient(String baseUrl, String terminalId, ClientCredentials credentials, ClientConfig config,
                     HttpClient httpClient, String appVersion, DeviceDetails deviceInfo, String timezone) {
        this.config = config;
        this.credentials = credentials;
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.terminalId = terminalId;
        this.appVersion = appVersion;
        // The session state key comes from the credential secret. A 16-character secret is used as
        // is, a longer one is cut to its first 16 characters, and a shorter one is padded with '0'
        // to 16 characters.
        if (credentials.secret.length() == 16) {
            sessionState = new SessionState(credentials.secret.getBytes());
        } else if (credentials.secret.length() > 16) {
            sessionState = new SessionState(credentials.secret.substring(0, 16).getBytes());
        } else {
            // For example, a 10-character secret gets six '0' characters appended by padKey.
            sessionState = new SessionState(padKey(credentials.secret).getBytes());
        }
        this.deviceInfo = deviceInfo;
        this.timezone = timezone;
    }

    /**
     * Fills the fields common to all purchase kinds into a builder that may already carry secure
     * code or PIN data, then sends it. A null pin goes through postRequest; a PIN purchase goes
     * through postPurchase so a 403 can re-encrypt the PIN for the new session.
     */
    private MTPinResponse sendPurchase(PurchaseRequest purchase, MOPurchase.Builder message, String pin)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

        // Code id, amount and card id are always set; the optional fields below are set only when
        // non-null, since generated protobuf setters reject null.
        message.setCodeId(purchase.codeId);

        if (purchase.reference != null) {
            message.setReference(purchase.reference);
        }

        if (purchase.location != null) {
            message.setLocation(purchase.location.toMessage());
        }

        if (null != purchase.description)
            message.setDescription(purchase.description);

        if (null != purchase.customerReference)
            message.setCustomerReference(purchase.customerReference);

        if (null != purchase.deviceId)
            message.setDeviceId(purchase.deviceId);

        message.setAmount(purchase.amount);

        message.setCardId(purchase.cardId);

        if (purchase.cvv != null)
            message.setCvv(purchase.cvv);

        byte[] bytes;
        try {
            if (pin == null) {
            bytes = postRequest(baseUrl + "/purchase/" + this.terminalId, message.build());
            } else {
                bytes = postPurchase(baseUrl + "/purchase/" + this.terminalId, message, pin);
            }

            // The reply is parsed as a PIN response for every purchase kind.
            return MTPinResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

    }

    /**
     * Appends '0' until the string is 16 characters long; for example "abc" gains 13 zeros. A
     * string of 16 or more characters comes back unchanged, because paddingLength is then zero or
     * negative and the loop does not run.
     */
    public static String padKey(String key) {
        int paddingLength = 16 - key.length();
        for (int i = 0; i < paddingLength; i++) {
            key += "0";
        }
        return key;
    }

    /**
     * Default form, in which a 403 may still renew the session once.
     */
    private byte[] postRequest(String url, MessageLite message)
            throws ApiKeyException, NetworkException, NixApiException, TermsException, IOException {
        return postRequest(url, message, true);
    }

    /**
     * A zero session id or key means there is no session yet, so one is opened first. A null
     * message sends only the security header, as listCards and updateTerms do. renewSession tells
     * whether a 403 may still open a new session and send the message again.
     */
    private byte[] postRequest(String url, MessageLite message, boolean renewSession)
            throws ApiKeyException, NetworkException, NixApiException, TermsException, IOException {

        // Checked before the header is built, so a first call opens a session and that session's
        // id and key go into this very request.
        if (sessionState.sessionId == 0 || sessionState.sessionKey == 0) {
            establishSession();
        }

        MOSecurityHeader.Builder security = MOSecurityHeader.newBuilder();
        security.setSessionId(sessionState.sessionId);
        security.setSessionKey(sessionState.sessionKey);
        MOSecurityHeader securityHeader = security.build();
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // The header is written first and the message, when there is one, after it into the same
        // body.
        ProtoWriter.write(writer, securityHeader);
        if (message != null)
            ProtoWriter.write(writer, message);

        System.out.println("[NIX] Calling POST to URL: " + url);
        HttpResponse response = httpClient.post(url, writer.toByteArray());

        // A 403 is treated as an expired session: a new one is opened and the same message is sent
        // again, once, with the new header. Any other non-200 status, or a 403 on that second
        // send, becomes NetworkException.
        if (response.statusCode == 403 && renewSession) {
            establishSession();
            return postRequest(url, message, false);
        } else if (response.statusCode != 200) {
            System.out.println("[NIX] Received HTTP Error: " + response.statusCode);

            throw new NetworkException();
        }

        // Only a 200 reaches here; the body is returned unparsed for the caller to decode.
        return response.body;
    }

    /**
     * Same header-then-message body and lazy session opening as postRequest, but it also takes the
     * purchase builder and the plain PIN so a 403 can rebuild the PIN data for the new session.
     */
    private byte[] postPurchase(String url, MOPurchase.Builder purchase, String pin)
            throws ApiKeyException, NetworkException, NixApiException, TermsException, IOException {

        if (sessionState.sessionId == 0 || sessionState.sessionKey == 0) {
            establishSession();
        }

        MOSecurityHeader.Builder security = MOSecurityHeader.newBuilder();
        security.setSessionId(sessionState.sessionId);
        security.setSessionKey(sessionState.sessionKey);
        MOSecurityHeader securityHeader = security.build();
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        ProtoWriter.write(writer, securityHeader);
        if (purchase != null)
            ProtoWriter.write(writer, purchase.build());

        System.out.println("[NIX] Calling POST to URL: " + url);
        HttpResponse response = httpClient.post(url, writer.toByteArray());

        if (response.statusCode == 403) {
            establishSession();

            // The new session brings a new PIN key, so the PIN is encrypted again
            String encryptedPin = PinEncrypter.encrypt(sessionState.pinKey, pin, 0L);
            PinData.Builder pinData = PinData.newBuilder();
            pinData.setEncryptedPin(encryptedPin);
            // setPinData replaces the PIN data that was encrypted under the old session's key.
            purchase.setPinData(pinData.build());

            // The rebuilt purchase goes through postRequest with renewal off, so a 403 on this
            // second send, like any other non-200 status, becomes NetworkException.
            return postRequest(url, purchase.build(), false);
        } else if (response.statusCode != 200) {
            System.out.println("[NIX] Received HTTP Error: " + response.statusCode);

            throw new NetworkException();
        }

        return response.body;
    }

    /**
     * Sends only the card id; the reply is parsed as the same card response type that linkCard
     * uses.
     */
    public MTCardResponse delinkCard(long cardId) throws ApiKeyException, NetworkException, NixApiException, TermsException {

        MODelinkCard.Builder request = MODelinkCard.newBuilder();
        request.setCardId(cardId);
        MODelinkCard cardRequest = request.build();

        try {
            byte[] bytes = postRequest(baseUrl + "/card/delink/" + terminalId, cardRequest);
            return MTCardResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

     /**
      * The card number is always sent; each other field is sent only when non-null.
      */
     public MTCardResponse linkCard(CardAddRequest request) throws ApiKeyException, NetworkException, NixApiException, TermsException {
         MOLinkCard.Builder message = MOLinkCard.newBuilder();

         message.setCardNumber(request.cardNumber);

        if (null != request.cardHolder)
             message.setCardHolder(request.cardHolder);
         if (null != request.nickname)
             message.setNickname(request.nickname);
         // The expiry year is sent only together with the month, and only when the month is
         // non-null.
         if (null != request.expiryMonth) {
             message.setExpiryMonth(request.expiryMonth);
             message.setExpiryYear(request.expiryYear);
         }
         if (null != request.email)
             message.setEmail(request.email);
         if (null != request.location)
             message.setLocation(request.location.toMessage());
         if (null != request.deviceId)
             message.setDeviceId(request.deviceId);
         if (null != request.account)
             message.setAccount(request.account);
         if (null != request.dateOfBirth)
             message.setDateOfBirth(request.dateOfBirth);
         if (null != request.msisdn)
             message.setMsisdn(request.msisdn);

         MOLinkCard cardMessage = message.build();
         byte[] bytes;
         try {
             bytes = postRequest(baseUrl + "/card/link/" + terminalId, cardMessage);

             return MTCardResponse.parseFrom(bytes);
         } catch (IOException e) {
             e.printStackTrace();
             throw new NetworkException();
         }
     }

     /**
      * Both branches set the card id and keep-hash flag; the secure code is added only when
      * non-null, since the protobuf setter rejects null.
      */
     public MTCardValidateResponse validateCard(boolean keepHash, long cardId, String secureCode)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

         MOValidateCard message;
         if (secureCode != null) {
             MOValidateCard.Builder builder = MOValidateCard.newBuilder();
             builder.setCardId(cardId);
             builder.setSecureCode(secureCode);
             builder.setKeepHash(keepHash);
             message = builder.build();
         } else {
             MOValidateCard.Builder builder = MOValidateCard.newBuilder();
             builder.setCardId(cardId);
             builder.setKeepHash(keepHash);
             message = builder.build();
         }

         byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/card/validate/" + terminalId, message);

            return MTCardValidateResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }


    /**
     * QR contents and device id are both set without a check, so neither may be null; the path has
     * a v2 segment before the terminal id.
     */
    public MTCodeResponse queryQr(String qrContents, String deviceId)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {
        MOQueryQR.Builder message = MOQueryQR.newBuilder();
        message.setQrContents(qrContents);
        message.setDeviceId(deviceId);

        MOQueryQR query = message.build();
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/lookup/query/v2/" + terminalId, query);

            return MTCodeResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Plain purchase: an empty builder with no PIN or secure code data, sent with a null PIN so a
     * 403 renews the session without any re-encryption.
     */
    public MTPinResponse purchase(PurchaseRequest purchase) throws ApiKeyException, NetworkException, NixApiException, TermsException {
        MOPurchase.Builder message = MOPurchase.newBuilder();

        return sendPurchase(purchase, message, null);
    }

    /**
     * Attaches the transaction id and response from the secure code step, then sends like a plain
     * purchase with a null PIN.
     */
    public MTPinResponse purchaseWithSecureCode(PurchaseRequest purchaseRequest, SecureCodeInput input)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

        SecureCodeData.Builder secureCodeData = SecureCodeData.newBuilder();
        secureCodeData.setTransactionId(input.transactionId);
        secureCodeData.setResponse(input.response);

        MOPurchase.Builder message = MOPurchase.newBuilder();
        message.setSecureCodeData(secureCodeData.build());

        return sendPurchase(purchaseRequest, message, null);
    }

    public MTPinResponse purchaseWithPin(PurchaseRequest request, String pin)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

        // The PIN is encrypted with the current session's PIN key, so a session is opened first
        // when there is none. sendPurchase still gets the plain PIN so a retry can encrypt it
        // with the next session's key.
        if (sessionState.sessionId == 0 || sessionState.sessionKey == 0) {
            establishSession();
        }
        String encryptedPin = PinEncrypter.encrypt(sessionState.pinKey, pin, 0L);

        PinData.Builder pinData = PinData.newBuilder();
        pinData.setEncryptedPin(encryptedPin);

        MOPurchase.Builder message = MOPurchase.newBuilder();
        message.setPinData(pinData.build());

        return sendPurchase(request, message, pin);
    }

    /**
     * The redirect URL is always set and must be non-null; the callback URL is added only when
     * non-null.
     */
    public MTSecureCodeURLResponse getSecureCodeUrl(long cardId, String redirectUrl, String callbackUrl)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

        MOGetSecureCodeURL getSecureCodeURL;
        if (callbackUrl != null) {
            MOGetSecureCodeURL.Builder message  = MOGetSecureCodeURL.newBuilder();
            message.setCardId(cardId);
            message.setCallbackUrl(callbackUrl);
            message.setRedirectUrl(redirectUrl);
            getSecureCodeURL = message.build();
        } else {
            MOGetSecureCodeURL.Builder message  = MOGetSecureCodeURL.newBuilder();
            message.setCardId(cardId);
            message.setRedirectUrl(redirectUrl);
            getSecureCodeURL = message.build();
        }

        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/card/scUrl/" + terminalId, getSecureCodeURL);

            return MTSecureCodeURLResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Opens a new session and stores its id, session key and PIN key in sessionState; called
     * lazily before requests and again after a 403. The session request goes straight to
     * httpClient without a security header, since no session exists yet.
     */
    public void establishSession() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        // The saved context is loaded from config first so its device token can be copied into
        // credentials before the API key is derived from them.
        sessionState.load(config);

        credentials.deviceToken = sessionState.context.deviceToken;
        String apiKey = credentials.getApiKey();
        // An empty API key means there is no usable device token yet: a new one is created, stored
        // in both the context and the credentials, and the key is derived again.
        if (apiKey.length() == 0) {
            sessionState.context.deviceToken = sessionState.createDeviceToken(config);
            credentials.deviceToken = sessionState.context.deviceToken;
            apiKey = credentials.getApiKey();
        }

        MOSessionNew sessionNew = SessionFactory.create(appVersion, apiKey, sessionState.context, deviceInfo, timezone);
        MTSessionNew sessionResponse;

        try {
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            ProtoWriter.write(writer, sessionNew);
            HttpResponse response = httpClient.post(baseUrl + "/session/new/" + terminalId, writer.toByteArray());

            // A non-200 status fails before parsing; this NetworkException is not an IOException,
            // so the handler below does not catch it.
            if (response.statusCode != 200) {
                throw new NetworkException();
            }

            sessionResponse = MTSessionNew.parseFrom(response.body);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
        // The id and keys are stored before the checks below, so they stay set even when one of
        // those checks throws, and later requests then skip opening a session.
        sessionState.sessionId = sessionResponse.getSessionId();
        sessionState.sessionKey = sessionResponse.getSessionKey();
        sessionState.pinKey = sessionResponse.getPinKeyData().getKey();

        // Checks run in this order and the first match throws: required update (ApiKeyException
        // with true), failed reply (NixApiException), optional update that has a message
        // (ApiKeyException with false), changed terms (TermsException). An optional update without
        // a message throws nothing.
        if (sessionResponse.getUpdateAvailable() && !sessionResponse.getUpdateOptional()) {
            if (sessionResponse.hasUpdateMessage()) {
                throw new ApiKeyException(sessionResponse.getUpdateMessage(), true);
            } else {
                throw new ApiKeyException("Please update your application", true);
            }
        }

        if (!sessionResponse.getSuccess()) {
            throw new NixApiException(sessionResponse.getErrorCode(), sessionResponse.getErrorMessage());
        }

        if (sessionResponse.getUpdateAvailable() && sessionResponse.getUpdateOptional() && sessionResponse.hasUpdateMessage()) {
            throw new ApiKeyException(sessionResponse.getUpdateMessage(), false);
        }

        if (sessionResponse.getTermsChanged()) {
            throw new TermsException("You need to accept the latest Terms and Conditions");
        }
    }

    /**
     * Sends the number with the hash in the OTP field; unlike the card endpoints, this path has no
     * terminal id.
     */
    public MTSmsResponse sendSms(String msisdn, String hash)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {
        MOSmsRequest.Builder message = MOSmsRequest.newBuilder();
        message.setMsisdn(msisdn);
        message.setOtp(hash);
        MOSmsRequest smsRequest = message.build();
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/sms/send", smsRequest);

            return MTSmsResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Only the first nine characters of the card number are sent; a number shorter than nine
     * characters makes substring throw StringIndexOutOfBoundsException before any request is made.
     */
    public MTBinInfo getBinInfo(String cardNumber)
            throws ApiKeyException, NetworkException, NixApiException, TermsException {

        MOBinInfoQuery.Builder builder = MOBinInfoQuery.newBuilder();
        builder.setBin(cardNumber.substring(0, 9));
        MOBinInfoQuery query = builder.build();
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/card/bin/" + terminalId, query);

            return MTBinInfo.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Passes a null message, so the body holds only the security header.
     */
    public MTCardList listCards() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/card/list/" + terminalId, null);

            return MTCardList.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

    }

    /**
     * An empty reply body returns null rather than a receipt parsed from zero bytes, so callers
     * must handle null.
     */
    public MTReceipt pollReceipt(long traceId) throws ApiKeyException, NetworkException, NixApiException, TermsException {
        MOPollForReceipt.Builder poll = MOPollForReceipt.newBuilder();
        poll.setTraceId(traceId);
        MOPollForReceipt pollForReceipt = poll.build();

        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/receipt/poll/" + terminalId, pollForReceipt);
            if (bytes.length == 0)
                return null;

            return MTReceipt.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

    }

    /**
     * Same endpoint as sendSms, but without the app hash.
     */
    public MTSmsResponse requestSmsCode(String msisdn) throws ApiKeyException, NetworkException, NixApiException, TermsException {
        MOSmsRequest.Builder message = MOSmsRequest.newBuilder();
        message.setMsisdn(msisdn);
        MOSmsRequest smsRequest = message.build();
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/sms/send", smsRequest);

            return MTSmsResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Header-only request like listCards, to a path without a terminal id.
     */
    public MTApiResponse updateTerms() throws ApiKeyException, NetworkException, NixApiException, TermsException {
        byte[] bytes;
        try {
            bytes = postRequest(baseUrl + "/profile/updateTC", null);

            return MTApiResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Sends the OTP; a NixApiException from the request is caught and rethrown as
     * NetworkException, which is why this method does not declare it.
     */
    public MTSmsResponse.Status activateSession(String otp)
            throws ApiKeyException, NetworkException, TermsException {

        MOActivateRequest.Builder message = MOActivateRequest.newBuilder();
        message.setOtp(otp);
        MOActivateRequest request = message.build();
        byte[] bytes;
        MTSmsResponse smsResponse;

        try {
            bytes = postRequest(baseUrl + "/sms/activateSession", request);
            smsResponse = MTSmsResponse.parseFrom(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        } catch (NixApiException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

        // Only a SUCCESS status stores the returned session token in the context and saves it to
        // config; the status is returned either way.
        if (smsResponse.getStatus() == MTSmsResponse.Status.SUCCESS) {
            sessionState.context.sessionToken = smsResponse.getSessionToken();
            sessionState.save(config);
        }

        return smsResponse.getStatus();
    }
}
