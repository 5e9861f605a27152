/*
 * Checks server certificates: a chain passes only if every platform default trust manager accepts
 * it and the leaf certificate's encoded public key, as hex, matches one fixed value, compared
 * without regard to case.
 */
package app.pinning;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedTrustManager implements X509TrustManager {

    /**
     * Hex form of the leaf public key's encoded bytes that checkServerTrusted compares against.
     */
    private static String expectedKeyHex = "30820122300d06092a864886f70d01010105000382010f003082010a02820101009b71881a82eb733f6f15f169486d19d6420ee9695fc0be14d72ccade67ab527b0fd7fae0edcf9ce8050fa7d5542885d3b6f212c767f0f8e9b57bd059975c03dfce7931ae476980a5c2974b999a671275a29cfdf4fac70a85ac4e6f44e06d07e1707e453c97bc672796d2a0f19c659c06113df22addf9ce33a775e2536b6e537a065c7cbf450426a1e216eecf0e144d6e324ecff22747c01ef7e40f45c3ad6b60d986d2589f7f83dbfbc1c64f6c61e0ad324506d8aa3ee039e4aa8da3e136d06c4c6d9341d19fde4cae775064bb9e52fb17bfe8a37fa4bc64d4d9ce70ec0b6219c5f40eb28ab2dfeaab0bd189c02b59c181e5d1d297fc1bca83317f6b09ff5a730203010001";


    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (null == chain)
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");

        if (!(0 < chain.length))
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");



        // Every default trust manager must accept the chain; any exception from them, including a
        // failed cast, is wrapped in CertificateException.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            for (TrustManager trustManager : trustManagers) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }

        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // Only the first certificate, the server's own, is pinned; a non-RSA key makes this cast
        // throw ClassCastException. BigInteger with sign 1 reads the bytes as a positive number,
        // and toString(16) drops leading zero digits.
        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);

        if (!expectedKeyHex.equalsIgnoreCase(encoded)) {
            throw new CertificateException("checkServerTrusted: Expected public key: "
                    + expectedKeyHex + ", got public key:" + encoded);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
