/*
 * Plain mutable holder. statusCode starts at 0 and body at null until a client fills them.
 */
package app.payments.core.nix.http;

/**
 * Status code and body of an HTTP answer. A status of 0 means no answer was received.
 */
public class HttpResponse {
    public int statusCode;
    public byte[] body;
}
