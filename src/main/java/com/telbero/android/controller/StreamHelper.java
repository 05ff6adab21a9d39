package com.telbero.android.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's own stream helper: copies an input stream to its end into an output stream.
 */
public final class StreamHelper {

	private StreamHelper() {
	}

	/**
	 * Copies until read returns -1. Neither stream is flushed or closed here, so the caller still
	 * owns both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
