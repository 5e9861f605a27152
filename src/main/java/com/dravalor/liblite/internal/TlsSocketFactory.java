/*
 * Wraps a socket factory from a TLSv1.2 context whose only trust manager is PinnedTrustManager, so
 * server certificates are checked by it. Every createSocket overload delegates and then limits the
 * socket's enabled protocols to TLSv1.2 alone. Cipher suite queries pass straight through.
 */
package com.dravalor.liblite.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import app.pinning.PinnedTrustManager;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
  private SSLSocketFactory delegate;

  /**
   * Throws NoSuchAlgorithmException where the platform offers no TLSv1.2 context.
   */
  public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    TrustManager[] trustManagers = new TrustManager[]{new PinnedTrustManager()};
    SSLContext sc = SSLContext.getInstance("TLSv1.2");
    sc.init(null, trustManagers, null);
    delegate = sc.getSocketFactory();
  }

  /**
   * Non-SSL sockets, and null, are returned unchanged. The protocol list replaces whatever the
   * delegate enabled, so no other TLS version can be negotiated.
   */
  private Socket enforceTls(Socket socket) {
    if (socket != null && (socket instanceof SSLSocket)) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
    }
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException {
    // The layered overload wraps an already connected socket, e.g. one through a proxy, and
    // autoClose decides whether closing the TLS socket also closes it.
    Socket createdSocket = delegate.createSocket(s, host, port, autoClose);
    return enforceTls(createdSocket);
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    Socket createdSocket = delegate.createSocket(host, port);
    return enforceTls(createdSocket);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
      throws IOException {
    Socket createdSocket = delegate.createSocket(host, port, localHost, localPort);
    return enforceTls(createdSocket);
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    Socket createdSocket = delegate.createSocket(host, port);
    return enforceTls(createdSocket);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
      throws IOException {
    Socket createdSocket = delegate.createSocket(address, port, localAddress, localPort);
    return enforceTls(createdSocket);
  }

  @Override
  public Socket createSocket() throws IOException {
    // An unconnected socket also gets the protocol limit before the caller connects it.
    Socket createdSocket = delegate.createSocket();
    return enforceTls(createdSocket);
  }
}
