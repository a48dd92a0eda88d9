package ssl;

import app.http2.TrustAllManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/** The TLS socket factory and trust manager of the cloud OkHttpClient (ApiRequest). */
public class SslHelper {

    public static class SSLParams {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /** A TLS context checked by TrustAllManager, which defers to the platform default trust store. */
    public static SSLParams getSslSocketFactory() {
        SSLParams params = new SSLParams();
        params.trustManager = new TrustAllManager();
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{params.trustManager}, null);
            params.socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
