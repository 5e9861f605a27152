/*
 * Implemented once per server environment, each giving the base URL that request paths are
 * appended to.
 */
package app.endpoints;

public interface UrlProvider {
    String getBaseUrl();
}
