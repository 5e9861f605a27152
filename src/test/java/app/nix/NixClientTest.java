/*
 * Exercises NixClient against scripted HttpClient lambdas and against a local PaymentApiStandIn
 * server. It covers the order of checks on a new-session answer, renewing a session after a 403
 * refusal, and how SessionState saves its context through a ClientConfig. The helpers build a
 * client with fixed device details. A second client given the same MemoryConfig sees what the
 * first one saved there.
 */
package app.nix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.payments.core.messages.Responses.CardOption;
import app.payments.core.messages.Responses.MTPinResponse;
import app.payments.core.messages.Responses.MTSessionNew;
import app.payments.core.messages.Responses.MTSmsResponse;
import app.payments.core.messages.Responses.PinKeyData;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;
import app.payments.core.nix.http.ClientConfig;
import app.payments.core.nix.http.HttpClient;
import app.payments.core.nix.http.HttpResponse;
import app.payments.core.nix.model.ClientCredentials;
import app.payments.core.nix.model.DeviceDetails;
import app.payments.core.nix.model.PurchaseRequest;
import app.payments.core.nix.state.SessionState;
import com.dravalor.liblite.activity.FlowTestBase;
import com.dravalor.liblite.internal.UrlConnectionHttpClient;
import org.junit.Test;
import payapi.PaymentApiStandIn;

/** The rules of NixClient that the session start and the payments rest on. */
public class NixClientTest {

    /**
     * Keeps the last saved bytes in memory. loadData returns null until saveData is first called,
     * and it hands back the very array that was saved.
     */
    static class MemoryConfig implements ClientConfig {
        byte[] data;

        @Override
        public void saveData(byte[] bytes) {
            data = bytes;
        }

        @Override
        public byte[] loadData() {
            return data;
        }
    }

    /**
     * The three-argument form uses a 16-character secret; the longer-secret test passes its own
     * secret through the four-argument form.
     */
    private static NixClient client(String baseUrl, HttpClient http, ClientConfig config) {
        return client(baseUrl, http, config, "0123456789abcdef");
    }

    private static NixClient client(String baseUrl, HttpClient http, ClientConfig config, String secret) {
        ClientCredentials credentials = new ClientCredentials();
        credentials.secret = secret;
        DeviceDetails device = new DeviceDetails();
        device.apiKey = "MERCHANT-KEY-1";
        device.appVersion = "1.0.3.2";
        device.model = "test";
        device.walletId = "FRIENDS01";
        device.platform = "Android";
        device.osVersion = "35";
        return new NixClient(baseUrl, "FRIENDS01", credentials, config, http, "Android test", device, "+00:00");
    }

    /**
     * Every post, whatever its URL, answers 200 with the builder's fields plus session id 7 and
     * key 8. The builder is shared, so each call sets those ids on it again before building.
     */
    private static HttpClient answering(MTSessionNew.Builder answer) {
        return (url, body) -> {
            HttpResponse response = new HttpResponse();
            response.statusCode = 200;
            response.body = answer.setSessionId(7).setSessionKey(8).build().toByteArray();
            return response;
        };
    }

