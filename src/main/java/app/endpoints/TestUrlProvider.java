package app.endpoints;

/**
 * Test server base URL, without a trailing slash. The system property liblite.test.url points it
 * at another server, such as the payment API stand-in on this machine.
 */
public class TestUrlProvider implements UrlProvider {
    @Override
    public String getBaseUrl() {
        return System.getProperty("liblite.test.url", "https://test.payments.example/nix");
    }
}
