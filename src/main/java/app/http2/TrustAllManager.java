/*
 * Implements X509TrustManager by forwarding every check to the platform's default X509 trust
 * manager, which is created once per instance when the delegate field is initialised. Certificate
 * validation therefore follows the default trust store. A rejected chain still surfaces as the
 * original CertificateException, even though the overriding methods declare no checked exceptions.
 */
package app.http2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private final X509TrustManager delegate = defaultTrustManager();

    /**
     * A null KeyStore makes the factory load the system default trust store, and the first
     * X509TrustManager it offers is used. A GeneralSecurityException, or a factory with no X509
     * manager, becomes an IllegalStateException that fails construction.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * The cast to T is erased at runtime, so calling this with T as RuntimeException throws a
     * checked exception unchanged and unwrapped, without the caller declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }
    @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }
    @Override public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
