// Stand-in for the payment API that NixClient talks to (the real server can't be had here). A
// small in-memory server on the JDK's HTTP server: it reads the same protocol schema, keeps
// sessions, registered numbers, cards per profile and payments, and computes every answer from
// the request and its seed file (see stubs/seed.txt for the format). Each SMS it "sends" is
// printed and can be read back from GET /test/sms?msisdn=... for tests.
//
// Run: java -cp <classes and protobuf-java> payapi.PaymentApiStandIn <port> <seed file>
package payapi;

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
import app.payments.core.messages.Responses.CardOption;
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
import app.payments.core.messages.Responses.PaymentDetails;
import app.payments.core.messages.Responses.PinKeyData;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PaymentApiStandIn {

    static class Code {
        String code, merchant, amount, currencySymbol;
        MTCodeResponse.Status status;
    }

    static class BinRule {
        String prefix, brand, validation;
        CardOption.Method method;
        boolean cvv;
        List<String> required;
    }

    static class BankCard {
        String number, pin, cvv, dob, owner;
        BigDecimal limit;
    }

    static class LinkedCard {
        long id;
        BankCard bank;
        BinRule rule;
        boolean validated;
    }

    static class Profile {
        int acceptedTerms;
        List<LinkedCard> cards = new ArrayList<>();
    }

    static class Session {
        long key;
        String deviceToken, merchant, msisdn, pinKey, pendingMsisdn, pendingOtp;
        int otpTries;
    }

    static class SecureTx {
        LinkedCard card;
        String redirectUrl, code;
        boolean completed;
    }

    private final Map<String, String> merchants = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<BinRule> binRules = new ArrayList<>();
    private final Map<String, BankCard> bank = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, String[]> sessionTokens = new HashMap<>();
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<String, SecureTx> secureTxs = new HashMap<>();
    private final Map<Long, String> receipts = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int termsVersion = 1;
    private long nextId = 1000;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        PaymentApiStandIn standIn = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Payment API stand-in at http://127.0.0.1:" + standIn.port() + "/nix");
    }

    public static PaymentApiStandIn start(int port, String seedFile) throws IOException {
        PaymentApiStandIn standIn = new PaymentApiStandIn();
        standIn.seed(Files.readAllLines(Paths.get(seedFile)));
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.setExecutor(Executors.newFixedThreadPool(4));
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes new terms: every number has to accept them again at its next session. */
    public synchronized void publishTerms(int version) {
        termsVersion = version;
    }

    private void seed(List<String> lines) {
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            switch (f[0]) {
                case "terms":
                    termsVersion = Integer.parseInt(f[1]);
                    break;
                case "merchant":
                    merchants.put(f[1], line.trim().split("\\s+", 3)[2]);
                    break;
                case "code": {
                    Code c = new Code();
                    c.code = f[1];
                    c.merchant = f[2];
                    c.amount = f[3].equals("open") ? "" : f[3];
                    c.currencySymbol = f[4];
                    c.status = MTCodeResponse.Status.valueOf(f[5]);
                    codes.put(c.code, c);
                    break;
                }
                case "bin": {
                    BinRule r = new BinRule();
                    r.prefix = f[1];
                    r.brand = f[2];
                    r.method = CardOption.Method.valueOf(f[3]);
                    r.validation = f[4];
                    r.cvv = f[5].equals("cvv");
                    r.required = f[6].equals("-") ? List.of() : Arrays.asList(f[6].split(","));
                    binRules.add(r);
                    break;
                }
                case "card": {
                    BankCard b = new BankCard();
                    b.number = f[1];
                    b.pin = f[2];
                    b.cvv = f[3];
                    b.dob = f[4];
                    b.owner = f[5];
                    b.limit = new BigDecimal(f[7]);
                    bank.put(b.number, b);
                    if (f[6].equals("linked")) {
                        link(profile(b.owner), b, rule(b.number));
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown seed line: " + line);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/test/sms")) {
                    String sms = lastSms.get(query(exchange.getRequestURI().getRawQuery()).get("msisdn"));
                    reply(exchange, sms == null ? 404 : 200, sms == null ? new byte[0] : sms.getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/nix/securecode/page")) {
                    securePage(exchange, body);
                } else if (path.startsWith("/nix/securecode/confirm")) {
                    secureConfirm(exchange, body);
                } else if (path.startsWith("/nix/session/new/")) {
                    reply(exchange, 200, newSession(MOSessionNew.parseDelimitedFrom(new ByteArrayInputStream(body))).toByteArray());
                } else {
                    InputStream in = new ByteArrayInputStream(body);
                    MOSecurityHeader header = MOSecurityHeader.parseDelimitedFrom(in);
                    Session session = header == null ? null : sessions.get(header.getSessionId());
                    if (session == null || session.key != header.getSessionKey()) {
                        reply(exchange, 403, new byte[0]);
                        return;
                    }
                    MessageLite answer = api(path, session, in, exchange);
                    reply(exchange, answer == null ? 403 : 200, answer == null ? new byte[0] : answer.toByteArray());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0]);
        }
    }

    /** Answers a call made within a session; null means the session may not make it (403). */
    private MessageLite api(String path, Session session, InputStream in, HttpExchange exchange) throws IOException {
        if (path.startsWith("/nix/sms/send")) {
            return sendSms(session, read(MOSmsRequest.parser(), in));
        } else if (path.startsWith("/nix/sms/activateSession")) {
            return activate(session, read(MOActivateRequest.parser(), in));
        }
        Profile profile = session.msisdn == null ? null : profiles.get(session.msisdn);
        if (profile == null) {
            return null;
        }
        if (path.startsWith("/nix/profile/updateTC")) {
            profile.acceptedTerms = termsVersion;
            return MTApiResponse.newBuilder().setSuccess(true).setMessage("Terms accepted").build();
        } else if (path.startsWith("/nix/lookup/query/v2/")) {
            return lookup(profile, read(MOQueryQR.parser(), in));
        } else if (path.startsWith("/nix/card/bin/")) {
            return binInfo(read(MOBinInfoQuery.parser(), in).getBin());
        } else if (path.startsWith("/nix/card/link/")) {
            return linkCard(session, profile, read(MOLinkCard.parser(), in));
        } else if (path.startsWith("/nix/card/delink/")) {
            LinkedCard card = find(profile, read(MODelinkCard.parser(), in).getCardId());
            profile.cards.remove(card);
            return MTCardResponse.newBuilder().setStatus(card == null ? MTCardResponse.Status.FAILED : MTCardResponse.Status.SUCCESS)
                    .setCards(cardList(profile)).build();
        } else if (path.startsWith("/nix/card/validate/")) {
            return validate(profile, read(MOValidateCard.parser(), in));
        } else if (path.startsWith("/nix/card/list/")) {
            return cardList(profile);
        } else if (path.startsWith("/nix/card/scUrl/")) {
            return secureCodeUrl(profile, read(MOGetSecureCodeURL.parser(), in), exchange);
        } else if (path.startsWith("/nix/purchase/")) {
            return purchase(session, profile, read(MOPurchase.parser(), in));
        } else if (path.startsWith("/nix/receipt/poll/")) {
            String status = receipts.get(read(MOPollForReceipt.parser(), in).getTraceId());
            // An unknown transaction gets an empty message, which is an empty body.
            return status == null ? MTReceipt.getDefaultInstance() : MTReceipt.newBuilder().setStatus(status).build();
        }
        throw new IllegalArgumentException("Unknown path " + path);
    }

    /**
     * An unknown merchant key gets a mandatory update; a device whose session token is not bound
     * to a number gets no success (it has to register by SMS); a number that has not accepted the
     * current terms gets terms changed.
     */
    private MTSessionNew newSession(MOSessionNew request) {
        MTSessionNew.Builder answer = MTSessionNew.newBuilder();
        if (!merchants.containsKey(request.getMerchantApiKey())) {
            return answer.setSuccess(false).setUpdateAvailable(true).setUpdateOptional(false)
                    .setUpdateMessage("Unknown API key: please update your application").build();
        }
        Session session = new Session();
        long id = Math.abs(random.nextLong()) + 1;
        session.key = Math.abs(random.nextLong()) + 1;
        session.deviceToken = request.getApiKey();
        session.merchant = request.getMerchantApiKey();
        byte[] pinKey = new byte[16];
        random.nextBytes(pinKey);
        session.pinKey = Base64.getEncoder().encodeToString(pinKey);
        sessions.put(id, session);
        answer.setSessionId(id).setSessionKey(session.key).setPinKeyData(PinKeyData.newBuilder().setKey(session.pinKey));
        String[] bound = sessionTokens.get(request.getSessionToken());
        if (bound == null || !bound[0].equals(session.deviceToken)) {
            return answer.setSuccess(false).setErrorCode(1).setErrorMessage("Device not registered").build();
        }
        session.msisdn = bound[1];
        return answer.setSuccess(true).setTermsChanged(profile(session.msisdn).acceptedTerms < termsVersion).build();
    }

    private MTSmsResponse sendSms(Session session, MOSmsRequest request) {
        if (!request.getMsisdn().matches("\\+\\d{8,15}")) {
            return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.FAILED).build();
        }
        session.pendingMsisdn = request.getMsisdn();
        session.pendingOtp = String.format("%05d", random.nextInt(100000));
        session.otpTries = 0;
        String sms = "Your code is " + session.pendingOtp + (request.hasOtp() ? "\n" + request.getOtp() : "");
        lastSms.put(session.pendingMsisdn, sms);
        System.out.println("[SMS to " + session.pendingMsisdn + "] " + sms);
        return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.SUCCESS).build();
    }

    /** The right code binds a new session token to the number; the third wrong one fails. */
    private MTSmsResponse activate(Session session, MOActivateRequest request) {
        MTSmsResponse.Builder answer = MTSmsResponse.newBuilder();
        if (session.pendingOtp == null) {
            return answer.setStatus(MTSmsResponse.Status.FAILED).build();
        }
        if (!session.pendingOtp.equals(request.getOtp())) {
            if (++session.otpTries < 3) {
                return answer.setStatus(MTSmsResponse.Status.INVALID).build();
            }
            session.pendingOtp = null;
            return answer.setStatus(MTSmsResponse.Status.FAILED).build();
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessionTokens.put(token, new String[]{session.deviceToken, session.pendingMsisdn});
        session.msisdn = session.pendingMsisdn;
        session.pendingOtp = null;
        // Registering shows the terms, so the number accepts the current ones.
        profile(session.msisdn).acceptedTerms = termsVersion;
        return answer.setStatus(MTSmsResponse.Status.SUCCESS).setSessionToken(token).build();
    }

    private MTCodeResponse lookup(Profile profile, MOQueryQR request) {
        Code code = codes.get(request.getQrContents());
        if (code == null) {
            return MTCodeResponse.newBuilder().setSuccess(false).setMessage("Code Not found").build();
        }
        PaymentDetails.Builder details = PaymentDetails.newBuilder().setCode(code.code)
                .setMerchantName(merchants.get(code.merchant)).setAmount(code.amount)
                .setDisplayAmount(code.amount).setCurrencySymbol(code.currencySymbol);
        return MTCodeResponse.newBuilder().setSuccess(true).setMessage("OK").setStatus(code.status)
                .setPaymentDetails(details).setCards(cardList(profile)).build();
    }

    private MTBinInfo binInfo(String bin) {
        BinRule rule = rule(bin);
        if (rule == null) {
            return MTBinInfo.newBuilder().setSupported(false).build();
        }
        return MTBinInfo.newBuilder().setSupported(true)
                .setExpiryRequired(rule.required.contains("expiry"))
                .setDobRequired(rule.required.contains("dob"))
                .setCardHolderRequired(rule.required.contains("holder"))
                .setAccountRequired(rule.required.contains("account")).build();
    }

    /**
     * The bank must know the card and the fields that its BIN rule requires must be there (the
     * date of birth must match). A card whose owner is another number needs that owner's number:
     * without one the answer is RELINK_REQUIRED, with the owner's number the card moves to this
     * profile, with a number of another profile RELINK_REQUIRED again, with any other FAILED.
     */
    private MTCardResponse linkCard(Session session, Profile profile, MOLinkCard request) {
        MTCardResponse.Builder answer = MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.FAILED);
        BinRule rule = rule(request.getCardNumber());
        BankCard card = bank.get(request.getCardNumber());
        if (rule == null || card == null
                || (rule.required.contains("expiry") && !request.hasExpiryMonth())
                || (rule.required.contains("dob") && !card.dob.equals(request.getDateOfBirth()))
                || (rule.required.contains("holder") && !request.hasCardHolder())
                || (rule.required.contains("account") && !request.hasAccount())) {
            return answer.setCards(cardList(profile)).build();
        }
        if (!card.owner.equals(session.msisdn)) {
            if (!request.hasMsisdn() || (!card.owner.equals(request.getMsisdn()) && profiles.containsKey(request.getMsisdn()))) {
                return answer.setStatus(MTCardResponse.Status.RELINK_REQUIRED).setCards(cardList(profile)).build();
            }
            if (!card.owner.equals(request.getMsisdn())) {
                return answer.setCards(cardList(profile)).build();
            }
            for (Profile other : profiles.values()) {
                other.cards.removeIf(linked -> linked.bank == card);
            }
        }
        if (profile.cards.stream().noneMatch(linked -> linked.bank == card)) {
            link(profile, card, rule);
        }
        return answer.setStatus(MTCardResponse.Status.SUCCESS).setCards(cardList(profile)).build();
    }

    /**
     * SIMPLE validates at once, DOB when the date (yyyy-MM-dd) matches the bank's, 3DS after a
     * completed secure-code page for the card.
     */
    private MTCardValidateResponse validate(Profile profile, MOValidateCard request) {
        LinkedCard card = find(profile, request.getCardId());
        MTCardValidateResponse.Builder answer = MTCardValidateResponse.newBuilder();
        if (card == null) {
            return answer.setSuccess(false).setMessage("Card not found").setCards(cardList(profile)).build();
        }
        switch (card.rule.validation) {
            case "SIMPLE":
                card.validated = true;
                break;
            case "DOB":
                card.validated = card.bank.dob.equals(request.getSecureCode().replace("-", ""));
                break;
            case "3DS":
                card.validated = secureTxs.values().stream().anyMatch(tx -> tx.card == card && tx.completed);
                break;
            default:
                break;
        }
        return answer.setSuccess(card.validated)
                .setMessage(card.validated ? "Your card has been added" : "The card could not be validated")
                .setCards(cardList(profile)).build();
    }

    private MTSecureCodeURLResponse secureCodeUrl(Profile profile, MOGetSecureCodeURL request, HttpExchange exchange) {
        LinkedCard card = find(profile, request.getCardId());
        if (card == null) {
            return MTSecureCodeURLResponse.newBuilder().setSuccess(false).build();
        }
        SecureTx tx = new SecureTx();
        tx.card = card;
        tx.redirectUrl = request.getRedirectUrl();
        String id = "SC" + (nextId++);
        secureTxs.put(id, tx);
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/nix/securecode/page?tx=" + id;
        return MTSecureCodeURLResponse.newBuilder().setSuccess(true).setUrl(url).setTransactionId(id).build();
    }

    /** The page the WebView shows: it carries the posted CVV and asks for a confirm. */
    private void securePage(HttpExchange exchange, byte[] body) throws IOException {
        String id = query(exchange.getRequestURI().getRawQuery()).get("tx");
        String cvv = query(new String(body, StandardCharsets.UTF_8)).getOrDefault("cvv", "");
        SecureTx tx = secureTxs.get(id);
        if (tx == null) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String html = "<html><body><h1>Secure code</h1><p>Card xxx-" + last4(tx.card.bank.number) + "</p>"
                + "<form method=\"post\" action=\"/nix/securecode/confirm\">"
                + "<input type=\"hidden\" name=\"tx\" value=\"" + id + "\">"
                + "<input type=\"hidden\" name=\"cvv\" value=\"" + cvv.replaceAll("[^0-9]", "") + "\">"
                + "<button type=\"submit\">Confirm</button></form></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        reply(exchange, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    /** Checks the CVV and sends the browser to the redirect URL with the outcome. */
    private void secureConfirm(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
        SecureTx tx = secureTxs.get(form.get("tx"));
        if (tx == null) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        tx.completed = tx.card.bank.cvv.equals(form.get("cvv"));
        tx.code = tx.completed ? "Y" : "N";
        String location = tx.redirectUrl + "?transactionId=" + URLEncoder.encode(form.get("tx"), StandardCharsets.UTF_8)
                + "&code=" + tx.code + "&operatorId=OP1";
        exchange.getResponseHeaders().set("Location", location);
        reply(exchange, 302, new byte[0]);
    }

    /**
     * Checks the code, the amount, the card of this profile, and then the card's secure code, CVV
     * and PIN as its rule needs. An amount over the card's limit is taken but its receipt is
     * DECLINED.
     */
    private MTPinResponse purchase(Session session, Profile profile, MOPurchase request) {
        MTPinResponse.Builder failed = MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.FAILED);
        Code code = codes.get(request.getCodeId());
        if (code == null || code.status != MTCodeResponse.Status.ACTIVE) {
            return failed.setMessage("Code not payable").build();
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.getAmount());
        } catch (NumberFormatException e) {
            return failed.setMessage("Invalid amount").build();
        }
        if (code.amount.isEmpty() ? amount.signum() <= 0 : amount.compareTo(new BigDecimal(code.amount)) != 0) {
            return failed.setMessage("Invalid amount").build();
        }
        LinkedCard card;
        if (request.hasSecureCodeData()) {
            SecureTx tx = secureTxs.get(request.getSecureCodeData().getTransactionId());
            card = find(profile, request.getReference());
            if (tx == null || card == null || tx.card != card || !tx.completed
                    || !tx.code.equals(request.getSecureCodeData().getResponse())) {
                return failed.setMessage("Secure code not completed").build();
            }
        } else {
            card = find(profile, request.getCardId());
            if (card == null) {
                return failed.setMessage("Card not found").build();
            }
            boolean needsSecureCode = card.rule.method == CardOption.Method.SECURE_CODE
                    || (!card.rule.validation.equals("NONE") && !card.validated);
            if (needsSecureCode || (card.rule.cvv && !card.bank.cvv.equals(request.getCvv()))) {
                return failed.setMessage("Card not verified").build();
            }
            if (card.rule.method == CardOption.Method.AMT
                    && !card.bank.pin.equals(decryptPin(session.pinKey, request.getPinData().getEncryptedPin()))) {
                return failed.setMessage("Wrong PIN").build();
            }
        }
        long id = nextId++;
        receipts.put(id, amount.compareTo(card.bank.limit) > 0 ? "DECLINED" : "SUCCESS");
        return MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.SUCCESS).setTransactionId(id).build();
    }

    /** Reverses the client's PIN encryption: Base64 of IV and AES/CBC text of "pin|timestamp". */
    private static String decryptPin(String pinKey, String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(pinKey), "AES"),
                    new IvParameterSpec(data, 0, 16));
            String plain = new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
            return plain.substring(0, plain.indexOf('|'));
        } catch (Exception e) {
            return null;
        }
    }

    private Profile profile(String msisdn) {
        return profiles.computeIfAbsent(msisdn, number -> new Profile());
    }

    private void link(Profile profile, BankCard card, BinRule rule) {
        LinkedCard linked = new LinkedCard();
        linked.id = nextId++;
        linked.bank = card;
        linked.rule = rule;
        profile.cards.add(linked);
    }

    private static LinkedCard find(Profile profile, long cardId) {
        return profile.cards.stream().filter(card -> card.id == cardId).findFirst().orElse(null);
    }

    /** The rule with the longest prefix of the number, or null when the BIN is not supported. */
    private BinRule rule(String number) {
        BinRule best = null;
        for (BinRule rule : binRules) {
            if (number.startsWith(rule.prefix) && (best == null || rule.prefix.length() > best.prefix.length())) {
                best = rule;
            }
        }
        return best;
    }

    private static MTCardList cardList(Profile profile) {
        MTCardList.Builder list = MTCardList.newBuilder();
        for (LinkedCard card : profile.cards) {
            list.addCardOptions(CardOption.newBuilder().setCardId(card.id).setLastDigits(last4(card.bank.number))
                    .setBrand(card.rule.brand).setMethod(card.rule.method).setValidationType(card.rule.validation)
                    .setCvvRequired(card.rule.cvv).setValidationRequired(!card.rule.validation.equals("NONE"))
                    .setValidated(card.validated));
        }
        return list.build();
    }

    private static String last4(String number) {
        return number.substring(number.length() - 4);
    }

    private static <T> T read(Parser<T> parser, InputStream in) throws IOException {
        T message = parser.parseDelimitedFrom(in);
        if (message == null) {
            throw new IllegalArgumentException("Request message missing");
        }
        return message;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
