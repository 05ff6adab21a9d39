package com.telbero.android.controller;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An {@link X509TrustManager} implementation that looks for trust into multiple
 * stores (default + custom), and accepts a server certificate if one of the
 * stores has assented. If not, a new {@link CertificateException} is thrown.
 * 
 */
public final class CompositeTrustManager implements X509TrustManager {
	/**
	 * Index 0 always holds a manager from the default truststore, because it is built first.
	 */
	private ArrayList trustManagers = new ArrayList();

	/**
	 * With no keystores given, only the default truststore is used.
	 */
	protected CompositeTrustManager(KeyStore... keystore) {

		// result stores
		ArrayList factories = new ArrayList();

		try {

			// build default TrustManagerFactory
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// null keystore for default truststore
			trustManagerFactory.init((KeyStore) null);
			factories.add(trustManagerFactory);

			// build a TrustManagerFactory for each custom keystore
			for (KeyStore ks : keystore) {
				TrustManagerFactory customTrustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Each custom keystore gets its own factory, so it is checked separately and not
				// merged with the default.
				customTrustManagerFactory.init(ks);
				factories.add(customTrustManagerFactory);
			}

		} catch (Exception e) {
			// if something goes wrong we can't do anything
			throw new RuntimeException(e);
		}

		// iterate over all factories
		Iterator it = factories.iterator();
		while (it.hasNext()) {
			TrustManagerFactory factory = (TrustManagerFactory) it.next();
			TrustManager[] trustmanagers = factory.getTrustManagers();

			for (TrustManager tm : trustmanagers) {
				// add all X509TrustManager to the composite
				if (tm instanceof X509TrustManager) {
					trustManagers.add((X509TrustManager) tm);
				}

			}
		}

		// Fail early, because the check methods below depend on at least one manager.
		if (this.trustManagers.size() == 0) {
			throw new RuntimeException(
					"Couldn't find any X509TrustManagers");
		}
	}

	/*
	 * Delegate to the default trust manager.
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain,
			String authType) throws CertificateException {
		// Client checks use only the first manager, the default one, never the custom stores.
		X509TrustManager tm = (X509TrustManager) trustManagers.get(0);
		tm.checkClientTrusted(chain, authType);
	}

	/*
	 * Loop over the trustmanagers until we find one that accepts our server
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain,
			String authType) throws CertificateException {

		// check if any of the server certificates are trusted
		for (X509TrustManager tm : (ArrayList<X509TrustManager>) trustManagers) {
			try {
				tm.checkServerTrusted(chain, authType);
				// The first manager that accepts the chain ends the check; later ones are not
				// consulted.
				return;
			} catch (CertificateException e) {
				// keep on trying to match certificate chain with all trust
				// managers
			}
		}

		// server is not trustful, notify client
		throw new CertificateException();
	}

	/*
	 * Return the list of certificates that can be used to verify this
	 * TrustManager.
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {

		// result cert array
		ArrayList certs = new ArrayList();

		// collect all the accepted issuers from all trust managers
		Iterator it = trustManagers.iterator();
		while (it.hasNext()) {
			X509TrustManager tm = (X509TrustManager) it.next();
			// Duplicates are kept when several stores hold the same issuer.
			certs.addAll(Arrays.asList(tm.getAcceptedIssuers()));
		}

		// return collected certificates
		X509Certificate[] certArray = new X509Certificate[certs.size()];
		return (X509Certificate[]) certs.toArray(certArray);
	}
}
