/*
 * Builds and configures an HttpURLConnection for one request. Subclasses supply the method and,
 * optionally, an entity; the URL comes from a constructor or setURL, and headers collect in the
 * inherited header store. getHttpConnection opens the connection by scheme, sets the method, and
 * applies the HttpConfig (timeouts, caching, TLS trust, hostname checks, keep-alive). It then
 * copies every stored header onto the connection and keeps the connection in a field so
 * printHeaders can read it back. flush writes the entity body to a stream the caller supplies.
 */
package com.netease.urs.android.http;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.urs.android.http.message.AbstractHttpMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Http请求.
 *
 */
public abstract class HttpRequest extends AbstractHttpMessage implements HttpConnectable {

    /**
     * Target of the request. It is null until set, and getHttpConnection throws RequestException
     * while it is null.
     */
    private URL url;

    /**
     * Last connection opened by getHttpConnection. printHeaders reads it, so printHeaders must
     * only run after a connection has been opened.
     */
    private HttpURLConnection conn;

    /**
     * Per-request switch checked by printHeaders, on top of the HttpConfig flag checked in
     * getHttpConnection; output appears only when both are true.
     */
    private boolean printHeaders = true;

    public HttpRequest() {
    }

    public HttpRequest(String url) throws MalformedURLException {
        // An unparsable string fails here with MalformedURLException, so a malformed URL string
        // never reaches getHttpConnection.
        this.url = new URL(url);
    }

    public HttpRequest(URL url) {
        this.url = url;
    }

    @Override
    public void abort() throws UnsupportedOperationException {
    }


    /**
     * 向请求中添加额外的头
     */
    public void addHeaders(List<Header> headers) {
        // A null list is ignored, and each header is handed to addHeader as it is, duplicates
        // included.
        if (headers != null) {
            for (Header h : headers) {
                addHeader(h);
            }
        }
    }

    /**
     * Does nothing when hc is null, but getHttpConnection always passes a non-null config.
     */
    protected void applyHttpConfig(HttpURLConnection conn, HttpConfig hc) {
        if (hc != null) {
            // setFollowRedirects is a static setting of HttpURLConnection, so this changes
            // redirect handling for every connection created afterwards in the process, not just
            // this one.
            HttpURLConnection.setFollowRedirects(hc.isFollowRedirects());
            conn.setConnectTimeout(hc.getConnectTimeout());
            conn.setReadTimeout(hc.getReadTimeout());
            conn.setUseCaches(hc.isUseCaches());
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection sc = (HttpsURLConnection) conn;


                try {
                    TrustManager trustManager = hc.getTrustManager();
                    // Without a trust manager the connection keeps its default socket factory.
                    // With one, a fresh TLS context that trusts only through it supplies the
                    // factory for this connection alone.
                    if (trustManager != null) {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, new TrustManager[]{trustManager}, null);
                        sc.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new SslSetupException(e);
                } catch (KeyManagementException e) {
                    throw new SslSetupException(e);
                }
                final HostnameVerifierDelegate delegate = hc.getHostnameVerifierDelegate();
                if (delegate != null) {
                    // Captures the connection's existing verifier before replacing it, so the
                    // delegate receives the default verifier alongside the hostname and session
                    // and decides with both.
                    final HostnameVerifier dv = sc.getHostnameVerifier();
                    sc.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            return delegate.verify(dv, hostname, sslSession);
                        }
                    });
                }
            }


            // Uses addRequestProperty, so this value sits with any other Connection values until a
            // later setRequestProperty replaces them.
            if (hc.isKeepAlive()) {
                conn.addRequestProperty("Connection", "keep-alive");
            }
        }
    }

    /**
     * 使能Http Header打印
     */
    public HttpRequest enableHeaderPrint() {
        printHeaders = true;
        return this;
    }

    /**
     * Flush 请求到Http Body部分
     *
     * @throws java.io.IOException
     */
    public void flush(OutputStream out) throws IOException {
        // getEntity returns null in this class, so nothing is written unless a subclass overrides
        // it.
        if (getEntity() != null) {
            getEntity().writeTo(out);
        }
    }

    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public HttpURLConnection getHttpConnection(HttpConfig hc) throws IOException {
        if (url == null) {
            throw new RequestException("url is empty");
        }
        // A missing config is replaced by a default HttpConfig, so applyHttpConfig and the print
        // check below always get a value.
        if (hc == null) {
            hc = new HttpConfig();
        }

        String scheme;
        try {
            scheme = url.toURI().getScheme();
        } catch (URISyntaxException e) {
            throw new RequestException("url is invalid:" + url, e);
        }

        if ("https".equalsIgnoreCase(scheme)) {
            // HTTPS
            conn = ((HttpsURLConnection) HttpInstrumentation.openConnection(url));
        } else if ("http".equalsIgnoreCase(scheme)) {
            // HTTP
            conn = ((HttpURLConnection) HttpInstrumentation.openConnection(url));
        } else {
            throw new UnsupportedOperationException("Unsupported http scheme:" + url);
        }

        // The method comes from the subclass and must be set before the connection connects.
        conn.setRequestMethod(getMethod().name);

        applyHttpConfig(conn, hc);

        // Headers are applied after the config, so a stored header with the same name, such as
        // Connection, replaces what applyHttpConfig set.
        List<Header> list = getAllHeaders();
        if (list != null) {
            for (Header h : list) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
        }

        // Printing happens while the connection is still unconnected, because getRequestProperties
        // throws IllegalStateException once it is connected.
        if (hc.isPrintHeaders()) {
            printHeaders();
        }

        return conn;
    }

    @Override
    public abstract HttpMethod getMethod();

    @Override
    public URL getURL() {
        return url;
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    /**
     * Writes each request property as name=values on its own line to standard output. The values
     * print in list form, e.g. "Connection=[keep-alive]".
     */
    void printHeaders() {
        if (!printHeaders) {
            return;
        }

        Map<String, List<String>> map = conn.getRequestProperties();
        if (map == null) {
            System.out.println("No Request Headers");
            return;
        }

        Set<Map.Entry<String, List<String>>> set = map.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : set) {
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue() == null ? "" : e.getValue());
            sb.append("\n");
        }
        System.out.println(sb.toString());
    }

    public void setURL(URL url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Produces the method in brackets followed by the URL, which may be null.
        return new StringBuilder().append("[").append(getMethod()).append("]").append(url).toString();
    }

    /**
     * SSLSocketFactory wrapper built on its own TLS context from the given key managers, trust
     * managers and randomness. Every createSocket variant passes the new socket through enableTls.
     */
    class TlsSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory delegate;

        public TlsSocketFactory(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException, NoSuchAlgorithmException {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(km, tm, random);
            this.delegate = context.getSocketFactory();
        }

        private Socket enableTls(Socket socket) {
            // Only SSL sockets are limited to TLSv1.1 and TLSv1.2; plain sockets and null are
            // returned unchanged.
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTls(this.delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
                UnknownHostException {
            return enableTls(this.delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(this.delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTls(this.delegate.createSocket(s, host, port, autoClose));
        }

        /**
         * Cipher suite lists come unchanged from the wrapped factory.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return this.delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return this.delegate.getSupportedCipherSuites();
        }
    }
}
