package com.google.zxing.c.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's own stream helper: copies an input stream to its end into an output stream.
 */
public final class a {

	private a() {
	}

	public static void a(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