    /**
     * Returns the exception that establishSession throws for the scripted answer, or null when the
     * session starts.
     */
    private static Exception sessionFailure(MTSessionNew.Builder answer) {
        try {
            client("http://unused", answering(answer), new MemoryConfig()).establishSession();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    public void establishSessionChecksUpdateThenSuccessThenTerms() {
        // An update that is not optional wins even though success is unset and the terms changed;
        // the ApiKeyException reports an invalid key.
        Exception mandatory = sessionFailure(MTSessionNew.newBuilder().setUpdateAvailable(true).setTermsChanged(true));
        assertTrue(mandatory instanceof ApiKeyException && ((ApiKeyException) mandatory).isInvalidKey());

        // With no update pending, success false is reported before any terms change.
        assertTrue(sessionFailure(MTSessionNew.newBuilder().setSuccess(false).setTermsChanged(true)) instanceof NixApiException);

        // An optional update that carries a message is reported ahead of the terms change, as an
        // ApiKeyException that is not an invalid key.
        Exception optional = sessionFailure(MTSessionNew.newBuilder().setSuccess(true).setUpdateAvailable(true)
                .setUpdateOptional(true).setUpdateMessage("New version").setTermsChanged(true));
        assertTrue(optional instanceof ApiKeyException && !((ApiKeyException) optional).isInvalidKey());

        // The same optional update without a message does not stop the session, so the terms
        // change is reached and raised as TermsException.
        assertTrue(sessionFailure(MTSessionNew.newBuilder().setSuccess(true).setUpdateAvailable(true)
                .setUpdateOptional(true).setTermsChanged(true)) instanceof TermsException);
        assertNull(sessionFailure(MTSessionNew.newBuilder().setSuccess(true)));
    }

    @Test
    public void purchaseAfterAnExpiredSessionEncryptsThePinAgain() throws Exception {
        // Port 0 lets the server pick a free port. smsCode reads the system property set below to
        // reach the server's SMS endpoint.
        PaymentApiStandIn standIn = PaymentApiStandIn.start(0, "stubs/seed.txt");
        try {
            String baseUrl = "http://127.0.0.1:" + standIn.port() + "/nix";
            System.setProperty("liblite.test.url", baseUrl);
            int[] refused = {0};
            HttpClient real = new UrlConnectionHttpClient();
            // Refuses only the first purchase post, with a 403 that has no body. The counter still
            // counts every purchase post, so it ends at the number of purchase attempts.
            HttpClient expiring = (url, body) -> {
                if (url.contains("/purchase/") && refused[0]++ == 0) {
                    HttpResponse forbidden = new HttpResponse();
                    forbidden.statusCode = 403;
                    return forbidden;
                }
                return real.post(url, body);
            };
            MemoryConfig config = new MemoryConfig();
            NixClient client = client(baseUrl, expiring, config);
            // A device unknown to the server fails its first session with NixApiException, which
            // is the cue to register by SMS.
            try {
                client.establishSession();
                fail("a new device is not registered");
            } catch (NixApiException expected) {
                // goes on to SMS registration
            }
            client.requestSmsCode("+27820000001");
            assertEquals(MTSmsResponse.Status.SUCCESS, client.activateSession(FlowTestBase.smsCode("+27820000001")));

            PurchaseRequest request = new PurchaseRequest();
            request.codeId = "1002";
            request.amount = "10.00";
            // The last AMT card in the list is the one used, since each later match overwrites
            // cardId.
            for (CardOption card : client.listCards().getCardOptionsList()) {
                if (card.getMethod() == CardOption.Method.AMT) {
                    request.cardId = card.getCardId();
                }
            }
            assertEquals(MTPinResponse.Status.SUCCESS, client.purchaseWithPin(request, "4321").getStatus());
            // Two purchase posts were made: the refused one and a retry that succeeded.
            assertEquals(2, refused[0]);

            // A PIN purchase as a client's first call opens the session it encrypts under.
            NixClient next = client(baseUrl, real, config);
            // Shares config with the first client, so it starts from the saved device state and
            // needs no SMS registration.
            assertEquals(MTPinResponse.Status.SUCCESS, next.purchaseWithPin(request, "4321").getStatus());
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void aSecondRefusalAfterANewSessionIsANetworkError() throws Exception {
        int[] sessions = {0};
        // Refuses every call except a new-session request with 403. New sessions always succeed
        // and carry a PIN key, and the counter records how many were opened.
        HttpClient refusing = (url, body) -> {
            HttpResponse response = new HttpResponse();
            response.statusCode = 403;
            if (url.contains("/session/new/")) {
                sessions[0]++;
                response.statusCode = 200;
                response.body = MTSessionNew.newBuilder().setSuccess(true).setSessionId(7).setSessionKey(8)
                        .setPinKeyData(PinKeyData.newBuilder().setKey("MDEyMzQ1Njc4OWFiY2RlZg==")).build().toByteArray();
            }
            return response;
        };
        NixClient client = client("http://unused", refusing, new MemoryConfig());
        try {
            // Two sessions are opened before the second refusal surfaces as NetworkException.
            client.listCards();
            fail("refused twice");
        } catch (NetworkException expected) {
            assertEquals(2, sessions[0]);
        }
        try {
            PurchaseRequest request = new PurchaseRequest();
            request.codeId = "1002";
            request.amount = "10.00";
            // The purchase opens just one more session before failing the same way, so an existing
            // session is not replaced before the first refusal.
            client.purchaseWithPin(request, "4321");
            fail("refused twice");
        } catch (NetworkException expected) {
            assertEquals(3, sessions[0]);
        }
    }

    @Test
    public void aLongerSecretKeysTheSavedContextWithItsFirst16Characters() throws Exception {
        MemoryConfig config = new MemoryConfig();
        // The secret is 19 characters long; the saved context is then readable by a SessionState
        // keyed with only its first 16.
        client("http://unused", answering(MTSessionNew.newBuilder().setSuccess(true)), config, "0123456789abcdefXYZ")
                .establishSession();
        SessionState state = new SessionState("0123456789abcdef".getBytes());
        state.load(config);
        assertNotNull(state.context.deviceToken);
    }

    @Test
    public void sessionStateKeepsItsContextUnderItsKey() {
        MemoryConfig config = new MemoryConfig();
        SessionState state = new SessionState("0123456789abcdef".getBytes());
        // The token returned here is the one a reload finds in the context. save runs after the
        // session token is set, so both are persisted.
        String deviceToken = state.createDeviceToken(config);
        state.context.sessionToken = "session-token";
        state.save(config);

        SessionState reloaded = new SessionState("0123456789abcdef".getBytes());
        reloaded.load(config);
        assertEquals(deviceToken, reloaded.context.deviceToken);
        assertEquals("session-token", reloaded.context.sessionToken);

        // A state with a different key loads nothing usable: deviceToken stays null rather than
        // the load throwing.
        SessionState otherKey = new SessionState("fedcba9876543210".getBytes());
        otherKey.load(config);
        assertNull(otherKey.context.deviceToken);
        // The saved bytes do not hold the session token as plain text.
        assertFalse(new String(config.data).contains("session-token"));
    }
}
