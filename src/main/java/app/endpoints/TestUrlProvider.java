package app.endpoints;

/**
 * Test server base URL, without a trailing slash.
 */
public class TestUrlProvider implements UrlProvider {
    @Override
    public String getBaseUrl() {
        return "https://test.payments.example/nix";
    }
}
