/*
 * Declares no checked exceptions; the returned HttpResponse carries status and body.
 */
package app.payments.core.nix.http;

/**
 * Posts a body to a URL and returns the status code and body.
 */
public interface HttpClient {
    HttpResponse post(String url, byte[] body);
}
