/*
 * Builds an Apache HttpClient whose HTTPS connections trust the certificates in a BKS keystore
 * bundled as a raw app resource, with a hostname check that also accepts single-label wildcard
 * names. The constructor sets HTTP/1.1 and UTF-8 in httpParams. initiateDratevexHttpClient then
 * takes a connection manager from createClientConnectionManager (plain sockets on 80, TLS on 443)
 * and wraps it with those parameters in a fresh DefaultHttpClient for callers to use. Hostname
 * checks go first to the strict verifier and fall back to WildcardVerifier's own pattern match
 * only when that throws.
 */
package com.dratevex.mobile.android.NetworkCommunication.Https;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DratevexHttpClient extends DefaultHttpClient {
    /**
     * Parameters for the client returned by initiateDratevexHttpClient and for its connection
     * manager; a separate object from the params that super() gives this instance.
     */
    private HttpParams httpParams;
    /**
     * Passphrase handed to KeyStore.load when the bundled trust store is read.
     */
    private static final String KEYSTORE_PASSPHRASE = "KEYSTORE_PASSPHRASE_PLACEHOLDER";

    public DratevexHttpClient() {
        super();
        httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
    }

    /**
     * Returns a new DefaultHttpClient, not this instance; each call builds a new connection
     * manager and so reloads the keystore.
     */
    public DefaultHttpClient initiateDratevexHttpClient() {
        ClientConnectionManager ccm = this.createClientConnectionManager();
        return new DefaultHttpClient(ccm, httpParams);
    }

    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        // SingleClientConnManager keeps one connection at a time.
        return new SingleClientConnManager(httpParams, registry);
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            // The keystore is read through the application context, so ContextManager must hold
            // that context before an HTTPS client is built.
            InputStream in = ContextManager.getApplicationContext().getResources().openRawResource(R.raw.dratevex_keystore);
            try {
                trusted.load(in, KEYSTORE_PASSPHRASE.toCharArray());
            } finally {
                // Closing in finally releases the stream whether or not load succeeds.
                in.close();
            }
            // The loaded keystore becomes the trust store for server certificates.
            SSLSocketFactory factory = new SSLSocketFactory(trusted);
            // Strict verification is set only so it can be read back below as the delegate that
            // WildcardVerifier tries first.
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // Wildcard certificates.
            X509HostnameVerifier delegate = factory.getHostnameVerifier();
            factory.setHostnameVerifier(new WildcardVerifier(delegate));

            return factory;
        } catch (Exception e) {
            // Any failure, such as a missing resource or a wrong passphrase, surfaces as an
            // AssertionError, which is an Error rather than an Exception.
            throw new AssertionError(e);
        }
    }

    private static class WildcardVerifier extends AbstractVerifier {
        private final X509HostnameVerifier delegate;

        public WildcardVerifier(final X509HostnameVerifier delegate) {
            this.delegate = delegate;
        }

        /**
         * Passes if the delegate passes, else if any CN or subject alternative name is a wildcard
         * pattern matching the host; otherwise the delegate's own exception is rethrown unchanged.
         */
        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            try {
                // First try the given hostname.
                this.delegate.verify(host, cns, subjectAlts);
            } catch (final SSLException ex) {
                // Then accept a "*." candidate whose "*" stands for the first label of the hostname.
                boolean wildcardMatches = false;

                for (final String cn : cns) {
                    if (matchesWildcard(host, cn)) {
                        return;
                    }
                }

                for (final String alt : subjectAlts) {
                    if (matchesWildcard(host, alt)) {
                        wildcardMatches = true;
                        break;
                    }
                }

                if (!wildcardMatches) {
                    throw ex;
                }
            }
        }

        private static boolean matchesWildcard(final String host, final String pattern) {
            if (host == null || pattern == null || !pattern.startsWith("*.")) {
                return false;
            }
            final String suffix = pattern.substring(1).toLowerCase(Locale.ENGLISH);
            final String name = host.toLowerCase(Locale.ENGLISH);
            // The suffix needs a second dot, so "*.com" never matches; for "*.example.com" and
            // host "API.Example.com" the suffix is ".example.com" and the lowercased host ends
            // with it.
            if (suffix.indexOf('.', 1) < 0 || !name.endsWith(suffix)) {
                return false;
            }
            final String label = name.substring(0, name.length() - suffix.length());
            // The part the star replaces must be one non-empty label: "api" passes, but "a.b" from
            // a.b.example.com does not, and example.com alone already failed the suffix check.
            return label.length() > 0 && label.indexOf('.') < 0;
        }
    }
}
