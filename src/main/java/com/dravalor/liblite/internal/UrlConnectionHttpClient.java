/*
 * Sends a byte body by POST and returns the status and response body, using TlsSocketFactory for
 * HTTPS connections. Failures are logged rather than thrown, so the returned response may hold
 * only what was set before the failure.
 */
package com.dravalor.liblite.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.payments.core.nix.http.HttpClient;
import app.payments.core.nix.http.HttpResponse;
import app.pinning.PinnedTrustManager;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class UrlConnectionHttpClient implements HttpClient {
  @Override
  public HttpResponse post(String url, byte[] body) {
    HttpResponse httpResponse = new HttpResponse();
    HttpURLConnection conn = null;
    OutputStream os = null;
    InputStream is = null;
    try {
      TrustManager[] trustManagers = new TrustManager[]{new PinnedTrustManager()};
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, trustManagers, null);
      URL urlObj = new URL(url);
      conn = (HttpURLConnection) urlObj.openConnection();

      if (conn instanceof HttpsURLConnection) {
        ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
      }

      conn.setReadTimeout(30000);
      conn.setConnectTimeout(35000);
      conn.setRequestMethod("POST");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      os = conn.getOutputStream();
      os.write(body);
      conn.connect();

      httpResponse.statusCode = conn.getResponseCode();
      // Any status other than 200, including other 2xx codes, is read from the error stream. If
      // that stream is null, readAll throws and the body stays unset.
      if (httpResponse.statusCode != 200) {
        is = conn.getErrorStream();
        httpResponse.body = readAll(is);
      } else {
        is = conn.getInputStream();
        httpResponse.body = readAll(is);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Close failures are ignored so that each later cleanup step still runs.
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (conn != null) {
        try {
          conn.disconnect();
        } catch (Exception e) {
        }
      }
    }
    return httpResponse;
  }

  public static byte[] readAll(InputStream is) throws IOException {
    // Reads in 8192-byte chunks until the end of the stream, e.g. 20000 bytes come as at least
    // three reads, such as 8192, 8192 and 3616.
    byte[] buff = new byte[8192];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while (true) {
      int read = is.read(buff);
      if (read == -1) {
        break;
      }
      baos.write(buff, 0, read);
    }
    return baos.toByteArray();
  }
}
