package com.telbero.android.controller;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream will skip the given bytes completely!
 *
 * @see InputStream#skip
 */
public final class FullSkipInputStream extends FilterInputStream {

	/**
	 * Create a new stream
	 *
	 * @param in
	 */
	public FullSkipInputStream(InputStream in) {
		super(in);
	}

	/**
	 * @param n
	 * @see FilterInputStream#skip
	 */
	@Override
	public final long skip(long n) throws IOException {
		// Counts bytes actually skipped, which may fall short of n at end of stream.
		long realSkipped = 0L;

		while (realSkipped < n) {
			long skipped = in.skip(n - realSkipped);
			// A skip of zero would repeat forever, so the loop stops.
			if (skipped == 0L) {
				// no further progress possible
				break;
			}
			realSkipped += skipped;
		}
		return realSkipped;
	}
}
