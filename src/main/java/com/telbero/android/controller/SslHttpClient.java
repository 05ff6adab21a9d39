/*
 * Builds an Apache HTTP client whose HTTPS connections trust the certificates in a BKS key store
 * bundled as a raw resource. The constructor only stores the context and the secure flag.
 * DefaultHttpClient later calls createClientConnectionManager, which registers the http and https
 * schemes and, when secure, builds the SSL socket factory from the key store. The resulting
 * ThreadSafeClientConnManager lets one client be shared across threads.
 */
package com.telbero.android.controller;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HTTP client that uses a bundled trust store for HTTPS requests.
 * 
 * 
 */
public final class SslHttpClient extends DefaultHttpClient {
	
	private Context context;
	private boolean previousSecure = true;
	private boolean secure = true;
	
	public SslHttpClient(Context context, final boolean secured) {
		this.context = context;
		// previousSecure takes the field's initial true, so it differs from secure only when
		// secured is false.
		this.previousSecure = this.secure;
		this.secure = secured;
	}
	
	@Override
	protected final ClientConnectionManager createClientConnectionManager() {
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		if (this.secure != this.previousSecure) {
			schemeRegistry.unregister("http");
			schemeRegistry.unregister("https");
		}
		
		// Register for port 80 (HTTP).
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		
		// Register HTTPS: port 443 with the trust store, or plain port 80 when not secured.
		if(secure){
		schemeRegistry.register(new Scheme("https", createSslSocketFactory(),
				443));
		}
		else{
			schemeRegistry.register(new Scheme("https", PlainSocketFactory
					.getSocketFactory(), 80));
		}
		
		return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
		
	}
	
	private SSLSocketFactory createSslSocketFactory() {
		
		try {
			
			KeyStore trustStore = KeyStore.getInstance("BKS");
			
			// Load the trust store from the bundled raw resource.
			InputStream inputStream = context.getResources()
					.openRawResource(com.telbero.android.app12535.R.raw.telbero_bks_neu);
			
			try {
				
				String password = "KEYSTORE_PASSWORD";
				trustStore.load(inputStream, password.toCharArray());
				
			} finally {
				// Closes the resource stream even when load throws.
				inputStream.close();
			}
			
			SSLSocketFactory factory = new SSLSocketFactory(trustStore);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			
			return factory;
			
		} catch (Exception e) {
			// Any failure, such as a wrong password or a missing resource, surfaces as an
			// AssertionError rather than a checked exception.
			throw new AssertionError(e);
		}
	}
}
