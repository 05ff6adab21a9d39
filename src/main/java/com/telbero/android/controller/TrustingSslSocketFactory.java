/*
 * Apache HttpClient SSL socket factory that creates sockets from its own TLS SSLContext, set up
 * with a CompositeTrustManager over the given truststore; layered sockets are checked by the
 * inherited hostname verifier.
 */
package com.telbero.android.controller;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustingSslSocketFactory extends SSLSocketFactory {

    /**
     * Created while the object is built. Because getInstance can throw NoSuchAlgorithmException,
     * the constructor must declare it.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {

        super(truststore);

        CompositeTrustManager trustManager = new CompositeTrustManager(truststore);
        // Null key managers mean no client certificate is offered; a null SecureRandom uses the
        // platform default.
        sslContext.init(null, new TrustManager[] { trustManager }, null);


    }

    /**
     * Enables us to control the TrustManager.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws
            IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // Throws IOException on a host mismatch, so a mismatched socket is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * Enables us to control the TrustManager.
     */
    @Override
    public Socket createSocket() throws IOException {

        return sslContext.getSocketFactory().createSocket();
    }
}
