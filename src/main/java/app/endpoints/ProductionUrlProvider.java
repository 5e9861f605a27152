/*
 * Supplies the fixed production base URL, without a trailing slash.
 */
package app.endpoints;

public class ProductionUrlProvider implements UrlProvider {
    @Override
    public String getBaseUrl() {
        return "https://payments.example/nix";
    }
}
